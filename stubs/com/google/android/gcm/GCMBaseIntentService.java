/*
 * Stand-in for the GCM client library's service base: it hands the intents that GCM delivers to the
 * app's callbacks, a registration to onRegistered (keeping its id) and a message to onMessage.
 */
package com.google.android.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class GCMBaseIntentService extends Service {
  static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onMessage(Context context, Intent intent);

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    if (REGISTRATION.equals(intent.getAction())) {
      String registrationId = intent.getStringExtra("registration_id");
      GCMRegistrar.setRegistrationId(this, registrationId);
      onRegistered(this, registrationId);
    } else if (RECEIVE.equals(intent.getAction())) {
      onMessage(this, intent);
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
