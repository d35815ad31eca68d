/*
 * Builds an HTTP-style user agent string from the host app's package name and version name, the
 * Android release, a fixed build string and optional caller text. The one-argument build passes
 * null for the caller text. getVersionName asks the PackageManager for the version and falls back
 * to "Unknown". No state is kept between calls.
 */
package tv.velbedex.player.android.internal.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

import javax.annotation.Nullable;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

public final class UserAgentAndroid {

    private static final String OS_NAME = "Android";

    private UserAgentAndroid() {
        // Utility class should not be instantiated
    }

    /**
     * Equivalent to build(context, null), so the trailing detail slot is empty and trim() removes
     * the space left before it.
     */
    public static String build(final Context context) {
        return build(context, null);
    }

    /**
     * <p>
     * Builds application specific user agent string.
     * <p>
     * ${packageName}/${packageVersionName} (Android/${osVersion})
     * VelbedexPlayerSDK/${buildVersion} [${userDefinedAdditionalDetails}]
     *
     */
    public static String build(final Context context, @Nullable final String userDefinedAdditionalDetails) {

        final String packageName = context.getPackageName();
        final String packageVersion = getVersionName(context);
        final String osVersion = Build.VERSION.RELEASE;
        // Fixed build string placed after the SDK token, the same for every call.
        final String buildVersion = "2408c0f97";

        // With null details, nullToEmpty gives "" and the formatted text ends in a space that
        // trim() strips. For example, package a.b, version 1.0 and release 14 give "a.b/1.0
        // (Android/14)" followed by the SDK token, with no trailing blank.
        return String.format(
                Locale.US,
                "%s/%s (%s/%s) VelbedexPlayerSDK/%s %s",
                packageName, packageVersion, OS_NAME, osVersion, buildVersion, Strings.nullToEmpty(userDefinedAdditionalDetails)
        ).trim();
    }

    private static String getVersionName(final Context context) {
        try {
            // versionName may be null for a package that declares none, and firstNonNull
            // substitutes "Unknown" so the string never shows "null". Flag 0 asks for no extra
            // package details.
            return MoreObjects.firstNonNull(context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    0
            ).versionName, "Unknown");
        } catch (final PackageManager.NameNotFoundException e) {
            // If the PackageManager cannot find the package, the version is reported as "Unknown"
            // rather than failing the whole build.
            return "Unknown";
        }
    }

}
