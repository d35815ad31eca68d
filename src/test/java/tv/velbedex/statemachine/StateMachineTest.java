/*
 * Tests StateMachine with states that log their enter and exit calls; A holds B, which holds C,
 * and D stands alone at the top. Each event is offered to the deepest active state first and
 * passed upward while a state answers noEntry. A transition exits the states from the deepest
 * upward and then enters the target.
 */
package tv.velbedex.statemachine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.google.common.base.Optional;

/** A machine of nested states: events go deepest first, moves leave and enter in order. */
public class StateMachineTest {

    /**
     * Shared by all the inner state classes; it is cleared before each step so each assertion sees
     * only that step's calls.
     */
    final List<String> log = new ArrayList<>();

    /**
     * Logs by simple class name, so entries read as enter A or exit C.
     */
    abstract class Logged extends State<String> {
        @Override
        protected void enter() {
            log.add("enter " + getClass().getSimpleName());
        }

        @Override
        protected void exit() {
            log.add("exit " + getClass().getSimpleName());
        }
    }

    class A extends Logged {
        @Override
        protected Optional<? extends Transition<String>> handle(String event) {
            log.add("A handles " + event);
            return noTransition;
        }
    }

    class B extends Logged {
        @Override
        protected Optional<? extends Transition<String>> handle(String event) {
            // B never handles an event, so events pass through it to A.
            return noEntry;
        }
    }

    class C extends Logged {
        @Override
        @SuppressWarnings("unchecked")
        protected Optional<? extends Transition<String>> handle(String event) {
            // Only the event to D causes a move; any other is passed up to B.
            return "to D".equals(event) ? (Optional<? extends Transition<String>>) transitionTo(new D()) : noEntry;
        }
    }

    class D extends Logged {
        @Override
        protected Optional<? extends Transition<String>> handle(String event) {
            // rootState exits D and enters nothing, as the log shows only exit D; a later event
            // then changes nothing.
            return "to root".equals(event) ? rootState : noTransition;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eventsGoDeepestFirstAndMovesLeaveTheDeepestFirst() {
        // Two top-level trees: A over B over C, and D alone.
        Set<StateTree<Class<? extends State>>> tree = new HashSet<>();
        tree.add(StateTree.<Class<? extends State>>of(A.class,
                StateTree.<Class<? extends State>>of(B.class, StateTree.<Class<? extends State>>of(C.class))));
        tree.add(StateTree.<Class<? extends State>>of(D.class));
        // Building the machine enters the listed states in order, as the first assertion checks.
        StateMachine<String> machine = new StateMachine<>("test", tree,
                Arrays.<State<String>>asList(new A(), new B(), new C()));
        assertEquals(Arrays.asList("enter A", "enter B", "enter C"), log);

        log.clear();
        // C and B pass the event up with noEntry, so only A logs it.
        machine.handle("passed up");
        assertEquals(Arrays.asList("A handles passed up"), log);

        log.clear();
        machine.handle("to D");
        assertEquals(Arrays.asList("exit C", "exit B", "exit A", "enter D"), log);

        log.clear();
        machine.handle("to root");
        machine.handle("unhandled at the root");
        assertEquals(Arrays.asList("exit D"), log);
    }
}
