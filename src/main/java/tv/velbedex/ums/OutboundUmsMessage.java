/*
 * Defines immutable message objects handed to UmsClient.send: a Connect handshake built from a
 * content descriptor and UmsConfig, Playing state changes, Seek positions, Pong replies, and Stats
 * reports. Stats wraps a StatObject, which holds an optional Benchmark of BandwidthReport entries
 * and optional Common player data with an optional ResolutionReport. Each class is final, with
 * public final fields fixed at construction. Each also overrides equals, hashCode and toString
 * field by field so that messages compare by value, and a nullable field matches only when both
 * sides are null or equal.
 */
package tv.velbedex.ums;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import tv.velbedex.content.ContentDescriptor;
import tv.velbedex.content.ContentType;

/**
 * Marker type with no methods; the nested message classes implement it so senders can accept any
 * of them through one type.
 */
public interface OutboundUmsMessage {

    public static final class Connect implements OutboundUmsMessage {

        /**
         * Only LIVE and RECORDED have entries; for any other content type get returns null and the
         * private constructor's null check then throws NullPointerException.
         */
        private static final Map<ContentType, String> applications = new ImmutableMap.Builder<ContentType, String>()
                .put(ContentType.LIVE, "channel")
                .put(ContentType.RECORDED, "recorded")
                .build();

        public final String application;
        public final String media;
        public final int appId;
        public final int appVersion;
        public final String type;
        /**
         * Built from the device fields of the config; null when none of them is set.
         */
        @Nullable public final String phoneType;
        public final String buildNumber;
        public final String buildTime;
        @Nullable public final String rpin;
        @Nullable public final String rsid;
        @Nullable public final String appFlavor;
        /**
         * Fixed at 1 for every instance, yet still compared in equals and mixed into hashCode.
         */
        public final int brandId = 1;
        public final boolean reconnecting;
        @Nullable public final String session;
        @Nullable public final String userId;
        @Nullable public final String password;
        @Nullable public final String hash;
        @Nullable public final String deviceType;
        @Nullable public final String deviceOS;
        @Nullable public final String apiKey;
        @Nullable public final Double apiKeyVersion;
        @Nullable public final String applicationBundle;
        @Nullable public final String referrer;
        @Nullable public final String multicastKey;

        /**
         * Copies most values straight from the config; application and media are required and fail
         * fast with NullPointerException when null.
         */
        private Connect(String application, String media, UmsConfig config, @Nullable String session, @Nullable String userId,
                        @Nullable String password, @Nullable String hash, boolean reconnecting) {

            this.application = Preconditions.checkNotNull(application);
            this.media = Preconditions.checkNotNull(media);
            this.appId = config.appId;
            this.appVersion = config.appVersion;
            this.session = session;
            this.rpin = config.rpin;
            this.rsid = config.rsid;
            this.userId = userId;
            this.password = password;
            this.hash = hash;
            // Falls back to "viewer" when the config leaves type null.
            this.type = MoreObjects.firstNonNull(config.type, "viewer");
            // Joins manufacturer, model and version with single spaces, skipping nulls: with
            // manufacturer "M", model null and version "7" the result is "M 7"; with all three
            // null the join gives an empty string, which becomes null.
            this.phoneType = Strings.emptyToNull(Joiner.on(" ").skipNulls().join(config.deviceManufacturer, config.deviceModel, config.deviceVersion));
            this.buildNumber = config.buildNumber;
            this.buildTime = config.buildTime;
            this.appFlavor = config.appFlavor;
            this.deviceType = config.deviceType;
            this.deviceOS = config.deviceOS;
            this.apiKey = config.apiKey;
            this.apiKeyVersion = config.apiKeyVersion;
            this.applicationBundle = config.applicationBundle;
            // Reads the field assigned on the previous statement, so referrer always equals
            // applicationBundle; reading a blank final field by simple name before its assignment
            // would not compile, so this order is fixed.
            this.referrer = applicationBundle;
            this.reconnecting = reconnecting;
            this.multicastKey = config.multicastKey;
        }

        /**
         * Derives application from the content type and media from the decimal content id: LIVE
         * content with id 42 gives application "channel" and media "42".
         */
        public Connect(ContentDescriptor content, UmsConfig config, @Nullable String session, @Nullable String userId,
                       @Nullable String password, @Nullable String hash, boolean reconnecting) {
            this(
                    applications.get(content.contentType),
                    Long.toString(content.contentId),
                    config,
                    session, userId, password, hash, reconnecting
                );
        }

        /**
         * Checks primitives first, then the required strings, then each nullable field with a
         * null-safe test, returning false at the first difference.
         */
        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            Connect connect = (Connect) o;

