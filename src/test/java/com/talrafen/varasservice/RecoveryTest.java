/*
 * Walks the password recovery flow from the login screen: each screen is opened with the intent
 * its predecessor started, taken with nextStarted. The code entered is always cut from the last
 * word of the first SMS in the server's outbox. The first test types the code by hand. The second
 * feeds SMS broadcasts built as raw PDUs through receiveSms to check that only the server's
 * message gets filled in.
 */
package com.talrafen.varasservice;

import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.ChangePasswordActivity;
import com.talrafen.varasservice.Activities.ForgetPasswordGetCode;
import com.talrafen.varasservice.Activities.ForgetPasswordSendCode;
import com.talrafen.varasservice.Activities.LoginActivity;
import com.talrafen.varasservice.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecoveryTest extends AppTestBase {

    @Test
    public void typedCodeLeadsToNewPasswordAndLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // resend_button on the login screen starts the first recovery screen.
        login.findViewById(R.id.resend_button).performClick();
        final ForgetPasswordSendCode send = open(ForgetPasswordSendCode.class, nextStarted(login));
        TextView mobile = send.findViewById(R.id.email_phone);
        mobile.setText("09129999999");
        send.findViewById(R.id.next_button).performClick();
        // An unknown number gives the mobile_not_exists toast and leaves the screen open for a
        // second try.
        waitUntil(() -> text(R.string.mobile_not_exists).equals(toast()));
        mobile.setText("09120000001");
        send.findViewById(R.id.next_button).performClick();
        // The screen finishes once a known number is accepted, and the intent it started leads to
        // the code screen.
        waitUntil(send::isFinishing);

        final ForgetPasswordGetCode getCode = open(ForgetPasswordGetCode.class, nextStarted(send));
        // The code is the text after the last space, so a message ending ' 12345' gives 12345.
        String sms = server.getOutbox().get(0);
        ((TextView) getCode.findViewById(R.id.code)).setText(sms.substring(sms.lastIndexOf(' ') + 1));
        getCode.findViewById(R.id.next_button).performClick();
        waitUntil(getCode::isFinishing);
        // A correct code sets the user id already, before the password is changed.
        assertEquals(1, prefs().getUserID());

        final ChangePasswordActivity change = open(ChangePasswordActivity.class, nextStarted(getCode));
        ((TextView) change.findViewById(R.id.newPass)).setText("654321");
        ((TextView) change.findViewById(R.id.confirmPass)).setText("654321");
        change.findViewById(R.id.changePass).performClick();
        waitUntil(change::isFinishing);
        // Changing the password logs the user in, starts MainActivity and stores the new password
        // on the server.
        assertTrue(prefs().getLogedIn());
        assertEquals(MainActivity.class.getName(), nextStarted(change).getComponent().getClassName());
        assertEquals("654321", serverParent(1, "password"));
    }

    /** A wrong code is refused; a resent code arriving by SMS is filled in and submitted, other SMS are ignored. */
    @Test
    public void resentCodeArrivingBySmsIsSubmitted() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordGetCode.class).putExtra("moble", "09120000001");
        final ForgetPasswordGetCode getCode = open(ForgetPasswordGetCode.class, intent);
        TextView code = getCode.findViewById(R.id.code);
        // The refused code stays in the field, which lets the later check show that the unrelated
        // SMS did not replace it.
        code.setText("00000");
        getCode.findViewById(R.id.next_button).performClick();
        waitUntil(() -> text(R.string.code_invalid).equals(toast()));
        getCode.findViewById(R.id.resend_button).performClick();
        waitUntil(() -> text(R.string.code_will_be_sent).equals(toast()));

        // A message whose last word is a five-digit number but not the server's code leaves the
        // field holding 00000.
        receiveSms("سلام 12345");
        assertEquals("00000", code.getText().toString());
        String sms = server.getOutbox().get(0);
        // The server's own message received as an SMS: the screen fills in its code, submits it,
        // finishes and starts ChangePasswordActivity.
        receiveSms(sms);
        waitUntil(getCode::isFinishing);
        assertEquals(sms.substring(sms.lastIndexOf(' ') + 1), code.getText().toString());
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted(getCode).getComponent().getClassName());
        assertEquals(1, prefs().getUserID());
    }

    /** Broadcasts an incoming SMS as the phone does: one 3GPP SMS-DELIVER PDU from 3000, text in UCS-2. */
    private static void receiveSms(String text) {
        // UTF-16BE gives two bytes per character for these texts, so 'سلام 12345', ten characters,
        // makes a 20-byte body. The last header byte keeps only the low 8 bits of the length, so
        // texts must stay under 256 bytes.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC, SMS-DELIVER, sender "3000", protocol 0, UCS-2, time stamp, text length in bytes
        byte[] header = {0x00, 0x04, 0x04, (byte) 0x81, 0x03, 0x00, 0x00, 0x08, 0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00, (byte) body.length};
        pdu.write(header, 0, header.length);
        pdu.write(body, 0, body.length);
        // pdus holds the single PDU and format names 3GPP, the extras that the SMS_RECEIVED
        // broadcast carries.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        // Running the main looper lets the receivers handle the broadcast before the method
        // returns, so the assertions after the call see its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
