/*
 * Turns firmware write progress into a percentage, elapsed time and estimated remaining time, and
 * posts these with updater state changes on the bus. onUploadStart must run before progress is
 * reported; otherwise mStartTime is 0 and the elapsed time is the full epoch time in milliseconds.
 */
package com.weltatia.mywheel.service.bluetooth;

import com.squareup.otto.Bus;

public class FirmwareUpdateTimeCalculator {


        private final Bus mBus;
        private long mStartTime;

        public FirmwareUpdateTimeCalculator(Bus bus) {
            mBus = bus;
        }

        public void onUploadStart() {
            mStartTime = System.currentTimeMillis();
        }

        /**
         * Estimates the remaining time from the average time per 64-byte block so far, using
         * integer division throughout. For example, 6400 of 64000 bytes after 10000 ms gives 100
         * blocks written, 900 remaining and 100 ms per block, so the event reports 10%, 90000 ms
         * remaining and 10000 ms elapsed.
         */
        public void broadcastFirmwareWriteProgress(final int bytesWritten, final int firmwareLength) {

            final long currentTime = System.currentTimeMillis();
            final long timeElapsed = currentTime - mStartTime;

            // progress is counted in blocks of 64 bytes
            final int blocksWritten = bytesWritten / 64;
            final int blocksRemaining = (firmwareLength - bytesWritten) / 64;
            final long millisPerBlock;
            final int percentDone;

            // Below 64 bytes written, the event reports 0% and 0 ms remaining rather than an
            // estimate.
            if (blocksWritten != 0) { //don't divide by zero
                millisPerBlock = timeElapsed / blocksWritten;
                percentDone = (bytesWritten * 100) / firmwareLength;
            } else {
                millisPerBlock = 0;
                percentDone = 0;
            }

            final long millisRemaining = millisPerBlock * blocksRemaining;

            mBus.post(new FirmwareWriteProgressEvent((int) percentDone, millisRemaining, timeElapsed));
        }

        /**
         * Passes the updater state through unchanged as a bus event.
         */
        public void broadcastFirmwareUpdateState(FirmwareUpdater.UpdaterState state) {
            mBus.post(new FirmwareUpdateStatusEvent(state));
        }


    public static class FirmwareUpdateStatusEvent {
        private final FirmwareUpdater.UpdaterState mState;

        public FirmwareUpdateStatusEvent(FirmwareUpdater.UpdaterState state) {
            mState = state;
        }

        public FirmwareUpdater.UpdaterState getState() {
            return mState;
        }
    }

    public static class FirmwareWriteProgressEvent {
        private final int mPercentComplete;
        private final long mTimeRemainingInMs;
        private final long mTimeElapsedInMs;

        public FirmwareWriteProgressEvent(int percentComplete,
                                          long timeRemainingInMs, long timeElapsedInMs) {
            mPercentComplete = percentComplete;
            mTimeRemainingInMs = timeRemainingInMs;
            mTimeElapsedInMs = timeElapsedInMs;
        }

        public int getPercentComplete() {
            return mPercentComplete;
        }

        public long getTimeRemainingInMs() {
            return mTimeRemainingInMs;
        }

        public long getTimeElapsedInMs() {
            return mTimeElapsedInMs;
        }
    }

}
