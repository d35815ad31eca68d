package tv.velbedex.ums;

import com.google.common.base.Optional;

import tv.velbedex.shadow.org.joda.time.Duration;

public class RetryPolicy {

    private final Duration delay;
    private final int maxAttempts;

    private int attempts;

    // the delay before the next attempt, or absent once all attempts are used up
    public Optional<Duration> nextDelay() {
        // With maxAttempts 3, the first three calls return the delay and every later call is
        // absent. A value of zero or less is absent from the first call.
        return attempts++ < maxAttempts ? Optional.of(delay) : Optional.<Duration>absent();
    }

    public void reset() {
        attempts = 0;
    }

    public RetryPolicy(Duration delay, int maxAttempts) {
        this.delay = delay;
        this.maxAttempts = maxAttempts;
        reset();
    }
}
