/*
 * Represents player lifecycle changes as objects whose dispatchTo calls the matching
 * PlayerEventDispatcher notify method, so events can be produced in one place and delivered later.
 * None of the subclasses carries data, so equality is by class alone: two PausedEvent instances
 * are equal and share the hash of their simple class name.
 */
package tv.velbedex.player.internal;

import javax.annotation.Nullable;

public abstract class PlayerEvent {

    public abstract void dispatchTo(PlayerEventDispatcher dispatcher);

    @Override
    public boolean equals(@Nullable Object o) {
        return this == o || o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        // This matches equals: the same class gives the same simple name, and so the same hash.
        return getClass().getSimpleName().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public static final class InitializedEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyInitialized();
        }
    }

    public static final class WaitingForContentEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyWaitingForContent();
        }
    }

    public static final class StoppedEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyStopped();
        }
    }

    public static final class ContentReadyEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyContentReady();
        }
    }

    public static final class PlayingEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyPlaying();
        }
    }

    public static final class PausedEvent extends PlayerEvent {

        @Override
        public final void dispatchTo(final PlayerEventDispatcher dispatcher) {
            dispatcher.notifyPaused();
        }
    }
}
