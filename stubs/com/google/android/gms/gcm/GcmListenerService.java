// Stand-in for Google Play services' GcmListenerService: the real client library runs only
// against Google Play services on a device. A message is delivered as an intent to this service:
// its extras are the message data and the extra "from" names the sender.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /**
     * Every intent is passed on as a message, whatever its action, while the GCM service handles
     * only its own message intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onMessageReceived(intent.getStringExtra("from"), intent.getExtras());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
