package com.weltatia.mywheel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.util.ReflectionHelpers;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The device's part for ordered broadcasts: a device hands a receiver each ordered broadcast with
 * its own result, one after the other. Robolectric gives the receiver the result when the
 * broadcast is sent, so a second one sent before the first is delivered takes its place and the
 * first delivery finishes the second's result. This shadow keeps the results of ordered
 * broadcasts in the order they were sent and gives each delivery its own.
 */
@Implements(BroadcastReceiver.class)
public class ShadowBroadcastDelivery extends ShadowBroadcastReceiver {

    @RealObject
    private BroadcastReceiver mReceiver;
    private final Queue<BroadcastReceiver.PendingResult> mOrdered = new ConcurrentLinkedQueue<>();
    /** A plain broadcast's result was just given; its delivery follows at once. */
    private boolean mPlainGiven;

    @Implementation
    protected void setPendingResult(BroadcastReceiver.PendingResult result) {
        if (result != null && (boolean) ReflectionHelpers.getField(result, "mOrderedHint")) {
            mOrdered.add(result);
        } else {
            ReflectionHelpers.setField(mReceiver, "mPendingResult", result);
            mPlainGiven = result != null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        if (!mPlainGiven) {
            ReflectionHelpers.setField(mReceiver, "mPendingResult", mOrdered.poll());
        }
        mPlainGiven = false;
        super.onReceive(context, intent, abort);
    }
}
