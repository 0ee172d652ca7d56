// Stand-in: the push messaging client, present so that PlayServicesChecker finds push messaging
// with Play services. No app code registers for push; pushed messages arrive as the manifest's
// push intent.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
