/*
 * Robolectric shadow for GoogleApiAvailability: in a test whose Config names it, both overloads of
 * isGooglePlayServicesAvailable answer ConnectionResult.SUCCESS whatever the context or minimum
 * version, so code that checks for Play services goes on as if they were present.
 */
package ng.gov.von;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The host's part: the test device has Google Play services. */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
