/*
 * Forwards each incoming broadcast to VONGCMService in this package by setting the intent's
 * component explicitly. It starts the service through startWakefulService so the device stays
 * awake, then reports RESULT_OK.
 */
package ng.gov.von;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final ComponentName componentName = new ComponentName(context.getPackageName(), VONGCMService.class.getName());
        startWakefulService(context, intent.setComponent(componentName));
        setResultCode(Activity.RESULT_OK);
    }
}
