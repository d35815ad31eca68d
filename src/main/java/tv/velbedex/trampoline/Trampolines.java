/*
 * Builds message receivers whose behaviour is a Step: given a message, it returns a Transformer
 * that maps the current Step to the next. identity keeps the Step and constant replaces it. create
 * starts a QueuedPusher that applies these one message at a time on an executor. pusherOf and
 * scheduleSend feed messages into a Receiver.
 */
package tv.velbedex.trampoline;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Trampolines {
    static final Logger log = LoggerFactory.getLogger(Trampolines.class);

    public static final Transformer identity = new Transformer() {
        @Override
        public final Step apply(final Step input) {
            return input;
        }
    };

    /**
     * A Transformer that installs a Step which keeps itself for every message, so all later
     * messages are ignored.
     */
    public static final Transformer identityTransform = constant(new Step() {
        @Override
        public final Transformer apply(final Object input) {
            return identity;
        }
    });
    

    public static Transformer constant(final Step output) {
        return new Transformer() {
            @Override
            public final Step apply(final Step input) {
                return output;
            }
        };
    }

    /**
     * The mapper ignores the receiver it is given, so the built receiver starts with output as its
     * Step.
     */
    public static Receiver constantOn(final Step output, final Executor executor) {
        return create(new Mapper<Receiver, Step>(){
            @Override
            public final Step apply(final Receiver input) {
                return output;
            }
        }, executor);
    }

    public static Receiver create(final Mapper<Receiver, Step> initial, final Executor executor) {
        final QueuedPusher queuedPusher= new QueuedPusher(initial, executor);
        // Queuing the pusher itself first makes the first run call the mapper with this same
        // receiver.
        return queuedPusher.accept(queuedPusher);
    }

    public static <T> Pusher<T> pusherOf(final Receiver receiver) {
        return new Pusher<T>() {
            @Override
            public final Pusher<T> push(final T input) {
                receiver.accept(input);
                return this;
            }
        };
    }

    /**
     * The delay is in milliseconds; when it fires, the message is accepted on the scheduler's
     * thread.
     */
    public static void scheduleSend(final ScheduledExecutorService exec, final Receiver receiver, final Object msg, final long delay) {
        exec.schedule(new Runnable() {
            @Override
            public final void run() {
                receiver.accept(msg);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    public static interface Mapper<T, R> {
        R apply(T input);
    }

    public interface Receiver {
        Receiver accept(Object msg);
    }

    public static interface Pusher<T> {
        Pusher<T> push(T input);
    }

    public static interface Step extends Mapper<Object, Transformer> {}
    public static interface Transformer extends Mapper<Step, Step> {}

    abstract static class Task implements Runnable, Receiver {
        protected final AtomicInteger running = new AtomicInteger();
    }
}
