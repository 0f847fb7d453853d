/*
 * Stand-in for the GCM client library's registrar. No GCM server is reachable here: registering
 * makes a registration id on this device and hands it to the app's GCMIntentService as GCM would,
 * as a REGISTRATION broadcast to the app's GCM receiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
  private static SharedPreferences preferences(Context context) {
    return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
  }

  /** Returns "" until the app's service has been handed a registration id. */
  public static String getRegistrationId(Context context) {
    return preferences(context).getString("regId", "");
  }

  static void setRegistrationId(Context context, String registrationId) {
    preferences(context).edit().putString("regId", registrationId).commit();
  }

  public static void register(Context context, String... senderIds) {
    Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
    intent.setPackage(context.getPackageName());
    intent.putExtra("registration_id", senderIds[0] + ":" + UUID.randomUUID());
    context.sendBroadcast(intent);
  }
}
