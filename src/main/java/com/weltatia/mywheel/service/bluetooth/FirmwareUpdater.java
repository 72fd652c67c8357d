/*
 * Runs over-the-air updates of a wheel's main firmware and of its Bluetooth script, from finding
 * builds through download, flashing and restart. Otto bus events supply the wheel's versions,
 * serial, access level and connection state. Once all six values are known and the user is an
 * owner, a rate-limited API call returns builds, which are saved per serial in shared preferences
 * and downloaded at once. After updateWheelFirmware, or automatically when the wheel is already in
 * its bootloader, the build list is worked through one build at a time. The UpdaterState field
 * decides which responses and timers take effect, and every failure path ends in
 * resetStateAndBroadcastFailure.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.PowerManager;

import retrofit2.Response;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.ServiceUtils;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;
import com.weltatia.mywheel.service.bluetooth.models.WheelState;
import com.weltatia.mywheel.service.cloud.api_client.DownloadFileTask;
import com.weltatia.mywheel.service.cloud.api_client.IAndroidApiClient;
import com.weltatia.mywheel.service.cloud.api_client.IResultHandler;
import com.weltatia.mywheel.service.cloud.api_client.SpCallback;
import com.weltatia.mywheel.service.cloud.api_client.SpGson;
import com.weltatia.mywheel.service.cloud.data.SharedPrefUtils;
import com.weltatia.mywheel.service.cloud.data.WheelManager;
import com.weltatia.mywheel.service.cloud.models.ApiV2ListResponse;
import com.weltatia.mywheel.service.cloud.models.wheel.FirmwareBuild;
import com.weltatia.mywheel.service.cloud.models.wheel.Wheel;
import com.weltatia.mywheel.service.cloud.thirdparty.NotificationMessage;
import com.weltatia.mywheel.sharedui.common.BadgeManager;
import com.weltatia.mywheel.ui.settings.IntContainer;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CONTROL_UUID;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_BLE_SERVICE_OTA;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_CHAR_FLASH_COMMAND;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_CHAR_RESPONSE;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_CHAR_UPLOAD_PROGRAM_COMMAND;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.CPHWHEEL_BOOTLOADER_SERVICE;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.DATA_UUID;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION;
import static com.weltatia.mywheel.service.bluetooth.SpDeviceManagerProvider.DEVICE_INFORMATION_SERVICE;

public class FirmwareUpdater {

    /**
     * These three categories are sent as NotificationMessage.category through
     * sendFirmwareNotificationBroadcast.
     */
    public static final String FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION = "FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION";
    public static final String FIRMWARE_UPDATE_FAILED_NOTIFICATION = "FIRMWARE_UPDATE_FAILED_NOTIFICATION";
    public static final String FIRMWARE_UPDATE_COMPLETE_NOTIFICATION = "FIRMWARE_UPDATE_COMPLETE_NOTIFICATION";
    private static final String LOG_TAG = FirmwareUpdater.class.getSimpleName();
    /**
     * 60 * 60 * 12 * 1000 = 43,200,000 ms, which fits in an int; hasCheckedForFirmwareRecently
     * uses it as the minimum gap between automatic API checks.
     */
    private static final int FIRMWARE_RATE_LIMIT = 60 * 60 * 12 * 1000; // 12 hours
    /**
     * Shared-preference key holding the epoch millis of the last API check; onActualFailure
     * removes it so the next version event can retry.
     */
    private static final String LAST_FIRMWARE_CHECK_TIME = "LAST_FIRMWARE_CHECK_TIME";
    /**
     * A reported bootloader version that contains this character is treated as unread and is not
     * stored.
     */
    private static final char NULL_CHARACTER = 0x00;
    /**
     * Caps resends of one block after failed acknowledgements; the counter resets after each
     * accepted block.
     */
    private static final int MAX_RESEND_ATTEMPTS = 5;
    /**
     * Counts blocks skipped by the acknowledgement timer across a whole upload; it is reset only
     * when the checksum command is sent.
     */
    private static final int MAX_MISSED_ACKS = 176;
    /**
     * Size of each firmware upload write; mCurrentIndex advances by this amount.
     */
    static final int BYTES_PER_BLOCK = 64;
    /**
     * Time the upload waits for a block acknowledgement before the task from createNextBlockTimer
     * runs.
     */
    static final long NEXT_BLOCK_DELAY = 2000;
    /**
     * Timeout for the erase and checksum responses, after which mTimeout fails the update.
     */
    static final int TIMEOUT_MS = 45000;
    /**
     * Pause between the BLE control write in updateBLE and the start of streaming in
     * beginUpdatingBLE.
     */
    static final long BEGIN_UPDATING_BLE_TIMEOUT = 12000;
    /**
     * 5 * 60 * 1000 = 300,000 ms allowed for the wheel to come back up in its bootloader.
     */
    static final int RESTART_TIMEOUT_MS =  5 * 60 * 1000;
    /**
     * Interval between BLE chunks; BLE chunks get no acknowledgement, so this fixed rate is the
     * only pacing.
     */
    static final long BLE_BLOCK_RATE = 50;
    /**
     * Placeholder block count used for the progress total until the real firmware file is read;
     * startUploadProcessIfBootloader swaps it for the real count.
     */
    static final int DEFAULT_NUMBER_OF_FIRMWARE_BLOCKS = 1620;
    /**
     * Placeholder block count for a BLE script, swapped for the real count in
     * parseBLEScriptFileAndBeginUpdate.
     */
    static final int DEFAULT_NUMBER_OF_BLE_BLOCKS = 750;
    private static final int BLE_BYTES_PER_BLOCK = 16;
/**
 * blockWriteResponseIsSuccess compares the bytes at indices 1 to 3 of the sent block, so one less
 * than this length.
 */
