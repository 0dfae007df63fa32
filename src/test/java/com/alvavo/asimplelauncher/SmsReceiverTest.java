/*
 * Checks the SMS receiver in two ways: as a broadcast that logs only senders in the trusted number
 * list, and called directly with a listener that receives the joined message text. Both build the
 * standard SMS_RECEIVED intent from raw PDUs.
 */
package com.alvavo.asimplelauncher;

import static com.alvavo.asimplelauncher.Launcher.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    /** An SMS-DELIVER PDU from +15551234567 saying "hi", or from +15557654321 with other. */
    private static byte[] pdu(boolean other) {
        String hex = "0004" + "0B91" + (other ? "5155675634F1" : "5155214365F7") + "0000"
                + "62211291000000" + "02E834";
        // Every two hex digits become one byte, parsed in base 16 and then narrowed, so values
        // above 7F become negative bytes.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }

    private static Intent sms(byte[]... pdus) {
        // The PDUs go under the "pdus" extra as an Object array of byte arrays.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", (Object[]) pdus);
    }

    private static boolean loggedAsTrusted(String address) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SmsReceiver.TAG)) {
            // Matches the receiver's log line exactly, so any change to its wording breaks this
            // check.
            if (item.msg.equals("onReceive(), address: " + address)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void incomingSmsFromATrustedNumberIsLogged() {
        // The trusted numbers are stored as one comma-separated string with spaces after the
        // commas.
        prefs().edit().putString("phone_entries", "+15550000000, +15551234567").commit();
        shadowOf(app()).grantPermissions("android.permission.BROADCAST_SMS");

        // One broadcast carries PDUs from two senders, and only the listed one should be logged.
        app().sendBroadcast(sms(pdu(false), pdu(true)));
        idle(0);

        assertTrue(loggedAsTrusted("+15551234567"));
        assertFalse(loggedAsTrusted("+15557654321"));
    }

    /** A screen that listens for messages, as the receiver's caller would be. */
    static class Listening extends ContextWrapper implements SmsReceiver.OnSmsReceivedListener {
        final List<String> heard = new ArrayList<>();

        Listening() {
            super(app());
        }

        @Override
        public void onSmsReceived(String destination, String msg) {
            heard.add(destination + ": " + msg);
        }
    }

    @Test
    public void setListenerGetsTheWholeMessageOnce() {
        Listening screen = new Listening();
        SmsReceiver receiver = new SmsReceiver();
        receiver.setOnSmsReceivedListener(screen);

        // Two PDUs from one sender are joined into one message and reported to the listener in a
        // single call.
        receiver.onReceive(screen, sms(pdu(false), pdu(false)));

        assertEquals(List.of("+15551234567: hihi"), screen.heard);
    }
}
