/*
 * Downloads fault logs from the wheel in chunks through two device registers and posts each
 * finished log as a Base64 string on the bus. Once the data service is found and the access level
 * is not UNAUTHORIZED, it reads the available-logs register, and handleAvailableLogs picks one
 * flagged log index from the returned bitmask. handleLogData then appends each chunk, learns the
 * total size from the first chunk and keeps requesting the next offset until that size is reached.
 * After a log is uploaded, its index is written back to the available-logs register and the check
 * repeats. A handler timer re-sends a chunk request when no data arrives, and a disconnect clears
 * all download state.
 */
package com.weltatia.mywheel.service.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.util.Base64;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.weltatia.mywheel.service.SpLog;
import com.weltatia.mywheel.service.bluetooth.models.WheelAccessLevel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class DetailedEventLogCollector {

    private static final String LOG_TAG = DetailedEventLogCollector.class.getSimpleName();

    public static final byte LOG_DATA_REGISTER = (byte) 0xCE; // "log data" register
    public static final byte AVAILABLE_LOGS_REGISTER = (byte) 0xCF; // "available logs" register
    /**
     * Only bit positions 0 to 30 of the available-logs bitmask are scanned.
     */
    public static final int NUM_FAULT_FLAGS = 31;
    /**
     * Delay in milliseconds before an unanswered chunk request is sent again.
     */
    public static final int RETRY_TIME = 5000;
    /**
     * Because the retry check is MAX_RETRY_TIMES >= mRetryCount, the count runs 0→1, 1→2, 2→3 and
     * 3→4, giving four re-sends before the timer stops acting.
     */
    public static final int MAX_RETRY_TIMES = 3;
    /**
     * Upper bound for the size read from the first chunk, so a larger reported size still ends the
     * download at this many bytes.
     */
    public static final int MAX_LOG_SIZE = 32768;

    private final Bus mBus;
    private final Handler mHandler;
    private final SpDeviceCommunicationManager mSpDeviceCommunicationManager;
    /**
     * Bytes of the log being downloaded; cleared only when handleAvailableLogs starts a new index,
     * not by resetDownloadState.
     */
    private final ArrayList<Byte> mLogArray = new ArrayList<Byte>();

    private WheelAccessLevel mCurrentAccessLevel = WheelAccessLevel.UNAUTHORIZED;
    private boolean mDidFindDataService = false;
    /**
     * Bit position chosen from the bitmask, sent as the index field of each chunk request and kept
     * until the upload writes it back.
     */
    private Short mCurrentIndex = 0;
    /**
     * Chunk counter: 0 marks the first chunk, which carries the size field, and each received
     * chunk advances it by one.
     */
    private Short mCurrentOffest = 0;
    /**
     * Null until the first chunk has been parsed, which keeps the completion check in
     * handleLogData from firing early.
     */
    private Integer mSize = null;
    private int mBytesRead = 0;
    private int mRetryCount = 0;
    /**
     * Set before the available-logs read so that later triggers do nothing until
     * resetDownloadState clears it.
     */
    private boolean mHasCollectedLogs = false;


    private final Runnable mRetryDownload = new Runnable() {

        @Override
        public void run() {
            // Once the limit is passed, the runnable does nothing, and the download stays stalled
            // until new data or a reset.
            if (MAX_RETRY_TIMES >= mRetryCount) {
                mRetryCount++;
                downloadLogAtCurrentIndexAndOffest();
            }
        }
    };


    /**
     * new Handler() binds to the calling thread's Looper, so the retry timer runs on the thread
     * that built this collector.
     */
    public DetailedEventLogCollector(SpDeviceCommunicationManager spDeviceCommunicationManager, Bus bus) {
        mBus = bus;
        mSpDeviceCommunicationManager = spDeviceCommunicationManager;
        mHandler = new Handler();

        mBus.register(this);
    }

    /**
     * Synchronized with checkForUnreadLogs; each access-level event may start collection if the
     * data service is already known.
     */
    @Subscribe
    public synchronized void onAccessLevelRead(WheelAuthManager.AccessLevelEvent event) {
        mCurrentAccessLevel = event.getAccessLevel();

        checkForUnreadLogs();
    }

    @Subscribe
    public void onWheelConnectionStateEvent(SpDeviceConnectionManager.WheelUiConnectionStateEvent stateEvent) {
        switch (stateEvent.getState()) {
            case DISCONNECTED:
                // Both gates of checkForUnreadLogs are closed, so the next connection must find
                // the service and read the access level again.
                mCurrentAccessLevel = WheelAccessLevel.UNAUTHORIZED;
                mDidFindDataService = false;
                resetDownloadState();
                break;
            default:
                //don't care about others
        }
    }

    /**
     * Cancels any pending retry before zeroing the counters, so a stale timer cannot re-request a
     * chunk for a log that was already dropped.
     */
    public void resetDownloadState() {
        mHandler.removeCallbacks(mRetryDownload);
        mHasCollectedLogs = false;
        mCurrentIndex = 0;
        mCurrentOffest = 0;
        mRetryCount = 0;
        mBytesRead = 0;
        mSize = null;
    }


    /**
     * Either this call or an access-level event can arrive first; both run the same check, which
     * starts only when both conditions hold.
     */
    public void onDataServiceFound() {
        mDidFindDataService = true;
        checkForUnreadLogs();
    }

    private synchronized void checkForUnreadLogs() {
        if (mDidFindDataService && WheelAccessLevel.UNAUTHORIZED != mCurrentAccessLevel && !mHasCollectedLogs) {
            //collect all unread logs.
            mHasCollectedLogs = true;
            mSpDeviceCommunicationManager.requestSubscribe(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                    SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_AVAILABLE_LOGS, null);
            mSpDeviceCommunicationManager.getRegister(AVAILABLE_LOGS_REGISTER, new byte[] {});
        }
    }


    /**
     * Builds a 5-byte little-endian request: a leading byte 4, then a 16-bit offset equal to the
     * chunk counter times 20, then the 16-bit log index. For example, index 2 with counter 3 gives
     * 04 3C 00 02 00.
     */
    private void downloadLogAtCurrentIndexAndOffest() {
        ByteBuffer buffer = ByteBuffer.allocate(5);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 4).putShort((short) (mCurrentOffest * 20)).putShort(mCurrentIndex);

        mSpDeviceCommunicationManager.getRegister(LOG_DATA_REGISTER, buffer.array());

        // Every chunk request, including the first at chunk 0, gets a retry timer.
        mHandler.postDelayed(mRetryDownload, RETRY_TIME);
    }



    public void handleAvailableLogs(byte[] data) {
        // The log download switches subscriptions from the available-logs characteristic to the
        // log-data characteristic before the first chunk is requested.
        mSpDeviceCommunicationManager.requestUnsubscribe(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_AVAILABLE_LOGS, null);

        mSpDeviceCommunicationManager.requestSubscribe(SpDeviceManagerProvider.CPHWHEEL_DATA_SERVICE,
                SpDeviceManagerProvider.CPHWHEEL_DATA_CHAR_LOG_DATA, null);

        // The bitmask is read as an unsigned 32-bit value at byte 0 of the reply.
        Integer allLogs = ByteUtils.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0, data);

        // When the value is null or no scanned flag matches, nothing is requested, and
        // mHasCollectedLogs stays true until a reset.
        if (null != allLogs) {
            for (short i = 0; i < NUM_FAULT_FLAGS; i++) {
                // Takes the first i, scanning upward from 0, whose ByteUtils.getMask(i) bits are
                // all present; only that one log is fetched per pass.
                if ((allLogs & ByteUtils.getMask(i)) == ByteUtils.getMask(i)) {
                    mCurrentIndex = i;
                    SpLog.d(LOG_TAG, "found unread log at index: " + i);
                    mLogArray.clear(); //clear the logs for the next file
                    downloadLogAtCurrentIndexAndOffest();
                    return;
                }
            }
        }
    }

    /**
     * Any arriving chunk cancels the retry timer and resets the retry count, so retries are
     * counted per chunk rather than per log.
     */
    public void handleLogData(byte[] data) {
        mHandler.removeCallbacks(mRetryDownload);
        mRetryCount = 0;
        for (byte b : data) {
            mLogArray.add(b);
        }



        mBytesRead += data.length;
        // Completion is checked against the running byte count. With a size of 50 and 20-byte
        // chunks, the totals are 20 (size learned, next requested), 40 (next requested) and 60,
        // which is at least 50, so the log is uploaded.
        if (null != mSize && mBytesRead >= mSize) {
            uploadLogFile();
        } else {

            if (0 == mCurrentOffest) {
                // The size is an unsigned 32-bit field at byte offset 4 of the first chunk only.
                Integer size = ByteUtils.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, 4, data);

                if (null == size) {
                    // Returns without a new request while the timer is already cancelled, so this
                    // log is abandoned until the state is reset.
                    SpLog.i(LOG_TAG, "Unable to proceed with detailed log collection, size is null");
                    return;
                }

                if (MAX_LOG_SIZE < size) {
                    mSize = MAX_LOG_SIZE;
                } else {
                    mSize = size;
                }
            }

            //request the next chunk of the log
            mCurrentOffest++;
            downloadLogAtCurrentIndexAndOffest();
        }
    }

    /**
     * Writes the index as a 2-byte little-endian value to the available-logs register.
     */
    private void markIndexAsRead(Short index) {
        final ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(index);

        mSpDeviceCommunicationManager.setRegister(AVAILABLE_LOGS_REGISTER,
                buffer.array());
    }

    /**
     * Unboxes the collected bytes and encodes them with NO_WRAP, so the posted string has no line
     * breaks.
     */
    private void uploadLogFile() {

        byte[] bytes = new byte[mLogArray.size()];

        for (int x = 0; x < mLogArray.size(); x++) {
            bytes[x] = mLogArray.get(x);
        }

        final String value = Base64.encodeToString(bytes, Base64.NO_WRAP);

        mBus.post(new DetailedLogCollectedEvent(value));

        // Captured before the reset because resetDownloadState sets mCurrentIndex back to 0.
        final Short index = mCurrentIndex;

        resetDownloadState();

        markIndexAsRead(index);

        // The reset cleared mHasCollectedLogs, so this re-reads the bitmask and fetches the next
        // flagged log, repeating until none is found.
        checkForUnreadLogs();
    }


    public static class DetailedLogCollectedEvent {
        public final String data;

        public DetailedLogCollectedEvent(final String data) {
            this.data = data;
        }
    }
}
