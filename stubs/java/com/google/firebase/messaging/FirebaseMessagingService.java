// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. No push server can be had:
// a run hands a message in by calling onMessageReceived(new RemoteMessage(from, data)).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
