/*
 * Handles the system SMS-received broadcast. It decodes the message parts and checks, ignoring
 * case, that the first part starts with the localized code text. It then pulls up to four digits
 * from the rest and rebroadcasts them through LocalBroadcastManager under
 * ACTION_BROADCAST_SMS_CODE with EXTRA_SMS_CODE, so listeners inside the app receive the code.
 */
package ru.peldatro.meanwhileinrussia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;

import ru.peldatro.meanwhileinrussia.R;

/**
 * Receiver for processing incoming sms.
 */
public class SmsReceiver extends BroadcastReceiver {

	public static final String ACTION_BROADCAST_SMS_CODE = "broadcast_sms_code";
	public static final String EXTRA_SMS_CODE = "sms_code";
	private static final String TAG = SmsReceiver.class.getSimpleName();
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(SMS_RECEIVED)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus.length == 0) return;
				SmsMessage[] messages = new SmsMessage[pdus.length];
				StringBuilder smsRaw = new StringBuilder();

				for (int i = 0; i < pdus.length; i++) {
					messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					smsRaw.append(messages[i].getMessageBody());
				}

				// Only the first part is matched, so the prefix and code must sit in the opening
				// segment of a multi-part message.
				String shortMessage = messages[0].getMessageBody();

				if (shortMessage == null) return;

				shortMessage = shortMessage.toLowerCase();
				String text = context.getString(R.string.sms_code_text);
				text = text.toLowerCase();


				if (shortMessage.startsWith(text)) {
					// replace removes every occurrence of the prefix text, not only the leading
					// one.
					shortMessage = shortMessage.replace(text, "");
				} else {
					return;
				}

				int i;
				String number = "";
				// Non-digits are skipped and collection stops once four digits are gathered, e.g.
				// "12-34 5" yields "1234".
				for (i = 0; i < shortMessage.length(); i++) {
					if (number.length() == 4) {
						break;
					}
					char c = shortMessage.charAt(i);
					if ((c >= '0') && (c <= '9')) {
						number += c;
					}
				}
				// A code with fewer than four digits is still sent; finding no digits means no
				// broadcast.
				if (!number.isEmpty()) {
					sendMessage(context, number);
				}
			}
		}
	}

	/**
	 * Send received sms code as a local broadcast.
	 *
	 * @param context context
	 * @param smsCode received sms code
	 */
	private void sendMessage(Context context, String smsCode) {
		Utils.logDebug(TAG, "Received sms code = " + smsCode);

		Intent intent = new Intent(ACTION_BROADCAST_SMS_CODE);
		intent.putExtra(EXTRA_SMS_CODE, smsCode);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