            // The same fields are mixed into hashCode, which keeps equal messages' hashes equal.
            if (appId != connect.appId)
                return false;

            if (appVersion != connect.appVersion)
                return false;

            if (brandId != connect.brandId)
                return false;

            if (reconnecting != connect.reconnecting)
                return false;

            if (!application.equals(connect.application))
                return false;

            if (!media.equals(connect.media))
                return false;

            if (!type.equals(connect.type))
                return false;

            // buildNumber and buildTime are dereferenced without a null test here and in hashCode,
            // so they are expected to be non-null in the config.
            if (!buildNumber.equals(connect.buildNumber))
                return false;

            if (!buildTime.equals(connect.buildTime))
                return false;

            // Null-safe comparison: equal when both are null, or when this value is non-null and
            // equals the other.
            if (rpin != null ? !rpin.equals(connect.rpin) : connect.rpin != null)
                return false;

            if (rsid != null ? !rsid.equals(connect.rsid) : connect.rsid != null)
                return false;

            if (appFlavor != null ? !appFlavor.equals(connect.appFlavor) : connect.appFlavor != null)
                return false;


            // Same null-safe test written in the negated form.
            if (!(session != null ? session.equals(connect.session) : connect.session == null)) {
                return false;
            }

            if (!(userId != null ? userId.equals(connect.userId) : connect.userId == null)) {
                return false;
            }

            if (!(password != null ? password.equals(connect.password) : connect.password == null)) {
                return false;
            }

            if (!(hash != null ? hash.equals(connect.hash) : connect.hash == null)) {
                return false;
            }

            if (!(phoneType != null ? phoneType.equals(connect.phoneType) : connect.phoneType == null)) {
                return false;
            }

            if (!(deviceType != null ? deviceType.equals(connect.deviceType) : connect.deviceType == null)) {
                return false;
            }

            if (!(deviceOS != null ? deviceOS.equals(connect.deviceOS) : connect.deviceOS == null)) {
                return false;
            }

            if (!(apiKey != null ? apiKey.equals(connect.apiKey) : connect.apiKey == null)) {
                return false;
            }

            if (!(apiKeyVersion != null ? apiKeyVersion.equals(connect.apiKeyVersion) : connect.apiKeyVersion == null)) {
                return false;
            }

            if (!(applicationBundle != null ? applicationBundle.equals(connect.applicationBundle) : connect.applicationBundle == null)) {
                return false;
            }

            if (!(referrer != null ? referrer.equals(connect.referrer) : connect.referrer == null)) {
                return false;
            }

            // The final field decides the result directly instead of falling through to a true.
            if (multicastKey != null) {
                return multicastKey.equals(connect.multicastKey);
            }
            return connect.multicastKey == null;

        }

        /**
         * Classic 31-multiplier accumulation over exactly the fields equals compares; a null field
         * adds 0 and reconnecting adds 1 or 0.
         */
        @Override
        public final int hashCode() {
            int result = application.hashCode();
            result = 31 * result + media.hashCode();
            result = 31 * result + appId;
            result = 31 * result + appVersion;
            result = 31 * result + type.hashCode();
            result = 31 * result + buildNumber.hashCode();
            result = 31 * result + buildTime.hashCode();
            result = 31 * result + (rpin != null ? rpin.hashCode() : 0);
            result = 31 * result + (rsid != null ? rsid.hashCode() : 0);
            result = 31 * result + (appFlavor != null ? appFlavor.hashCode() : 0);
            result = 31 * result + brandId;
            result = 31 * result + (reconnecting ? 1 : 0);
            result = 31 * result + (session != null ? session.hashCode() : 0);
            result = 31 * result + (userId != null ? userId.hashCode() : 0);
            result = 31 * result + (password != null ? password.hashCode() : 0);
            result = 31 * result + (hash != null ? hash.hashCode() : 0);
            result = 31 * result + (phoneType != null ? phoneType.hashCode() : 0);
            result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
            result = 31 * result + (deviceOS != null ? deviceOS.hashCode() : 0);
            result = 31 * result + (apiKey != null ? apiKey.hashCode() : 0);
            result = 31 * result + (apiKeyVersion != null ? apiKeyVersion.hashCode() : 0);
            result = 31 * result + (applicationBundle != null ? applicationBundle.hashCode() : 0);
            result = 31 * result + (referrer != null ? referrer.hashCode() : 0);
            result = 31 * result + (multicastKey != null ? multicastKey.hashCode() : 0);
            return result;
        }

