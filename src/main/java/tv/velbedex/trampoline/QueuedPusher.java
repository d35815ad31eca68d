/*
 * Runs messages one at a time on an executor, in the order they were accepted. Each message is fed
 * to the current Step, and the Transformer it returns turns that Step into the next one. The first
 * message, queued by Trampolines.create, is this object itself, and the initial step swaps it for
 * the Step the mapper builds.
 */
package tv.velbedex.trampoline;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import tv.velbedex.trampoline.Trampolines.Mapper;
import tv.velbedex.trampoline.Trampolines.Receiver;
import tv.velbedex.trampoline.Trampolines.Step;
import tv.velbedex.trampoline.Trampolines.Transformer;

final class QueuedPusher extends Trampolines.Task {
    private final ConcurrentLinkedQueue<Object> queue = new ConcurrentLinkedQueue<Object>();

    final Mapper mapper;
    private Executor executor;

    private Step step = new Step() {
        @Override
        public final Transformer apply(final Object input) {
            if (input instanceof Receiver) {
                return Trampolines.constant((Step) mapper.apply((Receiver) input));
            } else {
                return Trampolines.identity;
            }
        }
    };

    QueuedPusher(final Mapper mapper, final Executor executor) {
        this.mapper = mapper;
        this.executor= executor;
    }

    @Override
    public final Receiver accept(final Object input) {
        if (queue.offer(input)) {
            schedule();
        }
        return this;
    }

    @Override
    public final void run() {
        if (running.get() == 1) {
            try {
                // Only one message is taken per run. The finally block clears the flag and
                // reschedules, so a non-empty queue keeps draining and an exception does not stall
                // it.
                step= ((Transformer) step.apply(queue.poll())).apply(step);
            } catch (Throwable t) {
                Trampolines.log.warn("", t);
                throw t;
            } finally {
                running.set(0);
                schedule();
            }
        }
    }

    private void schedule() {
        if (!queue.isEmpty() && running.compareAndSet(0, 1)) {
            try {
                executor.execute(this);
            } catch (RuntimeException e) {
                Trampolines.log.warn("", e);
                // Clearing the flag after a rejected execute lets a later accept try to schedule
                // again.
                running.set(0);
                throw e;
            }
        }
    }

}
