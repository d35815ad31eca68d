/*
 * Holds the application and device details that UmsClient sends with Connect, as an immutable
 * value. create checks the lengths of the key and bundle, replaces missing device fields with
 * placeholder names and fixes the type to viewer. It then hands the values to the private
 * constructor. equals and hashCode cover the same fields, so two configs built from equal inputs
 * compare equal and hash alike.
 */
package tv.velbedex.ums;

import javax.annotation.Nullable;

import com.google.common.base.Strings;
import com.google.common.base.Verify;

public final class UmsConfig {

    public final int appId;
    public final int appVersion;
    /**
     * Always "viewer" for configs made by create.
     */
    public final String type;
    public final String buildNumber;
    public final String buildTime;
    @Nullable
    public final String rpin;
    @Nullable
    public final String rsid;
    @Nullable
    public final String apiKey;
    @Nullable
    public final Double apiKeyVersion;
    @Nullable
    public final String applicationBundle;
    /**
     * In configs made by create, these device fields are never null: missing or empty values
     * become placeholder names.
     */
    @Nullable
    public final String deviceManufacturer;
    @Nullable
    public final String deviceModel;
    @Nullable
    public final String deviceVersion;
    @Nullable
    public final String deviceOS;
    @Nullable
    public final String deviceType;
    @Nullable
    public final String multicastKey;
    /** The app's flavour; every build is the default one. */
    public final String appFlavor = "default";