static final int WRITE_BLOCK_VALIDATION_BYTE_LENGTH = 4;
    /**
     * Written to the bootloader flash-command characteristic; checksumResponseIsSuccess expects
     * the first response byte to echo it.
     */
    static final byte[] CMD_VALIDATE_CHECKSUM = {(byte) 0xFB};
    /**
     * Written by sendRestartWheelInApplicationModeCmd to leave the bootloader.
     */
    static final byte[] CMD_RESTART = {(byte) 0xF9, (byte) 0x01, (byte) 0x01};
    /**
     * restartIntoBootloader writes 0x01 to this register.
     */
    static final byte INIT_BOOTLOADER_REGISTER = (byte) 0xF0;
    /**
     * The downloaded firmware file begins with this many bytes of erase command; the rest is the
     * program image sent in blocks.
     */
    private static final int ERASE_COMMAND_LENGTH = 10;
    /**
     * Downloads started but not finished; both download callbacks decrement it.
     * downloadAvailableBuilds starts nothing while it is non-zero, and the process methods start a
     * download only at zero.
     */
    int mActiveDownloadsCount = 0;
    /**
     * Partial wake lock held from updateWheelFirmware until completion or failure.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Ignored while any update is running. INITIATED must be set before
     * updateNextAvailableSoftware, which returns early unless the state is INITIATED or the wheel
     * is in its bootloader.
     */
    public synchronized void updateWheelFirmware() {
        if (!isUpdateInProgress()) {
            setUpdatingWheel();
            setUpdaterState(UpdaterState.INITIATED);
            // Releasing first keeps a still-held older lock from being orphaned when
            // acquireWakeLock replaces mWakeLock.
            releaseWakeLock();
            acquireWakeLock();
            mTimeCalculator.broadcastFirmwareUpdateState(mUpdaterState);
            updateNextAvailableSoftware();
        }
    }

    /**
     * Only OWNER lets shouldCheckAPIFirmwareVersion call the API, so a change of access level may
     * start a check.
     */
    @Subscribe
    public void onAccessLevelChange(WheelAuthManager.AccessLevelEvent event) {
        mWheelAccessLevel = event.getAccessLevel();
        shouldCheckAPIFirmwareVersion();
    }

    /**
     * After the restart into the application, a fresh version read means the wheel came back up.
     * The firmware build is marked UP_TO_DATE, and processFirmwareUpdate removes it and moves on
     * to any next build.
     */
    @Subscribe
    public void onFirmwareVersionRead(DeviceInfoServiceCollector.FirmwareVersionReadEvent event) {
        mCurrentFirmwareVersion = event.getFirmwareVersion();
        if (mUpdaterState.equals(UpdaterState.FIRMWARE_RESTART_INTO_APP)) {
            FirmwareBuild bauerFirmwareBuild = getBauerFirmwareBuild();
            if (bauerFirmwareBuild != null) {
            bauerFirmwareBuild.setSoftwareState(FirmwareBuild.SoftwareState.UP_TO_DATE);
            saveBuildToSharedPrefs(bauerFirmwareBuild);
            }
            processFirmwareUpdate();
        } else {
            shouldCheckAPIFirmwareVersion();
        }
    }

    /**
     * The serial is stored before forceUpdateInBootloader, which loads the stored builds under
     * that serial.
     */
    @Subscribe
    public void onBauerSerialRead(WheelAuthManager.BauerSerialReadEvent event) {
        setBauerSerial(event.getBauerSerial());
        if (mIsInBootloader) {
            forceUpdateInBootloader();
        }
        shouldCheckAPIFirmwareVersion();
    }

    /**
     * mHasWheelState limits this setup to the first state read per connection; the disconnect
     * handler clears it.
     */
    @Subscribe
    public void onWheelStateRead(WheelDataServiceCollector.WheelStateEvent event) {
        // application state code 85 means the wheel is running its bootloader
        if (!mHasWheelState && WheelState.APPLICATION_STATE_BOOTLOADING == event.getWheelState().getApplicationStateCode()) {
            mIsInBootloader = true;
            mHasWheelState = true;
            // Subscribing to the bootloader response characteristic lets
            // handleWheelCharacteristicUpdate receive erase, block and checksum replies.
            mSpDeviceCommunicationManager.getRegister((byte) 102, new byte[]{});
            mSpDeviceCommunicationManager.requestSubscribe(CPHWHEEL_BOOTLOADER_SERVICE,
                    CPHWHEEL_BOOTLOADER_CHAR_RESPONSE, null);
            // Resumes a stored update, or asks the API, without waiting for the user.
            checkForLatestVersionFilenameAndStartUploadProcess();
        }
    }

    /**
     * Each of the version handlers stores its value and retries the check; the check stays silent
     * until all values are present.
     */
    @Subscribe
    public void onBauerHardwareRead(DeviceInfoServiceCollector.BauerHardwareVersionReadEvent event) {
        mBauerHardwareVersion = event.getBauerHardwareVersion();
        shouldCheckAPIFirmwareVersion();
    }

    @Subscribe
    public void onBootloaderVersionRead(BootloaderServiceDataCollector.BootloaderFirmwareVersionReadEvent event) {
        // When the null character is found the field keeps its earlier value, and the check that
        // follows bails out if that value is still null.
        if (event.getFirmwareVersion().indexOf(NULL_CHARACTER) == -1) {
            mBootloaderFirmwareVersion = event.getFirmwareVersion();
        }
        shouldCheckAPIFirmwareVersion();
    }

    /**
     * Versions are compared on the part before '+', so "2.0.1+88" and "2.0.1+90" count as the same
     * build.
     */
    @Subscribe
    public void onBLEScriptVersionRead(DeviceInfoServiceCollector.BluetoothSoftwareVersionUpdateEvent event) {
        String bleBuildNumber = parseBLEBuildNumber(event.getBluetoothSoftwareVersion());
        switch (mUpdaterState) {
            // BLE_RESET is entered after the reset command. A matching reported version marks the
            // script UPDATED, and processBLEScriptUpdate then retires it; any other version fails
            // the update.
            case BLE_RESET:
                FirmwareBuild bleScriptBuild = getBLEScriptBuild();
                if (bleScriptBuild != null && bleBuildNumber.equals(parseBLEBuildNumber(bleScriptBuild.getVersion()))) {
                mBleScriptVersion = bleBuildNumber;
                    bleScriptBuild.setSoftwareState(FirmwareBuild.SoftwareState.UPDATED);
                    saveBuildToSharedPrefs(bleScriptBuild);
                    processBLEScriptUpdate();
                } else {
                    resetStateAndBroadcastFailure();
                }
                break;
            // processBLEScriptUpdate turns a build left UPDATING back into DOWNLOADED. Streaming
            // does not restart here, because its DOWNLOADED branch needs the INITIATED state.
            case BLE_DISCONNECTED:
                processBLEScriptUpdate();
                break;
            case BLE_UPDATING:
            default:
                // Only the first report is kept; the disconnect and failure paths set it back to
                // null so the next connection records it again.
                if (mBleScriptVersion == null) {
                    mBleScriptVersion = bleBuildNumber;
                shouldCheckAPIFirmwareVersion();
                }
                break;
        }
    }

    @Subscribe
    public void onBmsSoftwareVersionRead(BatteryServiceCollector.BmsFirmwareReadEvent event) {
        mBmsSoftwareVersion = event.getBmsFirmwareVersion().getStringRepresentation();
        shouldCheckAPIFirmwareVersion();
    }

    /**
     * Only DISCONNECTED is handled; other connection states fall out of the switch.
     */
    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent event) {
        switch (event.getState()) {
            case DISCONNECTED:
                switch (mUpdaterState) {
                    // BLE_ERASE and BLE_RESET return at once: the BLE module restarts during these
                    // steps, so cached versions are kept and no failure is raised.
                    case BLE_ERASE:
                    case BLE_RESET:
                        return;
                    case BLE_UPDATING:
                        setUpdaterState(UpdaterState.BLE_DISCONNECTED);
                        break;
                    default:
                        mBleScriptVersion = null;
                        break;
                }
                // The cached wheel data is cleared so the next connection must report everything
                // again before another API check can pass.
                mHasWheelState = false;
                mIsInBootloader = false;
                mCurrentFirmwareVersion = null;
                mBauerSerial = null;
                mBauerHardwareVersion = null;
                mBootloaderFirmwareVersion = null;
                mBmsSoftwareVersion = null;
                // A disconnect is excused only when a restart was requested. The flag is then
                // cleared, so only one disconnect per request is excused.
                if (!mRestartRequested && isUpdateInProgress()) {
                    resetStateAndBroadcastFailure();
                }
                setRestartRequested(false);
                break;
        }
    }

    /**
     * Same bootloader setup as onWheelStateRead, run when the serial arrives while the wheel is in
     * its bootloader.
     */
    void forceUpdateInBootloader() {
        mSpDeviceCommunicationManager.getRegister((byte) 102, new byte[] {});
        mSpDeviceCommunicationManager.requestSubscribe(CPHWHEEL_BOOTLOADER_SERVICE,
                CPHWHEEL_BOOTLOADER_CHAR_RESPONSE, null);
        checkForLatestVersionFilenameAndStartUploadProcess();

    }

    /**
     * Prefers builds saved under this serial and keeps an in-memory list that is already filled.
     * With nothing stored it falls back to the API, whose callback continues the update when the
     * wheel is in its bootloader.
     */
    void checkForLatestVersionFilenameAndStartUploadProcess() {
        List<FirmwareBuild> latestFirmwareUpdates = mSharedPrefUtils.getLatestFirmwareUpdates(mBauerSerial);
        if (latestFirmwareUpdates != null && latestFirmwareUpdates.size() != 0) {
            if (mFirmwareBuilds == null || mFirmwareBuilds.isEmpty()) {
                mFirmwareBuilds = latestFirmwareUpdates;
            }
            updateNextAvailableSoftware();
        } else {
            checkApiFirmwareVersion();
        }
    }

    /**
     * Automatic checks need owner access and at least 12 hours since the last stamped check;
     * checkApiFirmwareVersion itself does not enforce the rate limit.
     */
    synchronized void shouldCheckAPIFirmwareVersion() {
        if (mWheelAccessLevel == WheelAccessLevel.OWNER
                && !hasCheckedForFirmwareRecently()) {
            checkApiFirmwareVersion();
        }
    }

    public synchronized void checkApiFirmwareVersion() {
        // A wheel in its bootloader may not report every version, so blank fields are filled from
        // the saved wheel record first.
        if (mIsInBootloader && mBauerSerial != null) {
            loadWheelInformationFromWheelManager();
        }

        // All six values must be non-null and non-empty, or the check does nothing and the time
        // stamp is left alone.
        if (mBauerHardwareVersion == null || "".equals(mBauerHardwareVersion) ||
                mBootloaderFirmwareVersion == null || "".equals(mBootloaderFirmwareVersion) ||
                mBleScriptVersion == null || "".equals(mBleScriptVersion) ||
                mBmsSoftwareVersion == null || "".equals(mBmsSoftwareVersion) ||
                mCurrentFirmwareVersion == null || "".equals(mCurrentFirmwareVersion) ||
                mBauerSerial == null || "".equals(mBauerSerial)) {
            return;
        }

        // the owner's wheels may not have synced yet; a later read checks again
        Wheel wheel = mWheelManager.getWheelForBauerSerial(mBauerSerial);
        if (wheel == null) {
            return;
        }
        mWheelName = wheel.getName();

        // Stamping before the request makes later shouldCheckAPIFirmwareVersion calls skip while
        // it is pending; onActualFailure clears the stamp.
        updateLastFirmwareCheckTime();

        // No request is sent during an update, so the callback never replaces mFirmwareBuilds
        // mid-flash.
        if (!isUpdateInProgress()) {

            String appVersion = getAppVersion();
            mApiClient.getFirmwareBuild(mBauerHardwareVersion, mBootloaderFirmwareVersion, mBleScriptVersion, mBmsSoftwareVersion, appVersion, new SpCallback<ApiV2ListResponse<FirmwareBuild>>(false) {
                @Override
                public void onActualSuccess(Response<ApiV2ListResponse<FirmwareBuild>> result) {
                    ApiV2ListResponse<FirmwareBuild> response = result.body();
                    // A response counts only if it reports at least one build and carries a
                    // non-empty results array; anything else is only logged.
                    if (1 <= response.count && response.results != null && response.results.length >= 1) {
                        mNewVersion = "";
                        mNewNotes = "";
                        // Progress totals restart at zero and grow by a placeholder per kept
                        // build; one main build plus one BLE build gives 1620 + 750 = 2370 blocks.
                        mNumberOfFirmwareBlocks = 0;
                        mNumberOfBLEBlocks = 0;
                        StringBuilder versionStringBuilder = new StringBuilder();
                        StringBuilder notesStringBuilder = new StringBuilder();
                        mFirmwareBuilds = new ArrayList<>();
                        // Builds already matching the wheel are dropped, as is any type other than
                        // BAUER or BLE, so the list can end up empty.
                        for (FirmwareBuild build : response.results) {
                            switch (build.getBuildType()) {
                                case BAUER:
                                    if (!build.getVersion().equals(mCurrentFirmwareVersion)) {
                                        versionStringBuilder.append(" ").append(build.getVersion());
                                        notesStringBuilder.append("\r\n").append(build.getNotes());
                                        build.setSoftwareState(FirmwareBuild.SoftwareState.AVAILABLE);
                                        mNumberOfFirmwareBlocks = mNumberOfFirmwareBlocks + DEFAULT_NUMBER_OF_FIRMWARE_BLOCKS;
                                        mFirmwareBuilds.add(build);
                                    }
                                    break;
                                case BLE:
                                    if (!parseBLEBuildNumber(build.getVersion()).equals(parseBLEBuildNumber(mBleScriptVersion))) {
                                        versionStringBuilder.append(" ").append(build.getVersion());
                                        notesStringBuilder.append("\r\n").append(build.getNotes());
                                        build.setSoftwareState(FirmwareBuild.SoftwareState.AVAILABLE);
                                        mNumberOfBLEBlocks = mNumberOfBLEBlocks + DEFAULT_NUMBER_OF_BLE_BLOCKS;
                                        mFirmwareBuilds.add(build);
                                    }
                                    break;
                            }
                        }
                        // The filtered list overwrites what was stored under this serial.
                        saveBuildsToSharedPrefs();
                        // Versions are joined with spaces and notes with CRLF; the trim removes
                        // the leading separator, so " 2.1 1.4" becomes "2.1 1.4".
                        mNewVersion = versionStringBuilder.toString().trim();
                        mNewNotes = notesStringBuilder.toString().trim();
                        // Downloads start at once, before the user asks for the update.
                        downloadAvailableBuilds();

                        // In the bootloader the update continues on its own; otherwise pending
                        // builds are only announced.
                        if (mIsInBootloader) {
                            updateNextAvailableSoftware();
                        } else if (buildsAreAvailable()) {
                            handleUpdateAvailable();
                        }

                    } else {
                        SpLog.i(LOG_TAG, "unexpected number of firmware builds returned: " + response.count);
                    }
                }

                @Override
                public void onActualFailure(Throwable e) {
                    invalidateLastFirmwareCheckTime();
                    SpLog.i(LOG_TAG, "Error: exception while attempting to check latest firmware version", e);
                }

            });
        }
    }

    /**
     * Sent to the API with the wheel versions; it stays an empty string if the package lookup
     * fails.
     */
    String getAppVersion() {
        String appVersion = "";
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Only blank fields are filled, so values read live from the wheel win over the saved record.
     * The BLE version is passed through parseBLEBuildNumber to match the other comparisons.
     */
    void loadWheelInformationFromWheelManager() {
        Wheel savedWheel = mWheelManager.getWheelForBauerSerial(mBauerSerial);
        if (savedWheel != null) {
            mCurrentFirmwareVersion = (mCurrentFirmwareVersion != null && !mCurrentFirmwareVersion.isEmpty()) ? mCurrentFirmwareVersion : savedWheel.getBauerComponent().getFirmwareVersion();
            mBauerHardwareVersion = (mBauerHardwareVersion != null && !mBauerHardwareVersion.isEmpty()) ? mBauerHardwareVersion : savedWheel.getBauerComponent().getHardwareVersion();
            mBootloaderFirmwareVersion = (mBootloaderFirmwareVersion != null && !mBootloaderFirmwareVersion.isEmpty()) ? mBootloaderFirmwareVersion : savedWheel.getBootLoaderComponent().getFirmwareVersion();
            mBleScriptVersion = (mBleScriptVersion != null && !mBleScriptVersion.isEmpty()) ? mBleScriptVersion : parseBLEBuildNumber(savedWheel.getBleComponent().getFirmwareVersion());
            mBmsSoftwareVersion = (mBmsSoftwareVersion != null && !mBmsSoftwareVersion.isEmpty()) ? mBmsSoftwareVersion : savedWheel.getBmsComponent().getFirmwareVersion();
        }
    }

    /**
     * Starts one download per AVAILABLE build, counting each one; the whole pass is skipped while
     * any download is still running.
     */
    void downloadAvailableBuilds() {
        if (mActiveDownloadsCount != 0) {
            // Downloads are already in progress
            return;
        }
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (build.getSoftwareState().equals(FirmwareBuild.SoftwareState.AVAILABLE)) {
                switch (build.getBuildType()) {
                    case BAUER:
                        mActiveDownloadsCount++;
                        downloadFirmware(build);
                        break;
                    case BLE:
                        mActiveDownloadsCount++;
                        downloadBLEScript(build);
                        break;
                }
            }
        }
    }

    /**
     * True while any build is not UP_TO_DATE; an empty list gives false.
     */
    boolean buildsAreAvailable() {
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (!build.getSoftwareState().equals(FirmwareBuild.SoftwareState.UP_TO_DATE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a build list and either the INITIATED state or the bootloader.
     */
    void updateNextAvailableSoftware() {
        if (mFirmwareBuilds == null || !(mUpdaterState.equals(UpdaterState.INITIATED) || mIsInBootloader)) {
            return;
        }
        // With nothing left, the completion path runs and the loop below finds nothing to do.
        if (!buildsAreAvailable()) {
            notifyUserOfCompleteUpdate();
        }
        // Only the first pending build in list order is handled. processUpToDateBuild calls back
        // here to move on to the next one.
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (!build.getSoftwareState().equals(FirmwareBuild.SoftwareState.UP_TO_DATE)) {
                switch (build.getBuildType()) {
                    case BAUER:
                        processFirmwareUpdate();
                        return;
                    case BLE:
                        processBLEScriptUpdate();
                        return;
                }
            }
        }
    }

    /**
     * A missing BLE build is treated as UP_TO_DATE.
     */
    void processBLEScriptUpdate() {
        FirmwareBuild.SoftwareState state = FirmwareBuild.SoftwareState.UP_TO_DATE;
        FirmwareBuild bleScriptBuild = getBLEScriptBuild();
        if (bleScriptBuild != null) {
            state = bleScriptBuild.getSoftwareState();
        }
        SpLog.d(LOG_TAG, "processBLEScriptUpdate: " + state);
        switch (state) {
            // UPDATING here means an earlier flash was cut short; the build is set back to
            // DOWNLOADED and evaluated again.
            case UPDATING:
                bleScriptBuild.setSoftwareState(FirmwareBuild.SoftwareState.DOWNLOADED);
                saveBuildToSharedPrefs(bleScriptBuild);
                processBLEScriptUpdate();
                break;
            // No break: UPDATED is saved as UP_TO_DATE and falls through, so the build is retired
            // at once.
            case UPDATED:
                bleScriptBuild.setSoftwareState(FirmwareBuild.SoftwareState.UP_TO_DATE);
                saveBuildToSharedPrefs(bleScriptBuild);
            case UP_TO_DATE:
                processUpToDateBuild(bleScriptBuild);
                break;
            // The download callback calls this method again with the build DOWNLOADED.
            case AVAILABLE:
                if (mActiveDownloadsCount == 0) {
                    mActiveDownloadsCount++;
                    downloadBLEScript(bleScriptBuild);
                }
                break;
            case DOWNLOADED:
                // Flashing starts only from INITIATED, which keeps a repeat call during another
                // step from restarting the upload.
                if (mUpdaterState.equals(UpdaterState.INITIATED)) {
                    parseBLEScriptFileAndBeginUpdate();
                }
        }
    }

    /**
     * Same pattern as the BLE method, but UPDATED (checksum accepted) leads to a restart into the
     * application instead of retiring the build here.
     */
    void processFirmwareUpdate() {
        FirmwareBuild.SoftwareState state = FirmwareBuild.SoftwareState.UP_TO_DATE;
        FirmwareBuild bauerFirmwareBuild = getBauerFirmwareBuild();
        if (bauerFirmwareBuild != null) {
            state = bauerFirmwareBuild.getSoftwareState();
        }
        SpLog.d(LOG_TAG, "processFirmwareUpdate:  " + state);
        switch (state) {
            case UPDATING:
                bauerFirmwareBuild.setSoftwareState(FirmwareBuild.SoftwareState.DOWNLOADED);
                saveBuildToSharedPrefs(bauerFirmwareBuild);
                processFirmwareUpdate();
                break;
            case UPDATED:
                sendRestartWheelInApplicationModeCmd();
                break;
            case UP_TO_DATE:
                processUpToDateBuild(bauerFirmwareBuild);
                break;
            case AVAILABLE:
                if (mActiveDownloadsCount == 0) {
                    mActiveDownloadsCount++;
                    downloadFirmware(bauerFirmwareBuild);
                }
                break;
            case DOWNLOADED:
                // Outside the bootloader the wheel is first restarted into it; after it
                // reconnects, the wheel-state and serial handlers call this method again.
                if (mIsInBootloader) {
                    startUploadProcessIfBootloader();
                } else {
                    if (mUpdaterState.equals(UpdaterState.INITIATED)) {
                        restartIntoBootloader();
                    }
                }
        }
    }

    /**
     * Removing and saving keeps the stored list in step. Setting INITIATED lets the guard in
     * updateNextAvailableSoftware pass for the next build.
     */
    private void processUpToDateBuild(FirmwareBuild build) {
        mFirmwareBuilds.remove(build);
        saveBuildsToSharedPrefs();
        setUpdaterState(UpdaterState.INITIATED);
        updateNextAvailableSoftware();
    }

    /**
     * Safe to call when no lock was ever taken.
     */
    void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * The lock is taken without a timeout, so the completion and failure paths must release it.
     */
    @SuppressLint("WakelockTimeout")
    void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }
    }

    /**
     * A missing key reads as 0L, the epoch.
     */
    protected boolean hasCheckedForFirmwareRecently() {
        Date lastFirmwareCheckTime = new Date(mSharedPrefUtils.getLong(LAST_FIRMWARE_CHECK_TIME, 0L));
        return ServiceUtils.timesDifferByLessThanDuration(new Date(), lastFirmwareCheckTime, FIRMWARE_RATE_LIMIT);
    }

    protected void updateLastFirmwareCheckTime() {
        mSharedPrefUtils.save(LAST_FIRMWARE_CHECK_TIME, new Date().getTime());
    }

    void invalidateLastFirmwareCheckTime() {
        mSharedPrefUtils.remove(LAST_FIRMWARE_CHECK_TIME);
    }

    /**
     * The badge is set on every call, but the bus event and broadcast go out once, because the
     * flag is never set back to false in this class.
     */
    void handleUpdateAvailable() {
        mBadgeManager.setWheelUpdateStatus(true);
        if (!mHasSentFirmwareAvailableNotification) {
           mBus.post(new FirmwareUpdateRequestEvent());
           sendFirmwareNotificationBroadcast(FIRMWARE_UPDATE_AVAILABLE_NOTIFICATION);
            mHasSentFirmwareAvailableNotification = true;
        }
    }

    /**
     * Only the bootloader response characteristic counts, and the current state decides which
     * handler reads the bytes.
     */
    void handleWheelCharacteristicUpdate(java.util.UUID uuid, byte[] value) {
        if (uuid.equals(CPHWHEEL_BOOTLOADER_CHAR_RESPONSE)) {
            switch (mUpdaterState) {
                case FIRMWARE_ERASE:
                    handleEraseResponse(value);
                    break;
                case FIRMWARE_SEND_BLOCK:
                    handleBlockWriteResponse(value);
                    break;
                case FIRMWARE_VALIDATE_CHECKSUM:
                    handleChecksumResponse(value);
                    break;
                // Any bootloader reply after the restart command finishes the firmware build, the
                // same as a fresh version read.
                case FIRMWARE_RESTART_INTO_APP:
                    FirmwareBuild bauerFirmwareBuild = getBauerFirmwareBuild();
                    if (bauerFirmwareBuild != null) {
                    bauerFirmwareBuild.setSoftwareState(FirmwareBuild.SoftwareState.UP_TO_DATE);
                    saveBuildToSharedPrefs(bauerFirmwareBuild);
                    }
                    processFirmwareUpdate();
                    break;
                default:
                break;
            }
        }
    }

    /**
     * Cancels the 45-second timeout before acting. On success the upload begins at index 0, which
     * sendEraseCmd already set.
     */
    void handleEraseResponse(byte[] readValue) {
        mHandler.removeCallbacks(mTimeout);
        if (eraseResponseIsSuccess(readValue)) {
            sendNextBlock();
        } else {
            SpLog.i(LOG_TAG, "Error: validation bytes incorrect for erase command");
            resetStateAndBroadcastFailure();
        }
    }

    /**
     * Byte 0 must echo the first erase-command byte kept in mValidationBytes, and byte 1 must be
     * 1.
     */
    boolean eraseResponseIsSuccess(byte[] readValue) {
        return mValidationBytes[0] == readValue[0] && 1 == readValue[1];
    }

    /**
     * Synchronized with the timer task's block, so an acknowledgement and a timeout cannot both
     * advance mCurrentIndex.
     */
    synchronized void handleBlockWriteResponse(byte[] readValue) {
        
        if (mNextBlockTimer != null) {
            mNextBlockTimer.cancel();
        }
        if (blockWriteResponseIsSuccess(readValue)) {
            mNumberOfResendAttempts = 0;
            mCurrentIndex += BYTES_PER_BLOCK;
            sendNextBlock();
        } else {
            SpLog.e(LOG_TAG, "Block write validation failed");
            // The index does not change on failure, so the same block is resent. The counter goes
            // 0 to 5 over five resends, and a sixth failed reply fails the update.
            if (MAX_RESEND_ATTEMPTS <= mNumberOfResendAttempts) {
                resetStateAndBroadcastFailure();
            } else {
                mNumberOfResendAttempts++;
                sendNextBlock();
            }
        }
    }

    /**
     * Sent bytes 1 to 3 must match response bytes 2 to 4; a block starting AA 11 22 33 needs a
     * reply whose bytes 2 to 4 are 11 22 33.
     */
    boolean blockWriteResponseIsSuccess(byte[] readValue) {
        boolean blockWriteResponseIsSuccess = false;
        for (int i = 0; i < WRITE_BLOCK_VALIDATION_BYTE_LENGTH - 1; i++) {
            if (mValidationBytes[i + 1] != readValue[i + 2]) {
                return blockWriteResponseIsSuccess;
            }
        }
        blockWriteResponseIsSuccess = true;
        return blockWriteResponseIsSuccess;
    }

    /**
     * A passing checksum marks the build UPDATED, so processFirmwareUpdate sends the restart
     * command.
     */
    void handleChecksumResponse(byte[] readValue) {
        mHandler.removeCallbacks(mTimeout);
        if (checksumResponseIsSuccess(readValue)) {
            FirmwareBuild bauerFirmwareBuild = getBauerFirmwareBuild();
            if (bauerFirmwareBuild != null) {
            bauerFirmwareBuild.setSoftwareState(FirmwareBuild.SoftwareState.UPDATED);
            saveBuildsToSharedPrefs();
            }
            processFirmwareUpdate();
        } else {
            SpLog.i(LOG_TAG, "checksum validation failed");
            resetStateAndBroadcastFailure();
        }
    }

    /**
     * Byte 0 must echo the checksum command and byte 2 must be 1.
     */
    boolean checksumResponseIsSuccess(byte[] readValue) {
        return CMD_VALIDATE_CHECKSUM[0] == readValue[0] && 1 == readValue[2];
    }

    /**
     * The encrypted binary of the build is fetched. A failed download fails the update only if one
     * is running, and the count is decremented in both callbacks.
     */
    void downloadFirmware(final FirmwareBuild bauerFirmwareBuild) {
        SpLog.i(LOG_TAG, "Downloading latest firmware from " + bauerFirmwareBuild.getEncryptedBinary());
        IResultHandler<DownloadFileTask.FileDownloadCompleteEvent> resultHandler = new IResultHandler<DownloadFileTask.FileDownloadCompleteEvent>() {
            @Override
            public void handleResult(DownloadFileTask.FileDownloadCompleteEvent result) {
                mActiveDownloadsCount--;
                onFirmwareDownload(bauerFirmwareBuild);
            }

            @Override
            public void handleException(Exception e) {
                if (isUpdateInProgress()) {
                    resetStateAndBroadcastFailure();
                }
                mActiveDownloadsCount--;
                SpLog.i(LOG_TAG, "Unable to download firmware", e);
            }
        };
        DownloadFileTask.newInstance(mContext, bauerFirmwareBuild.getVersion(), null, true, resultHandler).execute(bauerFirmwareBuild.getEncryptedBinary());
    }

    void downloadBLEScript(final FirmwareBuild bleScriptBuild) {
        SpLog.i(LOG_TAG, "Downloading latest BLE Script from " + bleScriptBuild.getEncryptedBinary());
        IResultHandler<DownloadFileTask.FileDownloadCompleteEvent> resultHandler = new IResultHandler<DownloadFileTask.FileDownloadCompleteEvent>() {
            @Override
            public void handleResult(DownloadFileTask.FileDownloadCompleteEvent result) {
                mActiveDownloadsCount--;
                onBLEScriptDownload(bleScriptBuild);
            }

            @Override
            public void handleException(Exception e) {
                if (isUpdateInProgress()) {
                    resetStateAndBroadcastFailure();
                }
                mActiveDownloadsCount--;
                SpLog.i(LOG_TAG, "Unable to download BLE script", e);
            }
        };
        DownloadFileTask.newInstance(mContext, bleScriptBuild.getVersion(), null, true, resultHandler).execute(bleScriptBuild.getEncryptedBinary());
    }

    /**
     * Emptying mFirmwareFile makes startUploadProcessIfBootloader read the new file, since it only
     * reads when the buffer is empty.
     */
    void onFirmwareDownload(FirmwareBuild build) {
        mFirmwareEraseCommand = null;
        mFirmwareFile = new byte[]{};
        build.setSoftwareState(FirmwareBuild.SoftwareState.DOWNLOADED);
        saveBuildToSharedPrefs(build);
        processFirmwareUpdate();
    }

    void onBLEScriptDownload(FirmwareBuild build) {
        mBluetoothScriptFile = new byte[]{};
        build.setSoftwareState(FirmwareBuild.SoftwareState.DOWNLOADED);
        saveBuildToSharedPrefs(build);
        processBLEScriptUpdate();
    }

    /**
     * When the stored list contains the build, each stored entry with the same version is replaced
     * by this instance; otherwise the build is appended. The stored list then becomes
     * mFirmwareBuilds, so memory and preferences match after each save.
     */
    void saveBuildToSharedPrefs(FirmwareBuild build) {
        List<FirmwareBuild> firmwareUpdates = mSharedPrefUtils.getLatestFirmwareUpdates(mBauerSerial);
        if (!firmwareUpdates.contains(build)) {
            firmwareUpdates.add(build);
        } else {
            ArrayList<FirmwareBuild> newList = new ArrayList<>();
            for (FirmwareBuild storedBuild : firmwareUpdates) {
                if (storedBuild.getVersion().equals(build.getVersion())) {
                    newList.add(build);
                } else {
                    newList.add(storedBuild);
                }
            }
            firmwareUpdates = newList;
        }
        mFirmwareBuilds = firmwareUpdates;
        saveBuildsToSharedPrefs();
    }

    /**
     * Writes the whole in-memory list under the current serial.
     */
    void saveBuildsToSharedPrefs() {
        mSharedPrefUtils.saveLatestFirmwareUpdates(mBauerSerial, mFirmwareBuilds);
    }

    /**
     * Needs a firmware build with a file name and a wheel in its bootloader.
     */
    void startUploadProcessIfBootloader() {
        FirmwareBuild bauerFirmwareBuild = getBauerFirmwareBuild();
        if (bauerFirmwareBuild == null || bauerFirmwareBuild.getFileName() == null || !mIsInBootloader) {
            return;
        }
        // Marked UPDATING before flashing, so an interrupted flash is seen on the next pass and
        // set back to DOWNLOADED.
        bauerFirmwareBuild.setSoftwareState(FirmwareBuild.SoftwareState.UPDATING);
        saveBuildToSharedPrefs(bauerFirmwareBuild);
        // Cancels the restart timeout posted by restartIntoBootloader, now that the wheel is back
        // in its bootloader.
        mHandler.removeCallbacks(mTimeout);
        // The file is read only when the buffer is empty, which also stops the placeholder from
        // being subtracted twice.
        if (mFirmwareFile.length == 0) {
            try {
                FileInputStream inputStream = mContext.openFileInput(bauerFirmwareBuild.getFileName());
                byte[] bytes;
                try {
                    bytes = IOUtils.toByteArray(inputStream);
                } finally {
                    inputStream.close();
                }
                mFirmwareEraseCommand = Arrays.copyOfRange(bytes, 0, ERASE_COMMAND_LENGTH);
                mFirmwareFile = Arrays.copyOfRange(bytes, ERASE_COMMAND_LENGTH, bytes.length);
                // The placeholder 1620 is swapped for the real count: a 100,000-byte file leaves
                // 99,990 image bytes, and 99,990 / 64 = 1562 blocks.
                mNumberOfFirmwareBlocks = mNumberOfFirmwareBlocks - DEFAULT_NUMBER_OF_FIRMWARE_BLOCKS;
                mNumberOfFirmwareBlocks = mNumberOfFirmwareBlocks + mFirmwareFile.length / BYTES_PER_BLOCK;
            } catch (Exception e) {
                resetStateAndBroadcastFailure();
                SpLog.i(LOG_TAG, "Error: unable to load firmware file into byte array", e);
                return;
            }
        }
        sendEraseCmd();
    }

    /**
     * Marks the script UPDATING, reads the whole file and swaps the 750-block placeholder for
     * length / 16, so a 12,000-byte script gives 750.
     */
    void parseBLEScriptFileAndBeginUpdate() {
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.BLE_ERASE);
        FirmwareBuild build = getBLEScriptBuild();
        if (build == null || build.getFileName() == null) {
            return;
        } else {
        build.setSoftwareState(FirmwareBuild.SoftwareState.UPDATING);
        saveBuildToSharedPrefs(build);
        }
        try {
            FileInputStream inputStream = mContext.openFileInput(build.getFileName());
            try {
                mBluetoothScriptFile = IOUtils.toByteArray(inputStream);
            } finally {
                inputStream.close();
            }
            mNumberOfBLEBlocks = mNumberOfBLEBlocks - DEFAULT_NUMBER_OF_BLE_BLOCKS;
            mNumberOfBLEBlocks = mNumberOfBLEBlocks + mBluetoothScriptFile.length / BLE_BYTES_PER_BLOCK;
        } catch (Exception e) {
            resetStateAndBroadcastFailure();
            SpLog.i(LOG_TAG, "Error: unable to load BLE script file into byte array", e);
            return;
        }
        updateBLE();
    }

    /**
     * Only the first erase-command byte is kept for eraseResponseIsSuccess, and mCurrentIndex is
     * set to 0 for the block upload that follows.
     */
    @SuppressLint("Wakelock")
    void sendEraseCmd() {
        SpLog.i(LOG_TAG, "Sending erase firmware command");
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.FIRMWARE_ERASE);
        mCurrentIndex = 0;
        setUpdaterState(UpdaterState.FIRMWARE_ERASE);
        mValidationBytes = new byte[1];
        mValidationBytes[0] = mFirmwareEraseCommand[0];
        mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BOOTLOADER_SERVICE, CPHWHEEL_BOOTLOADER_CHAR_FLASH_COMMAND, mFirmwareEraseCommand, mILeRequestResultHandler);
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    /**
     * Progress is broadcast on every call, including resends and the last call that only sends the
     * checksum command.
     */
    void sendNextBlock() {
        if (mCurrentIndex == 0) {
            mTimeCalculator.onUploadStart();
        }
        SpLog.d(LOG_TAG, "Sending next block " + mCurrentIndex);
        broadcastSoftwareUpdateWriteProgress();
        // Past the end of the image, both counters are cleared before the checksum step.
        if (mCurrentIndex >= mFirmwareFile.length) {
            mNumberOfResendAttempts = 0;
            mNumberOfMissedAcks = 0;
            sendValidateChecksumCommand();
        } else {
            // copyOfRange pads with zeros past the end: with 99,990 bytes the last block starts at
            // 99,968, holding 22 real bytes and 42 zero bytes.
            byte[] nextChunk = Arrays.copyOfRange(mFirmwareFile, mCurrentIndex, mCurrentIndex + BYTES_PER_BLOCK);
            mValidationBytes = Arrays.copyOfRange(nextChunk, 0, BYTES_PER_BLOCK);
            setUpdaterState(UpdaterState.FIRMWARE_SEND_BLOCK);
            mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BOOTLOADER_SERVICE, CPHWHEEL_BOOTLOADER_CHAR_UPLOAD_PROGRAM_COMMAND, nextChunk, mILeRequestResultHandler);
            // Each send replaces the previous timer, so only the latest block can time out.
            if (mNextBlockTimer != null) {
                mNextBlockTimer.cancel();
            }
            mNextBlockTimer = new Timer();
            mNextBlockTimer.schedule(createNextBlockTimer(),NEXT_BLOCK_DELAY);
        }
    }

    /**
     * The task captures the index at scheduling time. If an acknowledgement has already moved
     * mCurrentIndex, the task does nothing.
     */
    TimerTask createNextBlockTimer() {
        final int blockIndex = mCurrentIndex;
        return new TimerTask() {
            @Override
            public void run() {
                SpLog.e(LOG_TAG,"Block write validation failed");
                // Nothing happens while disconnected. If the connection is not enabled, a
                // disconnect is broadcast instead of sending more.
                if(mSpDeviceConnectionManager.isConnected()) {
                    if (!mSpDeviceConnectionManager.isEnabled()) {
                        mSpDeviceConnectionManager.broadcastDisconnect();
                    } else {
                        if(mNumberOfMissedAcks >= MAX_MISSED_ACKS){
                            if(mNextBlockTimer != null){
                                mNextBlockTimer.cancel();
                            }
                            resetStateAndBroadcastFailure();
                        }
                        else {
                            synchronized (FirmwareUpdater.this) {
                                if (blockIndex == mCurrentIndex) {
                                    mNumberOfResendAttempts = 0;
                                    mNumberOfMissedAcks++;
                                    mCurrentIndex += BYTES_PER_BLOCK;
                                    sendNextBlock();
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    /**
     * Waits up to 45 seconds for handleChecksumResponse, which cancels the timeout.
     */
    void sendValidateChecksumCommand() {
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.FIRMWARE_VALIDATE_CHECKSUM);
        setUpdaterState(UpdaterState.FIRMWARE_VALIDATE_CHECKSUM);
        mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BOOTLOADER_SERVICE, CPHWHEEL_BOOTLOADER_CHAR_FLASH_COMMAND, CMD_VALIDATE_CHECKSUM, mILeRequestResultHandler);
        mHandler.postDelayed(mTimeout, TIMEOUT_MS);
    }

    /**
     * The restart flag excuses the disconnect that the restart causes. No timeout is posted, so
     * completion depends on a response or a version read.
     */
    void sendRestartWheelInApplicationModeCmd() {
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.FIRMWARE_RESTART_INTO_APP);
        setRestartRequested(true);
        setUpdaterState(UpdaterState.FIRMWARE_RESTART_INTO_APP);
        mSpDeviceConnectionManager.reconnectOnRestart();
        mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BOOTLOADER_SERVICE, CPHWHEEL_BOOTLOADER_CHAR_FLASH_COMMAND, CMD_RESTART, mILeRequestResultHandler);
    }

    /**
     * The wheel gets five minutes to reconnect in its bootloader; startUploadProcessIfBootloader
     * cancels this timeout.
     */
    void restartIntoBootloader() {
        setRestartRequested(true);
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.FIRMWARE_RESTART_INTO_BOOTLOADER);
        setUpdaterState(UpdaterState.FIRMWARE_RESTART_INTO_BOOTLOADER);
        mSpDeviceConnectionManager.reconnectOnRestart();
        mSpDeviceCommunicationManager.setRegister(INIT_BOOTLOADER_REGISTER, new byte[]{(byte) 0x01});
        mHandler.postDelayed(mTimeout, RESTART_TIMEOUT_MS);
    }

    /**
     * One Runnable serves the erase, checksum and restart waits, so removeCallbacks(mTimeout)
     * cancels whichever is pending.
     */
    Runnable mTimeout = new Runnable() {
        public void run() {
            mBus.post(new SpDeviceConnectionManager.DisconnectFromConnectedDeviceEvent());
            resetStateAndBroadcastFailure();
        }
    };

    /**
     * The NotificationMessage is sent as JSON under "KEY_PUSH_DATA" in an ordered broadcast.
     */
    void sendFirmwareNotificationBroadcast(String category) {
        NotificationMessage notificationMessage = new NotificationMessage();
        notificationMessage.category = category;
        String notification = SpGson.getGson().toJson(notificationMessage);

        Intent intent = new Intent();
        intent.setAction("com.weltatia.mywheel.FIRMWARE_UPDATE_PUSH");
        intent.putExtra("KEY_PUSH_DATA", notification);
        mContext.sendOrderedBroadcast(intent, null);
    }

    /**
     * May start a rate-limited API check, but the answer comes from the current list, since the
     * API reply arrives later.
     */
    public boolean hasPendingFirmwareUpdate() {
        shouldCheckAPIFirmwareVersion();
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (build.getBuildType().equals(FirmwareBuild.BuildType.BAUER) && !build.getSoftwareState().equals(FirmwareBuild.SoftwareState.UP_TO_DATE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike hasPendingFirmwareUpdate, this does not trigger an API check.
     */
    public boolean hasPendingBLEScriptUpdate() {
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (build.getBuildType().equals(FirmwareBuild.BuildType.BLE) && !build.getSoftwareState().equals(FirmwareBuild.SoftwareState.UP_TO_DATE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * IDLE is set first, so later callbacks and the restart flag see no update in progress. Both
     * timers are cancelled, and both versions are cleared and read again from the wheel.
     */
    void resetStateAndBroadcastFailure() {
        setUpdaterState(UpdaterState.IDLE);
        mHandler.removeCallbacks(mTimeout);
        if (mNextBlockTimer != null) {
            mNextBlockTimer.cancel();
        }
        sendFirmwareNotificationBroadcast(FIRMWARE_UPDATE_FAILED_NOTIFICATION);
        releaseWakeLock();
        mBus.post(new FirmwareUpdateFailedEvent());
        mCurrentFirmwareVersion = null;
        mBleScriptVersion = null;
        resetUpdater();
        mSpDeviceCommunicationManager.requestRead(DEVICE_INFORMATION_SERVICE, DEVICE_INFORMATION_CHAR_FIRMWARE_REVISION,null);
        mSpDeviceCommunicationManager.requestRead(DEVICE_INFORMATION_SERVICE, DEVICE_INFORMATION_CHAR_SOFTWARE_REVISION,null);
    }

    /**
     * Bus message with no payload, posted on every failure.
     */
    public static class FirmwareUpdateFailedEvent {
        FirmwareUpdateFailedEvent() {
            // no initialization needed; exists as a message
        }
    }

    /**
     * Carries the firmware version the wheel reported when the update finished.
     */
    public static class FirmwareUpdateCompleteEvent {
        private final String mVersion;

        FirmwareUpdateCompleteEvent(String version) {
            mVersion = version;
        }

        public String getVersion() {
            return mVersion;
        }
    }

    /**
     * Runs only during an update and once a firmware version is known. It clears the badge and the
     * updating wheel, goes IDLE, then posts the name request before the completion event.
     */
    void notifyUserOfCompleteUpdate() {
        if (!isUpdateInProgress() || mCurrentFirmwareVersion == null || "".equals(mCurrentFirmwareVersion)) {
            return;
        }
        mBadgeManager.setWheelUpdateStatus(false);
        resetUpdatingWheel();
        setUpdaterState(UpdaterState.IDLE);
        mSharedPrefUtils.removeLatestFirmwareFilename(mBauerSerial);
        sendFirmwareNotificationBroadcast(FIRMWARE_UPDATE_COMPLETE_NOTIFICATION);
        releaseWakeLock();
        mBus.post(new SetWheelNameRequestEvent(mWheelName));
        mBus.post(new FirmwareUpdateCompleteEvent(mCurrentFirmwareVersion));

    }

    /**
     * BLE_ERASE and the restart flag excuse the disconnect while the module erases. The build is
     * marked UPDATING, and after 12 seconds streaming starts from a one-shot timer.
     */
    void updateBLE() {
        setUpdaterState(UpdaterState.BLE_ERASE);
        setRestartRequested(true);
        FirmwareBuild bleScriptBuild = getBLEScriptBuild();
        if(bleScriptBuild != null) {
            bleScriptBuild.setSoftwareState(FirmwareBuild.SoftwareState.UPDATING);
            saveBuildToSharedPrefs(bleScriptBuild);
        }
        byte[] controlCommand = {00};
        mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BLE_SERVICE_OTA, CONTROL_UUID, controlCommand, null);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                beginUpdatingBLE();
        }
        }, BEGIN_UPDATING_BLE_TIMEOUT);
    }

    /**
     * Runs only if nothing moved the state off BLE_ERASE during the wait. Clearing the restart
     * flag means a disconnect while streaming fails the update.
     */
    void beginUpdatingBLE() {
        if (mUpdaterState.equals(UpdaterState.BLE_ERASE)) {
        setRestartRequested(false);
        setUpdaterState(UpdaterState.BLE_UPDATING);
        sendNextBleBlock(new IntContainer(0));
        }
    }

    /**
     * The IntContainer is shared by the chained timer tasks, so each task advances the same
     * offset. A 12,000-byte script gives 750 chunks at 50 ms each, at least 37.5 seconds.
     */
    void sendNextBleBlock(final IntContainer index) {
        if (!mSpDeviceConnectionManager.isEnabled()) {
            mSpDeviceConnectionManager.broadcastDisconnect();
            return;
        }
        // Leaving BLE_UPDATING, for example through a failure, ends the chain because no further
        // task is scheduled.
        if (mUpdaterState.equals(UpdaterState.BLE_UPDATING)) {
            if (index.getNum() >= mBluetoothScriptFile.length) {
                sendBleResetCommand();
            } else {
                broadcastSoftwareUpdateWriteProgress();
                byte[] nextChunk = Arrays.copyOfRange(mBluetoothScriptFile, index.getNum(), index.getNum() + BLE_BYTES_PER_BLOCK);
                mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BLE_SERVICE_OTA, DATA_UUID, nextChunk, null);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // Each one-shot Timer is cancelled inside its own task so its thread ends.
                        timer.cancel();
                        index.setNum(index.getNum() + BLE_BYTES_PER_BLOCK);
                        sendNextBleBlock(index);
                    }
                }, BLE_BLOCK_RATE);
            }
        }

    }

    /**
     * mSentBlocks counts firmware and BLE sends together against the combined total; the
     * FIRMWARE_SEND_BLOCK state is broadcast for both kinds.
     */
    void broadcastSoftwareUpdateWriteProgress() {
        mSentBlocks++;
        mTimeCalculator.broadcastFirmwareWriteProgress(mSentBlocks, mNumberOfBLEBlocks + mNumberOfFirmwareBlocks);
        mTimeCalculator.broadcastFirmwareUpdateState(UpdaterState.FIRMWARE_SEND_BLOCK);
    }

    /**
     * The restart flag excuses the disconnect the reset causes; onBLEScriptVersionRead in
     * BLE_RESET checks the outcome.
     */
    void sendBleResetCommand() {
        setUpdaterState(UpdaterState.BLE_RESET);
        setRestartRequested(true);
        byte[] controlCommand = {03};
        mSpDeviceCommunicationManager.requestWrite(CPHWHEEL_BLE_SERVICE_OTA, CONTROL_UUID, controlCommand, null);
    }

    public String getNewVersion() {
        return mNewVersion;
    }

    public String getNewNotes() {
        return mNewNotes;
    }

    /**
     * Every state except IDLE counts as in progress.
     */
    public boolean isUpdateInProgress() {
        return !mUpdaterState.equals(UpdaterState.IDLE);
    }

    /**
     * Read by the disconnect handler, which clears it after each disconnect.
     */
    void setRestartRequested(boolean requested) {
        mRestartRequested = requested;
    }

    /**
     * Carries the wheel name saved during the last API check, posted when an update completes.
     */
    public static class SetWheelNameRequestEvent {

        private String mWheelName;

        SetWheelNameRequestEvent(String wheelName) {
            this.mWheelName = wheelName;
        }

        public String getWheelName() {
            return mWheelName;
        }
    }

    /**
     * Returns the first BLE build in the list, or null when there is none.
     */
    FirmwareBuild getBLEScriptBuild() {
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (build.getBuildType().equals(FirmwareBuild.BuildType.BLE)) {
                return build;
            }
        }
        return null;
    }

    /**
     * Returns the first BAUER build in the list, or null when there is none.
     */
    FirmwareBuild getBauerFirmwareBuild() {
        for (FirmwareBuild build : mFirmwareBuilds) {
            if (build.getBuildType().equals(FirmwareBuild.BuildType.BAUER)) {
                return build;
            }
        }
        return null;
    }

   void setBauerSerial(String serial) {
        mBauerSerial = serial;
    }

    /**
     * INITIATED means ready to pick the next build; the FIRMWARE_ and BLE_ states gate which
     * responses and timers act.
     */
    public enum UpdaterState {
        IDLE, INITIATED, FIRMWARE_ERASE, FIRMWARE_SEND_BLOCK, FIRMWARE_VALIDATE_CHECKSUM,
        FIRMWARE_RESTART_INTO_BOOTLOADER, FIRMWARE_RESTART_INTO_APP, BLE_ERASE, BLE_UPDATING, BLE_RESET, BLE_DISCONNECTED
    }

    void setUpdaterState(UpdaterState state) {
        mUpdaterState = state;
    }

   /**
    * Records the connected wheel in AutoConnector; nothing is recorded when no wheel is connected.
    */
   void setUpdatingWheel() {
        AutoConnector.SavedWheel wheelModel = mAutoConnector.getConnectedWheel();
        if (wheelModel != null) {
            mAutoConnector.setUpdatingWheel(wheelModel);
        }
    }

    void resetUpdatingWheel() {
        mAutoConnector.setUpdatingWheel(null);
    }

    /**
     * Text before the first '+', so "3.0.7+112" gives "3.0.7". A string without '+' comes back
     * whole, and null gives "".
     */
    private String parseBLEBuildNumber(String bleVersionString) {
        return bleVersionString != null ? bleVersionString.split("\\+")[0] : "";
    }

    /**
     * Field initializers, including new Handler(), run before this body, and a no-argument Handler
     * needs a Looper on the constructing thread. Bus registration comes last.
     */
    public FirmwareUpdater(SpDeviceCommunicationManager spDeviceCommunicationManager, SpDeviceConnectionManager spDeviceConnectionManager,
                           AutoConnector autoConnector, IAndroidApiClient apiClient,
                           WheelManager wheelManager, Bus bus, Context context, SharedPrefUtils sharedPrefUtils, BadgeManager badgeManager) {
        mWheelManager = wheelManager;
        mBus = bus;
        mApiClient = apiClient;
        mContext = context;
        mTimeCalculator = new FirmwareUpdateTimeCalculator(mBus);
        mAutoConnector = autoConnector;
        mSpDeviceCommunicationManager = spDeviceCommunicationManager;
        mSpDeviceConnectionManager = spDeviceConnectionManager;
        mSharedPrefUtils = sharedPrefUtils;
        mBadgeManager = badgeManager;
        mBus.register(this);
    }

    /**
     * Blocks sent for progress reporting; only resetUpdater sets it back to zero.
     */
    int mSentBlocks = 0;
    boolean mHasWheelState = false;
    boolean mRestartRequested = false;
    /**
     * Set once and not cleared in this class.
     */
    boolean mHasSentFirmwareAvailableNotification = false;
    boolean mIsInBootloader = false;
    public String mNewVersion;
    public String mNewNotes;
    String mWheelName;
    WheelManager mWheelManager;
    Bus mBus;
    protected IAndroidApiClient mApiClient;
    Context mContext;
    FirmwareUpdateTimeCalculator mTimeCalculator;
    AutoConnector mAutoConnector;
    WheelAuthManager mWheelAuthManager;
    SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    SpDeviceConnectionManager mSpDeviceConnectionManager;
    SharedPrefUtils mSharedPrefUtils;
    BadgeManager mBadgeManager;
    Handler mHandler = new Handler();
    /**
     * Shared by the bootloader writes; any failed write fails the whole update.
     */
    ILeRequestResultHandler mILeRequestResultHandler = new ILeRequestResultHandler() {
        @Override
        public void handleResult(boolean requestSucceeded) {
            if (!requestSucceeded) {
                resetStateAndBroadcastFailure();
            }
        }
    };
    Timer mNextBlockTimer;
    WheelAccessLevel mWheelAccessLevel = WheelAccessLevel.UNAUTHORIZED;
    UpdaterState mUpdaterState = UpdaterState.IDLE;
    /**
     * Mirrors the builds stored under mBauerSerial after each save.
     */
    List<FirmwareBuild> mFirmwareBuilds = new ArrayList<>();
    String mCurrentFirmwareVersion = null;
    String mBauerHardwareVersion = null;
    String mBootloaderFirmwareVersion = null;
    String mBleScriptVersion = null;
    String mBmsSoftwareVersion = null;
    String mBauerSerial = null;
    /**
     * Null until parseBLEScriptFileAndBeginUpdate reads a file.
     */
    byte[] mBluetoothScriptFile;

    /**
     * Holds the erase command's first byte during erase, then the current 64-byte block.
     */
    byte[] mValidationBytes = null;
    byte[] mFirmwareFile = new byte[]{};
    /**
     * The first 10 bytes of the firmware file once it has been read.
     */
    byte[] mFirmwareEraseCommand = new byte[1];
    /**
     * Byte offset of the next firmware block within mFirmwareFile.
     */
    int mCurrentIndex = 0;
    int mNumberOfResendAttempts = 0;
    private int mNumberOfMissedAcks = 0;
    int mNumberOfBLEBlocks = 0;
    int mNumberOfFirmwareBlocks = 0;

    public boolean isInBootloader() {
        return mIsInBootloader;
    }

    /**
     * Non-static inner class posted once by handleUpdateAvailable.
     */
    public class FirmwareUpdateRequestEvent {
        FirmwareUpdateRequestEvent() {
            // no initialization needed; exists as a message
        }
    }

    /**
     * Sets progress back to 0 of the current total, leaving the block totals unchanged, and goes
     * IDLE.
     */
    public void resetUpdater() {
        mSentBlocks = 0;
        mTimeCalculator.broadcastFirmwareWriteProgress(mSentBlocks, mNumberOfBLEBlocks + mNumberOfFirmwareBlocks);
        setUpdaterState(UpdaterState.IDLE);

    }
}
