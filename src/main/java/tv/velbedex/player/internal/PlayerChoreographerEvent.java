/*
 * Defines the event values passed to the player choreography: commands such as start, pause, seek
 * and track selection, media player state changes, progress, credential settings, stream check
 * results and service messages tagged with ServiceEvent. Events with no payload extend BaseEvent,
 * where every instance of a class equals every other, so they behave like singletons under equals
 * and hashCode. Events with a payload compare by that payload, and their toString drops the Event
 * suffix from the class name. StreamStatus also implements the interface, so a URL check result
 * can be passed in as an event directly.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import com.google.common.base.Optional;

import tv.velbedex.player.api.trackselection.MediaTrack;
import tv.velbedex.player.internal.mediaplayer.TrackSelectionHolder;
import tv.velbedex.shadow.org.joda.time.Duration;
import tv.velbedex.shadow.org.joda.time.LocalDate;
import tv.velbedex.ums.InboundUmsMessage;

interface PlayerChoreographerEvent {

    /**
     * Marker with no methods, added to CdnConfig, Open, Close, UmsRejected, Logout and Online
     * events. It does not extend PlayerChoreographerEvent, so each of those also implements or
     * inherits that interface.
     */
    interface ServiceEvent {
    }

    // MediaPlayer events
    final class MediaPlayerStateChangeEvent implements PlayerChoreographerEvent {
        /**
         * Equality is by enum identity, so two events for the same state are equal whatever the
         * instance.
         */
        public final MediaPlayerModuleBase.MediaPlayerState state;

        MediaPlayerStateChangeEvent(MediaPlayerModuleBase.MediaPlayerState state) {
            this.state = state;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            // Comparing with getClass rather than instanceof means only exactly matching event
            // classes can be equal; the payload events below use the same check.
            if (o == null || getClass() != o.getClass()) return false;

            MediaPlayerStateChangeEvent that = (MediaPlayerStateChangeEvent) o;

            return state == that.state;
        }

        @Override
        public final int hashCode() {
            // state must be non-null, because hashCode throws NullPointerException otherwise.
            return state.hashCode();
        }

        @Override
        public final String toString() {
            return "MediaPlayerStateChange{" +
                    "state=" + state +
                    '}';
        }
    }

    /**
     * Gets equals, hashCode and toString from BaseEvent, so new PrepareEvent().equals(new
     * PrepareEvent()) is true; the other payload-free events work the same way.
     */
    final class PrepareEvent extends BaseEvent {
    }

    final class ClearEvent extends BaseEvent {
    }

    final class CancelEvent extends BaseEvent {
    }

    final class ProgressEvent implements PlayerChoreographerEvent {
        /**
         * total is an Optional, so an unknown duration is absent rather than null.
         */
        final Duration position;
        private Optional<Duration> total;

        ProgressEvent(Duration position, Optional<Duration> total) {
            this.position = position;
            this.total = total;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ProgressEvent that = (ProgressEvent) o;

            // Events at the same position, one with total absent and one with it present, are not
            // equal, so a duration becoming known produces a different event.
            return position.equals(that.position) && total.equals(that.total);
        }

        @Override
        public final int hashCode() {
            int result = position.hashCode();
            // Combines the two field hashes with the usual multiplier of 31, so the order of the
            // fields matters.
            result = 31 * result + total.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            return "Progress{" +
                    "position=" + position +
                    ", total=" + total +
                    '}';
        }
    }

    final class ReadyEvent extends BaseEvent {
    }

    final class SetPasswordEvent implements PlayerChoreographerEvent {
        /**
         * May be null; equals and hashCode treat null as a value, and a null password hashes to 0.
         */
        @Nullable
        final String password;

        SetPasswordEvent(@Nullable String password) {
            this.password = password;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SetPasswordEvent that = (SetPasswordEvent) o;

            // Two null passwords are equal, and a null password never equals a non-null one.
            return password != null ? password.equals(that.password) : that.password == null;
        }

        @Override
        public final int hashCode() {
            return password != null ? password.hashCode() : 0;
        }

        @Override
        public final String toString() {
            return "SetPassword{" +
                    "password='" + password + '\'' +
                    '}';
        }
    }

    /**
     * Uses the same null-tolerant equality as SetPasswordEvent, over a date with no time of day.
     */
    final class SetBirthDateEvent implements PlayerChoreographerEvent {
        @Nullable
        final LocalDate birthDate;

        SetBirthDateEvent(@Nullable LocalDate birthDate) {
            this.birthDate = birthDate;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SetBirthDateEvent that = (SetBirthDateEvent) o;

            return birthDate != null ? birthDate.equals(that.birthDate) : that.birthDate == null;
        }

        @Override
        public final int hashCode() {
            return birthDate != null ? birthDate.hashCode() : 0;
        }

        @Override
        public final String toString() {
            return "SetBirthDate{" +
                    "birthDate=" + birthDate +
                    '}';
        }
    }

    /**
     * Has the same null-tolerant equality and hashing as the other single-value setter events.
     */
    final class SetHashEvent implements PlayerChoreographerEvent {
        @Nullable
        final String hash;

        SetHashEvent(@Nullable String hash) {
            this.hash = hash;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SetHashEvent that = (SetHashEvent) o;

            return hash != null ? hash.equals(that.hash) : that.hash == null;
        }

        @Override
        public final int hashCode() {
            return hash != null ? hash.hashCode() : 0;
        }

        @Override
        public final String toString() {
            return "SetHash{" +
                    "hash='" + hash + '\'' +
                    '}';
        }
    }

    /**
     * Unlike the other three setter events, its constructor is public.
     */
    final class SetSessionIdEvent implements PlayerChoreographerEvent {
        @Nullable
        final String sessionId;

        public SetSessionIdEvent(@Nullable String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SetSessionIdEvent that = (SetSessionIdEvent) o;

            return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;
        }

        @Override
        public final int hashCode() {
            return sessionId != null ? sessionId.hashCode() : 0;
        }

        @Override
        public final String toString() {
            return "SetSessionId{" +
                    "sessionId='" + sessionId + '\'' +
                    '}';
        }
    }

    final class StartEvent extends BaseEvent {
    }

    final class PauseEvent extends BaseEvent {
    }

    /**
     * Carries a TrackSelectionHolder; equality and hashing defer to that holder.
     */
    final class SelectTrackEvent implements PlayerChoreographerEvent {
        final TrackSelectionHolder trackSelection;

        public SelectTrackEvent(TrackSelectionHolder trackSelection) {
            this.trackSelection = trackSelection;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SelectTrackEvent that = (SelectTrackEvent) o;

            // trackSelection must be non-null; a null value throws NullPointerException here.
            return trackSelection.equals(that.trackSelection);
        }

        @Override
        public final int hashCode() {
            return trackSelection.hashCode();
        }

        @Override
        public final String toString() {
            return "SelectTrack{" +
                    "trackSelection=" + trackSelection +
                    '}';
        }
    }

    /**
     * Compares by enum identity, so the same track type yields equal events.
     */
    final class SelectDefaultTrackEvent implements PlayerChoreographerEvent {
        final MediaTrack.TrackType trackType;

        public SelectDefaultTrackEvent(MediaTrack.TrackType trackType) {
            this.trackType = trackType;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SelectDefaultTrackEvent that = (SelectDefaultTrackEvent) o;

            return trackType == that.trackType;
        }

        @Override
        public final int hashCode() {
            return trackType.hashCode();
        }

        @Override
        public final String toString() {
            return "SelectDefaultTrack{" +
                    "trackType=" + trackType +
                    '}';
        }
    }

    /**
     * Has the same shape as SelectDefaultTrackEvent but is a separate class, so the two never
     * compare equal, even for the same track type.
     */
    final class DisableRendererEvent implements PlayerChoreographerEvent {
        final MediaTrack.TrackType trackType;

        public DisableRendererEvent(MediaTrack.TrackType trackType) {
            this.trackType = trackType;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DisableRendererEvent that = (DisableRendererEvent) o;

            return trackType == that.trackType;
        }

        @Override
        public final int hashCode() {
            return trackType.hashCode();
        }

        @Override
        public final String toString() {
            return "DisableRenderer{" +
                    "trackType=" + trackType +
                    '}';
        }
    }

    final class ConnectEvent extends BaseEvent {
    }

    final class DisconnectEvent extends BaseEvent {
    }

    final class RetryEvent extends BaseEvent {
    }

    /**
     * Duration equality is exact, so a seek to 1000 ms and a seek to 1001 ms are different events.
     */
    final class SeekEvent implements PlayerChoreographerEvent {
        final Duration position;

        SeekEvent(Duration position) {
            this.position = position;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SeekEvent seekEvent = (SeekEvent) o;

            return position.equals(seekEvent.position);
        }

        @Override
        public final int hashCode() {
            return position.hashCode();
        }

        @Override
        public final String toString() {
            return "Seek{" +
                    "position=" + position +
                    '}';
        }
    }

    final class MuteEvent extends BaseEvent {
    }

    final class UnmuteEvent extends BaseEvent {
    }

    final class ResetEvent extends BaseEvent {
    }

    final class FinishEvent extends BaseEvent {
    }

    /**
     * Each constant maps to one HTTP status code, which fromHttpStatusCode finds by a linear scan.
     */
    enum StreamStatus implements PlayerChoreographerEvent {
        OK(200),
        Retry(202),
        NoContent(204);

        final int httpStatusCode;

        StreamStatus(int httpStatusCode) {
            this.httpStatusCode = httpStatusCode;
        }

        /**
         * 200 gives OK, 202 gives Retry and 204 gives NoContent; any other code, such as 206 or
         * 404, gives absent, and the caller picks the fallback.
         */
        static Optional<StreamStatus> fromHttpStatusCode(int httpStatusCode) {
            for (StreamStatus value : values()) {
                if (value.httpStatusCode == httpStatusCode) return Optional.of(value);
            }
            return Optional.absent();
        }
    }

    /**
     * Extends BaseEvent and also carries a payload. Equality needs the same class through
     * super.equals and then an equal config module.
     */
    final class CdnConfigEvent extends BaseEvent implements ServiceEvent {
        final InboundUmsMessage.CdnConfigModule cdnConfigModule;

        CdnConfigEvent(InboundUmsMessage.CdnConfigModule cdnConfigModule) {
            this.cdnConfigModule = cdnConfigModule;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            if (!super.equals(o)) return false;

            CdnConfigEvent that = (CdnConfigEvent) o;

            return cdnConfigModule.equals(that.cdnConfigModule);
        }

        @Override
        public final int hashCode() {
            // Mixes BaseEvent's class-name hash with the module hash, so the result differs from
            // the module's own hash.
            int result = super.hashCode();
            result = 31 * result + cdnConfigModule.hashCode();
            return result;
        }

        @Override
        public final String toString() {
            // Appends BaseEvent's toString, which is the binary class name.
            return "CdnConfig{" +
                    "cdnConfigModule=" + cdnConfigModule +
                    "} " + super.toString();
        }
    }

    final class OpenEvent extends BaseEvent implements ServiceEvent {
    }

    final class CloseEvent extends BaseEvent implements ServiceEvent {
    }

    /**
     * Implements the interface directly instead of extending BaseEvent, so equality rests on the
     * class check and the reject payload alone.
     */
    final class UmsRejectedEvent implements PlayerChoreographerEvent, ServiceEvent {
        final InboundUmsMessage.Reject reject;

        UmsRejectedEvent(InboundUmsMessage.Reject reject) {
            this.reject = reject;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UmsRejectedEvent that = (UmsRejectedEvent) o;
            return reject.equals(that.reject);
        }

        @Override
        public final int hashCode() {
            return reject.hashCode();
        }

        @Override
        public final String toString() {
            return "UmsRejected{" +
                    "reject=" + reject +
                    '}';
        }
    }

    final class LogoutEvent extends BaseEvent implements ServiceEvent {
    }

    final class ReleaseEvent extends BaseEvent {
    }

    /**
     * Carries the stream module from the inbound message; two events with equal modules are equal.
     */
    final class OnlineEvent implements PlayerChoreographerEvent, ServiceEvent {
        final InboundUmsMessage.StreamModule streamModule;

        OnlineEvent(InboundUmsMessage.StreamModule streamModule) {
            this.streamModule = streamModule;
        }

        @Override
        public final boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            OnlineEvent that = (OnlineEvent) o;
            return streamModule.equals(that.streamModule);
        }

        @Override
        public final int hashCode() {
            return streamModule.hashCode();
        }

        @Override
        public final String toString() {
            return "Online{" +
                    "module=" + streamModule +
                    '}';
        }
    }

    /**
     * Gives payload-free events class-based identity: any two instances of the same concrete class
     * are equal.
     */
    abstract class BaseEvent implements PlayerChoreographerEvent {

        @Override
        public boolean equals(@Nullable Object o) {
            // True when o is this same instance, or when it is non-null and of exactly the same
            // runtime class.
            return this == o || !(o == null || getClass() != o.getClass());
        }

        @Override
        public int hashCode() {
            // Hashing the class name instead of using identity keeps hashCode consistent with the
            // class-based equals.
            return getClass().getName().hashCode();
        }

        @Override
        public String toString() {
            // For these nested types the binary name includes the outer interface, joined with a $
            // sign.
            return getClass().getName();
        }
    }
}