    /**
     * Only create calls this. type must be non-null, or Verify throws VerifyException.
     */
    private UmsConfig(final int appId, final int appVersion, final String type, final String apiKey,
                      final Double apiKeyVersion, final String applicationBundle,
                      final String buildNumber, final String buildTime, final String deviceManufacturer,
                      final String deviceModel, final String deviceVersion, final String deviceOS,
                      final String deviceType, final String rpin, final String rsid,
                      final String multicastKey) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.apiKey = apiKey;
        this.apiKeyVersion = apiKeyVersion;
        this.applicationBundle = applicationBundle;
        this.buildNumber = buildNumber;
        this.buildTime = buildTime;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
        this.deviceVersion = deviceVersion;
        this.deviceOS = deviceOS;
        this.deviceType = deviceType;
        this.rpin = rpin;
        this.rsid = rsid;
        this.multicastKey = null;
        this.type = Verify.verifyNotNull(type);
    }

    /**
     * buildNumber and buildTime are not checked here, yet equals and hashCode dereference them, so
     * both must be non-null.
     */
    public static UmsConfig create(final int appId, final int appVersion, @Nullable final String apiKey,
                                   @Nullable final Double apiKeyVersion, @Nullable final String applicationBundle,
                                   final String buildNumber, final String buildTime,
                                   @Nullable final String deviceOS, @Nullable final String deviceType,
                                   @Nullable final String deviceManufacturer, @Nullable final String deviceModel,
                                   @Nullable final String deviceVersion, @Nullable final String rpin,
                                   @Nullable final String rsid) {
        UmsConfig config;

        // Key and bundle may be null; when present they must have at most 255 characters. A
        // 256-character key fails with VerifyException.
        if (apiKey != null) {
            Verify.verify(apiKey.length() <= 255);
        }
        if (applicationBundle != null) {
            Verify.verify(applicationBundle.length() <= 255);
        }

        // Argument order differs: create takes OS and type before manufacturer, model and version,
        // while the constructor takes them after. Each device value that is null or empty becomes
        // a placeholder; for example, deviceModel "" becomes "UnknownModel".
        config = new UmsConfig(appId, appVersion, "viewer", apiKey, apiKeyVersion, applicationBundle, buildNumber, buildTime, Strings.isNullOrEmpty(deviceManufacturer) ? "UnknownManufacturer" : deviceManufacturer, Strings.isNullOrEmpty(deviceModel) ? "UnknownModel" : deviceModel, Strings.isNullOrEmpty(deviceVersion) ? "UnknownVersion" : deviceVersion, Strings.isNullOrEmpty(deviceOS) ? "UnknownOS" : deviceOS, Strings.isNullOrEmpty(deviceType) ? "UnknownType" : deviceType, rpin, rsid, null);

        return config;
    }

    @Override
    public final boolean equals(@Nullable final Object o) {
        // Compares the ints first, then each string field. A nullable field matches when both
        // sides are null or both values are equal.
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            final UmsConfig config = (UmsConfig) o;

            if (appId != config.appId) {
                return false;
            } else if (appVersion != config.appVersion) {
                return false;
            } else if (!type.equals(config.type)) {
                return false;
            } else if (!buildNumber.equals(config.buildNumber)) {
                return false;
            } else if (!buildTime.equals(config.buildTime)) {
                return false;
            } else {
                if (!"default".equals("default")) {
                    return false;
                } else if (rpin != null ? !rpin.equals(config.rpin) : config.rpin != null) {
                    return false;
                } else if (rsid != null ? !rsid.equals(config.rsid) : config.rsid != null) {
                    return false;
                } else if (apiKey != null ? !apiKey.equals(config.apiKey) : config.apiKey != null) {
                    return false;
                } else if (apiKeyVersion != null ? !apiKeyVersion.equals(config.apiKeyVersion) : config.apiKeyVersion != null) {
                    return false;
                } else if (applicationBundle != null ? !applicationBundle.equals(config.applicationBundle) : config.applicationBundle != null) {
                    return false;
                } else if (deviceManufacturer != null ? !deviceManufacturer.equals(config.deviceManufacturer) : config.deviceManufacturer != null) {
                    return false;
                } else if (deviceModel != null ? !deviceModel.equals(config.deviceModel) : config.deviceModel != null) {
                    return false;
                } else if (deviceVersion != null ? !deviceVersion.equals(config.deviceVersion) : config.deviceVersion != null) {
                    return false;
                } else if (deviceOS != null ? !deviceOS.equals(config.deviceOS) : config.deviceOS != null) {
                    return false;
                } else if (deviceType != null ? !deviceType.equals(config.deviceType) : config.deviceType != null) {
                    return false;
                } else if (multicastKey != null) {
                    return multicastKey.equals(config.multicastKey);
                } else {
                    return config.multicastKey == null;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier fold over the fields that equals compares, with null counting as
        // 0. For appId 1 and appVersion 2, the running value after the second step is 31 * 1 + 2 =
        // 33.
        int result = appId;
        result = 31 * result + appVersion;
        result = 31 * result + type.hashCode();
        result = 31 * result + buildNumber.hashCode();
        result = 31 * result + buildTime.hashCode();
        // A constant term for the flavour, the same in every instance.
        result = 31 * result + "default".hashCode();
        result = 31 * result + (rpin != null ? rpin.hashCode() : 0);
        result = 31 * result + (rsid != null ? rsid.hashCode() : 0);
        result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
        result = 31 * result + (apiKeyVersion != null ? apiKeyVersion.hashCode() : 0);
        result = 31 * result + (applicationBundle != null ? applicationBundle.hashCode() : 0);
        result = 31 * result + (deviceManufacturer != null ? deviceManufacturer.hashCode() : 0);
        result = 31 * result + (deviceModel != null ? deviceModel.hashCode() : 0);
        result = 31 * result + (deviceVersion != null ? deviceVersion.hashCode() : 0);
        result = 31 * result + (deviceOS != null ? deviceOS.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        result = 31 * result + (multicastKey != null ? multicastKey.hashCode() : 0);
        return result;
    }

    @Override
    public final String toString() {
        // Prints every field by name; null values appear as null.
        return "UmsConfig{appId=" + appId + ", appVersion=" + appVersion + ", type=\'" + type
                + "\', buildNumber=\'" + buildNumber + "\', buildTime=\'" + buildTime
                + "\', appFlavor=\'default\', rpin=\'" + rpin + "\', rsid=\'" + rsid + "\', apiKey=\'"
                + apiKey + "\', apiKeyVersion=" + apiKeyVersion + ", applicationBundle=\'"
                + applicationBundle + "\', deviceManufacturer=\'" + deviceManufacturer + "\', deviceModel=\'"
                + deviceModel + "\', deviceVersion=\'" + deviceVersion + "\', deviceOS=\'" + deviceOS
                + "\', deviceType=\'" + deviceType + "\', multicastKey=\'" + multicastKey + "\'}";
    }
}
