package com.weltatia.mywheel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.segment.analytics.Analytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run under Robolectric, as a device would do it: it resolves the launcher
 * activity from the manifest and starts it, creates the app's services when they are bound or
 * started and hands them their start commands, starts each activity the app asks for, moves the
 * one it leaves to the back (and destroys it once finished), lets the main looper and the app's
 * background threads run with the app's clock moving on with real time, and draws the frames of
 * the window in front. Not a test: StartApp and the start test drive it.
 */
public class AppHost {

    /** One screen the app reached: the activity and, when drawn, the PNG of it. */
    public static class Screen {
        public final Activity activity;
        public File png;

        Screen(Activity activity) {
            this.activity = activity;
        }
    }

    /** Permissions a device grants only when the user answers the app's request. */
    private static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE);

    /** The host lets the app's threads run this long between two turns of the main looper. */
    private static final long STEP_MILLIS = 50;

    private final Application mApplication;
    private final ShadowApplication mShadowApplication;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final List<Screen> mScreens = new ArrayList<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();
    private File mScreenDir;
    private int mStartId;
    /** Real time and the app's clock when the host last moved the clock on. */
    private long mRealMillis;
    private long mClockMillis;

    /**
     * Installs the app: grants the install-time permissions its manifest asks for, as a device
     * does before the app's process starts, then lets Robolectric create the Application. The
     * run must load its Application lazily (@LazyApplication(ON)) so that this comes first.
     */
    public AppHost() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        NodeList asked = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest")))
                .getElementsByTagName("uses-permission");
        List<String> granted = new ArrayList<>();
        for (int i = 0; i < asked.getLength(); i++) {
            String name = ((Element) asked.item(i)).getAttribute("android:name");
            if (!RUNTIME_PERMISSIONS.contains(name)) {
                granted.add(name);
            }
        }
        // Each run is a new app process on a device; here runs share the JVM, so the analytics
        // library's process-wide clients from an earlier run are dropped
        for (String name : new String[] {"INSTANCES", "singleton"}) {
            Field field = Analytics.class.getDeclaredField(name);
            field.setAccessible(true);
            if (field.getType() == List.class) {
                ((List<?>) field.get(null)).clear();
            } else {
                field.set(null, null);
            }
        }
        Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Method grant = ShadowInstrumentation.class.getDeclaredMethod("grantPermissions", String[].class);
        grant.setAccessible(true);
        grant.invoke(instrumentation, (Object) granted.toArray(new String[0]));
        mApplication = RuntimeEnvironment.getApplication();
        mShadowApplication = shadowOf(mApplication);
        // The phone's Bluetooth is on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Frames come as the clock moves on, as a display's do, instead of each one moving the
        // clock on by itself (which ran the clock ahead, and for ever under an endless animation)
        ShadowChoreographer.setPaused(true);
        // Under native graphics the windows are drawn through their hardware renderer, as on a
        // device, whose render thread runs the RenderNode animations (a circular reveal)
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(true);
        }
        mRealMillis = System.currentTimeMillis();
        mClockMillis = SystemClock.uptimeMillis();
    }

    /**
     * Starts the intent as from outside the app: a tap on the launcher, or a link opened. The app's
     * services are hosted on the first start.
     */
    public void start(Intent intent) throws Exception {
        if (mServices.isEmpty()) {
            hostBoundServices();
        }
        show(intent);
    }

    /** Lets the app run, following the screens it opens, until the condition holds. */
    public void until(String what, BooleanSupplier condition, long maxMillis) throws Exception {
        long deadline = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what + "; in front: " + front());
            }
            step();
        }
    }

    /** The intents for other apps' screens that the app started, in order. */
    public List<Intent> outsideIntents() {
        return mOutsideIntents;
    }

    /** Writes a PNG of each screen reached into the given folder. */
    public AppHost drawScreensTo(File dir) {
        mScreenDir = dir;
        dir.mkdirs();
        return this;
    }

    /** The MAIN/LAUNCHER intent of this package, resolved from the manifest. */
    public Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(mApplication.getPackageName());
        List<ResolveInfo> found = mApplication.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return main.setComponent(new ComponentName(info.packageName, info.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts the launcher activity, then follows the activities the app starts until nothing new
     * has happened for quietMillis or maxMillis have passed. Returns the screens reached, in order.
     */
    public List<Screen> run(long quietMillis, long maxMillis) throws Exception {
        return run(launcherIntent(), quietMillis, maxMillis);
    }

    /** As run, starting from the activity the device resolves the intent to (e.g. a link). */
    public List<Screen> run(Intent first, long quietMillis, long maxMillis) throws Exception {
        hostBoundServices();
        show(first);
        return follow(quietMillis, maxMillis);
    }

    /** Lets the running app go on, following the activities it starts, as run does. */
    public List<Screen> follow(long quietMillis, long maxMillis) throws Exception {
        long lastChange = System.currentTimeMillis();
        long deadline = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < deadline) {
            boolean changed = step();
            if (changed) {
                lastChange = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - lastChange > quietMillis) {
                break;
            }
        }
        drawFront();
        return mScreens;
    }

    /**
     * One turn of the host: lets the app's threads work a little, moves the app's clock on by the
     * real time passed (less what a test moved it on itself) running what falls due on the main
     * looper, draws a frame, hands on started services and activities. True when a new screen showed.
     */
    public boolean step() throws Exception {
        Thread.sleep(STEP_MILLIS);
        long real = System.currentTimeMillis();
        long behind = (real - mRealMillis) - (SystemClock.uptimeMillis() - mClockMillis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
        mRealMillis = real;
        mClockMillis = SystemClock.uptimeMillis();
        drawFrame();
        deliverServiceStarts();
        // Robolectric hands the latest start first; the device takes them in the order made
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = mShadowApplication.getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        if (started.isEmpty()) {
            return backToPrevious();
        }
        for (Intent next : started) {
            if (resolveActivity(next) == null) {
                // Another app's screen (store, browser, share, e-mail): the run only notes it
                mOutsideIntents.add(next);
            } else {
                show(next);
            }
        }
        return true;
    }

    /** The activity in front, or null. */
    public Activity front() {
        ActivityController<? extends Activity> controller = frontController();
        return controller == null ? null : controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets one frame come: the screen shown is laid out and drawn. */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        drawFrame();
    }

    /**
     * Draws the window in front when it changed, as a device draws its frames: a view's animation
     * goes on only as it is drawn, and a view removed while it animates stays until it has ended.
     * Under native graphics the window draws itself; its renderer's thread, which runs the
     * RenderNode animations on frames of its own on a device, has none here, so it gets one a step.
     */
    private void drawFrame() {
        Activity front = front();
        View root = front == null ? null : front.getWindow().getDecorView();
        if (root != null && ShadowView.useRealGraphics()) {
            root.invalidate();
        } else if (root != null && root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
            Picture frame = new Picture();
            draw(root, frame.beginRecording(root.getWidth(), root.getHeight()));
            frame.endRecording();
        }
    }

    /** Draws the window at the clock's time, which ViewRootImpl (with no surface here) does not set. */
    private static void draw(View root, Canvas canvas) {
        Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
        if (attachInfo != null) {
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
        }
        root.draw(canvas);
    }

    /**
     * The window manager tells an activity when its window's enter animation has ended, each time
     * it is shown; the animation takes about the system's short animation time.
     */
    private void enterAnimationEnds(final Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (activity == front() && !activity.isFinishing()) {
                activity.dispatchEnterAnimationComplete();
            }
        }, mApplication.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    /** Starts the activity the intent names, as the device would, and draws it. */
    private void show(Intent intent) throws Exception {
        ActivityInfo info = resolveActivity(intent);
        ActivityController<? extends Activity> front = frontController();
        ActivityController<? extends Activity> reused = null;
        for (ActivityController<? extends Activity> controller : mActivities) {
            boolean sameClass = controller.get().getClass().getName().equals(info.name);
            boolean singleTask = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && controller == front;
            if (sameClass && !controller.get().isFinishing() && (singleTask || singleTop)) {
                reused = controller;
            }
        }
        drawFront();
        if (front != null && front != reused) {
            front.windowFocusChanged(false).pause().stop();
        }
        ActivityController<? extends Activity> controller;
        if (reused != null) {
            mActivities.remove(reused);
            mActivities.add(reused);
            controller = reused.newIntent(intent).restart().resume().visible();
        } else {
            Class<? extends Activity> type =
                    Class.forName(info.name).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent);
            mActivities.add(controller);
            controller.setup();
        }
        frame();
        controller.windowFocusChanged(true);
        enterAnimationEnds(controller.get());
        idle();
        destroyFinished();
        mScreens.add(new Screen(controller.get()));
    }

    /** A finished activity in front goes away and the one below it comes back, as on a device. */
    private boolean backToPrevious() {
        ActivityController<? extends Activity> front = frontController();
        if (front == null || !front.get().isFinishing() || mActivities.size() < 2) {
            return false;
        }
        front.windowFocusChanged(false).pause().stop().destroy();
        mActivities.remove(front);
        ActivityController<? extends Activity> below = frontController();
        below.restart().resume().visible();
        frame();
        below.windowFocusChanged(true);
        enterAnimationEnds(below.get());
        idle();
        mScreens.add(new Screen(below.get()));
        return true;
    }

    /** Draws the screen in front as it stands when the app leaves it or the run ends. */
    private void drawFront() throws IOException {
        if (mScreenDir == null || mScreens.isEmpty()) {
            return;
        }
        Screen screen = mScreens.get(mScreens.size() - 1);
        if (screen.png == null && !screen.activity.isDestroyed()) {
            screen.png = draw(screen.activity, String.format("%02d-%s.png", mScreens.size(),
                    screen.activity.getClass().getSimpleName()));
        }
    }

    private ActivityController<? extends Activity> frontController() {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
    }

    private void destroyFinished() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            if (controller.get().isFinishing() && controller != frontController()) {
                controller.pause().stop().destroy();
                mActivities.remove(controller);
            }
        }
    }

    private ActivityInfo resolveActivity(Intent intent) {
        PackageManager pm = mApplication.getPackageManager();
        if (intent.getComponent() != null) {
            try {
                return pm.getActivityInfo(intent.getComponent(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // A library's own screen (the sign-in services'), which the manifest merger
                // would bring and aapt does not, or another app's: the run answers it
                return null;
            }
        }
        ResolveInfo found = pm.resolveActivity(intent, 0);
        return found == null || !found.activityInfo.packageName.equals(mApplication.getPackageName())
                ? null : found.activityInfo;
    }

    /**
     * The device creates a service when it is first bound. Robolectric hands a binding its binder
     * at bind time, so the app's own services (those the manifest declares without an intent
     * filter, reached only by explicit intents) are made ready to bind before the app starts.
     */
    private void hostBoundServices() throws Exception {
        PackageManager pm = mApplication.getPackageManager();
        ServiceInfo[] services = pm.getPackageInfo(mApplication.getPackageName(),
                PackageManager.GET_SERVICES).services;
        if (services == null) {
            return;
        }
        for (ServiceInfo info : services) {
            Intent explicit = new Intent().setClassName(info.packageName, info.name);
            if (!shadowOf(pm).getIntentFiltersForService(explicit.getComponent()).isEmpty()) {
                continue;
            }
            ServiceController<? extends Service> controller = service(explicit);
            mShadowApplication.setComponentNameAndServiceForBindServiceForIntent(explicit,
                    explicit.getComponent(), controller.get().onBind(explicit));
        }
    }

    /** Creates the service the intent names once, as the device does on its first start. */
    private ServiceController<? extends Service> service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = mServices.get(name);
        if (controller == null) {
            Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
            controller = Robolectric.buildService(type, intent).create();
            mServices.put(name, controller);
        }
        return controller;
    }

    /** Hands each startService of the app to its service's onStartCommand. */
    private void deliverServiceStarts() throws Exception {
        Intent started;
        while ((started = mShadowApplication.getNextStartedService()) != null) {
            if (started.getComponent() == null) {
                continue;
            }
            service(started).withIntent(started).startCommand(0, ++mStartId);
        }
    }

    /** Draws the activity's window as it stands and writes it as a PNG. */
    public File draw(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        draw(root, new Canvas(bitmap));
        File file = new File(mScreenDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Ends the run: destroys the activities and services the host made, then ends the app's timers
     * as the end of its process does (a Timer whose thread is killed counts as cancelled); else an
     * app's timer from this run would go on into a later run. The host and stand-ins use no Timer.
     */
    public void stop() {
        for (ActivityController<? extends Activity> controller : mActivities) {
            controller.pause().stop().destroy();
        }
        mActivities.clear();
        for (ServiceController<? extends Service> controller : mServices.values()) {
            controller.destroy();
        }
        mServices.clear();
        idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                thread.stop();
            }
        }
    }
}
