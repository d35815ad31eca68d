/*
 * Wraps a player error as a value object whose dispatchTo picks the matching ErrorDispatcher
 * method, so errors can be created in one place and delivered later. Events without a payload
 * compare equal whenever their classes match, which makes any two ConnectionErrorEvent instances
 * interchangeable. RejectedEvent instead compares and hashes by the reject it wraps.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

import tv.velbedex.ums.InboundUmsMessage;

public abstract class ErrorEvent {

    public abstract void dispatchTo(ErrorDispatcher dispatcher);

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || o != null && getClass() == o.getClass();
    }

    /**
     * Hashing the simple class name keeps hashCode consistent with the class-only equals above.
     */
    @Override
    public int hashCode() {
        return getClass().getSimpleName().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static final class ConnectionErrorEvent extends ErrorEvent {

        @Override
        public final void dispatchTo(final ErrorDispatcher dispatcher) {
            dispatcher.notifyConnectionError();
        }
    }

    public static final class ContentNotPlayableEvent extends ErrorEvent {

        @Override
        public final void dispatchTo(final ErrorDispatcher dispatcher) {
            dispatcher.notifyContentNotPlayable();
        }
    }

    /**
     * Dispatching this event calls nothing on the dispatcher, so the error is dropped.
     */
    public static final class IgnoredErrorEvent extends ErrorEvent {

        @Override
        public final void dispatchTo(final ErrorDispatcher dispatcher) {
            // noop
        }
    }

    public static final class RejectedEvent extends ErrorEvent {

        private InboundUmsMessage.Reject reject;

        public RejectedEvent(final InboundUmsMessage.Reject reject) {
            this.reject = reject;
        }

        @Override
        public final void dispatchTo(final ErrorDispatcher dispatcher) {
            dispatcher.dispatchReject(reject);
        }

        /**
         * Two rejected events are equal only when their reject messages are equal, unlike the
         * class-only rule of the base type.
         */
        @Override
        public final boolean equals(@Nullable final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final RejectedEvent other = (RejectedEvent) o;
            return reject.equals(other.reject);
        }

        @Override
        public final int hashCode() {
            return reject.hashCode();
        }

        @Override
        public final String toString() {
            return "Rejected{reject=" + reject + '}';
        }
    }
}
