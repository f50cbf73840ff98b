/*
 * Forwards messages to a Handler.Callback held only weakly, so the handler does not keep the
 * callback alive.
 */
package com.peldaro.adapter;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class SafeHandler extends  Handler {

    private WeakReference<Callback> mRef;

    public SafeHandler( Callback ref) {
        this.mRef = new WeakReference<>(ref);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback ref = mRef.get();
        // Once the callback has been collected, incoming messages are silently dropped.
        if (ref != null) {
            ref.handleMessage(msg);
        }
    }
}
