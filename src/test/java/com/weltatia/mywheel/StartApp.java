package com.weltatia.mywheel;

import com.weltatia.mywheel.application.SpApplication;
import com.weltatia.mywheel.stubs.cloud.CloudServer;
import com.weltatia.mywheel.stubs.wheel.StandInWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: runs the real app under Robolectric, its host here, from the launcher activity the
 * manifest names, with the stand-in servers up; follows it to the screens it opens and writes a
 * PNG of each under target/screens/. Not a test (surefire skips it by name); run it with
 * {@code mvn -B -o test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = SpApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    private static final String WHEEL_ADDRESS = "F0:00:00:00:00:01";

    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        File[] old = screens.listFiles();
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        AppHost host = new AppHost().drawScreensTo(screens);
        CloudServer.start();
        StandInWheel wheel = StandInWheel.create(WHEEL_ADDRESS, "MW1000001", "BA1000001").advertise();
        try {
            for (AppHost.Screen screen : host.run(5000, 60000)) {
                System.out.println("Screen " + screen.activity.getClass().getName() + ": " + screen.png);
            }
        } finally {
            host.stop();
            wheel.powerOff();
            CloudServer.stop();
        }
    }
}
