// Stand-in for Firebase Cloud Messaging's service base class (not served by Maven Central). Nothing
// delivers messages on this machine: a run starts the service with a MESSAGING_EVENT intent (as the
// system would) or hands a RemoteMessage to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    /**
     * A message delivered the way the system starts the service (action
     * com.google.firebase.MESSAGING_EVENT, the FCM bundle as extras) is handed to onMessageReceived.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())
                && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
