package ru.peldatro.meanwhileinrussia.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Collections;

import ru.peldatro.meanwhileinrussia.AppTest;
import ru.peldatro.meanwhileinrussia.R;
import ru.peldatro.meanwhileinrussia.models.user.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhoneLoginActivityTest extends AppTest {

    private StartActivity mStart;
    private Intent mOpened;
    private PhoneLoginActivity mPhone;

    /**
     * Opens the phone screen from the login page; returns its number field.
     */
    private EditText openPhoneScreen() {
        mStart = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = (ViewPager) mStart.findViewById(R.id.start_activity_viewpager);
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        ((Fragment) pager.getAdapter().instantiateItem(pager, 3)).getView()
                .findViewById(R.id.login_fragment_phone_view).performClick();
        mOpened = shadowOf(mStart).getNextStartedActivityForResult().intent;
        mPhone = Robolectric.buildActivity(PhoneLoginActivity.class, mOpened).setup().get();
        return (EditText) mPhone.findViewById(R.id.activity_phone_login_edit_text);
    }

    /** Taps the field (the first tap puts in the mask "+7 (---) --- -- --") and types the keys at the cursor. */
    private static void type(EditText field, String keys) {
        field.performClick();
        for (char key : keys.toCharArray()) {
            field.getText().insert(field.getSelectionStart(), String.valueOf(key));
        }
    }

    private void send() {
        shadowOf(mPhone).clickMenuItem(R.id.menu_phone_login_send);
    }

    /** Waits, letting the bars' animations run, until the snackbar shows the text. */
    private void waitForSnackbar(int text) throws Exception {
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            TextView bar = (TextView) mPhone.findViewById(R.id.snackbar_text);
            return bar != null && bar.getText().toString().equals(mPhone.getString(text));
        });
    }

    /** An SMS-DELIVER PDU of the text in the GSM 7-bit alphabet (which matches ASCII for it). */
    private static byte[] pdu(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] head = {0, 4, 5, (byte) 0x91, 0x21, 0x43, (byte) 0xF5, 0, 0, 0x52, 0x21, 0x10, 0x21, 0x43, 0, 0};
        pdu.write(head, 0, head.length);
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            septets |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>>= 8) {
                pdu.write(septets);
            }
        }
        if (bits > 0) {
            pdu.write(septets);
        }
        return pdu.toByteArray();
    }

    @Test
    public void newNumberSignsInWithTheCodeFromTheSms() throws Exception {
        EditText number = openPhoneScreen();
        type(number, "9123456789");
        assertEquals("+7 (912) 345 67 89", number.getText().toString());
        send();
        waitUntil(() -> mPhone.findViewById(R.id.activity_phone_login_code_edit_text).isShown());
        // Sent again before a code is typed: the number goes again, for a new code.
        send();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());

        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][]{pdu(server.lastSms("79123456789"))}));
        waitUntil(mPhone::isFinishing);
        // The screen's progress shows once per request: the number twice, the code once.
        assertEquals(3, Collections.frequency(ShadowDialog.getShownDialogs(), progress));
        assertEquals(TabActivity.class.getName(), shadowOf(mPhone).getNextStartedActivity().getComponent().getClassName());
        UserProfile profile = UserProfile.getInstance();
        assertEquals(profile.getID(), signUp("Meanwhile=" + profile.getAccessToken()).get("id").getAsString());

        // The start screen gets the phone screen's result and stays on the login page.
        shadowOf(mStart).receiveResult(mOpened, shadowOf(mPhone).getResultCode(), null);
        assertEquals(3, ((ViewPager) mStart.findViewById(R.id.start_activity_viewpager)).getCurrentItem());

        StartActivity next = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(TabActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badNumberRefusedNumberAndWrongCodeSignNobodyIn() throws Exception {
        EditText number = openPhoneScreen();
        send();
        assertEquals(mPhone.getString(R.string.number_error), String.valueOf(number.getError()));

        type(number, "912");
        send();
        waitForSnackbar(R.string.send_phone_number_error);

        type(number, "3456789");
        send();
        waitForSnackbar(R.string.send_phone_number_success);
        String code = server.lastSms("79123456789").replaceAll("\\D", "");
        ((EditText) mPhone.findViewById(R.id.activity_phone_login_code_edit_text))
                .setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        send();
        waitForSnackbar(R.string.send_code_error);
        assertFalse(mPhone.isFinishing());
        assertFalse(UserProfile.getInstance().isAuthorized());
    }
}