        /**
         * Renders every field in declaration-like order; string values are quoted and null fields
         * print as null.
         */
        @Override
        public final String toString() {
            return "Connect{" +
                    "application='" + application + '\'' +
                    ", media='" + media + '\'' +
                    ", appId=" + appId +
                    ", appVersion=" + appVersion +
                    ", type='" + type + '\'' +
                    ", buildNumber='" + buildNumber + '\'' +
                    ", buildTime='" + buildTime + '\'' +
                    ", rpin='" + rpin + '\'' +
                    ", rsid='" + rsid + '\'' +
                    ", appFlavor='" + appFlavor + '\'' +
                    ", brandId=" + brandId +
                    ", reconnecting=" + reconnecting +
                    ", session='" + session + '\'' +
                    ", userId='" + userId + '\'' +
                    ", password='" + password + '\'' +
                    ", hash='" + hash + '\'' +
                    ", phoneType='" + phoneType + '\'' +
                    ", deviceType='" + deviceType + '\'' +
                    ", deviceOS='" + deviceOS + '\'' +
                    ", apiKey='" + apiKey + '\'' +
                    ", apiKeyVersion=" + apiKeyVersion +
                    ", applicationBundle='" + applicationBundle + '\'' +
                    ", referrer='" + referrer + '\'' +
                    ", multicastKey='" + multicastKey + '\'' +
                    '}';
        }
    }

    /**
     * Carries the single play-or-pause flag that PlaybackReporter sends when its state changes.
     */
    public static final class Playing implements OutboundUmsMessage {

        public final boolean playing;

        public Playing(boolean playing) {
            this.playing = playing;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            Playing playing1 = (Playing) o;

            // Equal exactly when the flags match.
            return playing == playing1.playing;
        }

        @Override
        public final int hashCode() {
            // Maps true to 1 and false to 0, consistent with equals.
            return playing ? 1 : 0;
        }

        @Override
        public final String toString() {
            return "Playing{" +
                    "playing=" + playing +
                    '}';
        }
    }

    /**
     * Holds positions in whole seconds; PlaybackReporter fills them with
     * Duration.getStandardSeconds, which drops any millisecond remainder.
     */
    public static final class Seek implements OutboundUmsMessage {

        public final long fromSeconds;
        public final long toSeconds;

        /**
         * Values are stored as given; nothing checks that from precedes to or that either is
         * non-negative.
         */
        public Seek(long from, long to) {
            this.fromSeconds = from;
            this.toSeconds = to;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            Seek seek = (Seek) o;

            return fromSeconds == seek.fromSeconds && toSeconds == seek.toSeconds;
        }

        @Override
        public final int hashCode() {
            // Folds each 64-bit value into an int by XOR of its high and low halves: fromSeconds
            // of 0x100000002 folds to 1 ^ 2 = 3, which is then multiplied by 31 and added to the
            // folded toSeconds.
            int result = (int) (fromSeconds ^ (fromSeconds >>> 32));
            result = 31 * result + (int) (toSeconds ^ (toSeconds >>> 32));
            return result;
        }

        @Override
        public final String toString() {
            return "Seek{" +
                    "fromSeconds=" + fromSeconds +
                    ", toSeconds=" + toSeconds +
                    '}';
        }
    }

    /**
     * Carries back the timestamp it is constructed with.
     */
    public static final class Pong implements OutboundUmsMessage {

        public final long timestamp;

        public Pong(long timestamp) {
            this.timestamp = timestamp;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;

            if (o == null || getClass() != o.getClass())
                return false;

            Pong pong = (Pong) o;

            return timestamp == pong.timestamp;
        }

        @Override
        public final int hashCode() {
            // Same high-half XOR low-half fold, so timestamps differing only in the upper 32 bits
            // can share a hash.
            return (int) (timestamp ^ (timestamp >>> 32));
        }

        @Override
        public final String toString() {
            return "Pong{" +
                    "timestamp=" + timestamp +
                    '}';
        }
    }

    /**
     * statObject is treated as required: equals and hashCode call it without a null test.
     */
    public static final class Stats implements OutboundUmsMessage {

        public final StatObject statObject;

        public Stats(StatObject statObject) {
            this.statObject = statObject;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Stats stats = (Stats) o;

            // Delegates entirely to StatObject equality.
            return statObject.equals(stats.statObject);
        }

        @Override
        public final int hashCode() {
            return statObject.hashCode();
        }

        @Override
        public final String toString() {
            return "Stats{" +
                    "statObject=" + statObject +
                    '}';
        }
    }

    /**
     * Either part may be absent; two instances with both parts null are equal and hash to 0.
     */
    public static final class StatObject {

        @Nullable public final Benchmark benchmark;
        @Nullable public final Common common;

        public StatObject(@Nullable Benchmark benchmark, @Nullable Common common) {
            this.benchmark = benchmark;
            this.common = common;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            StatObject that = (StatObject) o;

            // Each part is compared with the null-safe pattern, so a null part matches only
            // another null part.
            if (benchmark != null ? !benchmark.equals(that.benchmark) : that.benchmark != null)
                return false;
            if (common != null ? !common.equals(that.common) : that.common != null)
                return false;

            return true;
        }

        @Override
        public final int hashCode() {
            int result = benchmark != null ? benchmark.hashCode() : 0;
            result = 31 * result + (common != null ? common.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "StatObject{" +
                    "benchmark=" + benchmark +
                    ", common=" + common +
                    '}';
        }
    }

    /**
     * Wraps the list of bandwidth measurements; the list reference is stored as passed in.
     */
    public static final class Benchmark {

        public Benchmark(List<BandwidthReport> bwrpt) {
            this.bwrpt = bwrpt;
        }

        public final List<BandwidthReport> bwrpt;

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Benchmark benchmark = (Benchmark) o;

            // List equality is element-wise and order-sensitive, so the same reports in a
            // different order are not equal.
            return bwrpt.equals(benchmark.bwrpt);
        }

        @Override
        public final int hashCode() {
            return bwrpt.hashCode();
        }

        @Override
        public final String toString() {
            return "Benchmark{" +
                    "bwrpt=" + bwrpt +
                    '}';
        }
    }

    /**
     * Describes one measured transfer: size, time, url and an ecdn flag; url is required because
     * equals and hashCode dereference it.
     */
    public static final class BandwidthReport {

        public BandwidthReport(long size, long time, String url, boolean ecdn) {
            this.size = size;
            this.time = time;
            this.url = url;
            this.ecdn = ecdn;
        }

        public final long size;
        public final long time;
        public final String url;
        public final boolean ecdn;

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            BandwidthReport that = (BandwidthReport) o;

            if (size != that.size)
                return false;
            if (time != that.time)
                return false;
            if (ecdn != that.ecdn)
                return false;
            // The url comparison comes last, after the cheaper primitive checks.
            return url.equals(that.url);

        }

        @Override
        public final int hashCode() {
            // Example: size 10, time 2, url u, ecdn true gives ((10 * 31 + 2) * 31 + u.hashCode())
            // * 31 + 1.
            int result = (int) (size ^ (size >>> 32));
            result = 31 * result + (int) (time ^ (time >>> 32));
            result = 31 * result + url.hashCode();
            result = 31 * result + (ecdn ? 1 : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "BandwidthReport{" +
                    "size=" + size +
                    ", time=" + time +
                    ", url='" + url + '\'' +
                    ", ecdn=" + ecdn +
                    '}';
        }
    }

    /**
     * Groups optional player details; each of the three parts may be null independently.
     */
    public static final class Common {

        public Common(@Nullable String strUrl, @Nullable Boolean bufempty, @Nullable ResolutionReport resolutionReport) {
            this.strUrl = strUrl;
            this.bufempty = bufempty;
            this.resolutionReport = resolutionReport;
        }

        @Nullable public final String strUrl;
        /**
         * A Boolean object rather than a primitive, so an unknown value stays null instead of
         * reading as false.
         */
        @Nullable public final Boolean bufempty;
        @Nullable public final ResolutionReport resolutionReport;

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            Common common = (Common) o;

            if (strUrl != null ? !strUrl.equals(common.strUrl) : common.strUrl != null)
                return false;
            if (bufempty != null ? !bufempty.equals(common.bufempty) : common.bufempty != null)
                return false;
            // The last nullable field decides the result directly with a null-safe check.
            return resolutionReport != null ? resolutionReport.equals(common.resolutionReport) : common.resolutionReport == null;

        }

        @Override
        public final int hashCode() {
            int result = strUrl != null ? strUrl.hashCode() : 0;
            result = 31 * result + (bufempty != null ? bufempty.hashCode() : 0);
            result = 31 * result + (resolutionReport != null ? resolutionReport.hashCode() : 0);
            return result;
        }

        @Override
        public final String toString() {
            return "Common{" +
                    "strUrl='" + strUrl + '\'' +
                    ", bufempty=" + bufempty +
                    ", resolutionReport=" + resolutionReport +
                    '}';
        }
    }

    /**
     * Holds a width and height pair with no range checks.
     */
    public static final class ResolutionReport {

        public ResolutionReport(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final int width;
        public final int height;

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            ResolutionReport that = (ResolutionReport) o;

            if (width != that.width)
                return false;
            return height == that.height;

        }

        @Override
        public final int hashCode() {
            // Example: 1280 by 720 hashes to 31 * 1280 + 720 = 40400.
            int result = width;
            result = 31 * result + height;
            return result;
        }

        @Override
        public final String toString() {
            return "ResolutionReport{" +
                    "width=" + width +
                    ", height=" + height +
                    '}';
        }
    }
}
