/*
 * Sets the app-wide notification flag first when a message has neither REMARKS nor QUESTION. It
 * then hands the message's title and message keys, with the intent, to NotificationHelper; a
 * missing key reaches it as null.
 */
package synergy.com.syn.driver.Notification;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import app.common.NotificationHelper;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.DRIVER.Driver_HomePageActivity;

/**
 * Turns each push message into a notification that opens the home page with the message's data
 * as extras: REMARKS and NAME for a customer request, QUESTION, A-D and TRAN for a question.
 */
public class GCMPushReceiverService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		Intent intent = new Intent(this, Driver_HomePageActivity.class);
		// Every key is copied, so the home page receives the same extras whatever the message
		// type.
		intent.putExtras(data);

		// Any other message is a plain notification: flag "1" makes the home page open the
		// notification list.
		if (data.getString("REMARKS") == null && data.getString("QUESTION") == null) {
			ApplicationController.getInstance().setNotificationFlag("1");
		}

		NotificationHelper.showNotification(this, data.getString("title"), data.getString("message"), intent);
	}
}
