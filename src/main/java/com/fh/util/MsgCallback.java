package com.fh.util;

import android.os.Message;

/**
 * Channel from a view or dialog to its host: the message's what says what it carries.
 */
public interface MsgCallback {
    void onCallback(Message msg);
}
