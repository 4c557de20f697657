/*
 * Forwards each incoming SMS, as the sender and its full text, to a single static listener.
 * bindListener replaces any earlier listener and unBindListener clears it. A message that arrives
 * while no listener is bound is dropped.
 */
package com.talrafen.varasservice.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands each incoming SMS to the one bound listener, if any.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static, so the receiver instance the system creates sees a listener bound from elsewhere. It
     * is held until unBindListener is called.
     */
    private static SmsListener mListener;

    /**
     * A long SMS arrives in parts; they are joined into one text.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Parses the message parts from the broadcast intent.
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (mListener == null || messages == null || messages.length == 0)
            return;
        StringBuilder messageText = new StringBuilder();
        for (SmsMessage message : messages) {
            messageText.append(message.getMessageBody());
        }
        // The sender is taken from the first part, because all parts of one long SMS share the
        // same originating address.
        mListener.messageReceived(messages[0].getDisplayOriginatingAddress(), messageText.toString());
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

    public static void unBindListener() {
        mListener = null;
    }

    public interface SmsListener {
        void messageReceived(String sender, String messageText);
    }
}
