/*
 * Keeps a stack of state instances from a hidden root down to the current state, and moves it only
 * along a tree of state classes given at construction. handle offers an event from the deepest
 * state upward and applies the first present transition, which usually calls back into moveTo.
 * moveTo exits states up to the deepest ancestor the current and target classes share, then enters
 * at most one new state. Calls to handle may not overlap.
 */
package tv.velbedex.statemachine;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import quince.MoreIterables;
import quince.Pair;

/**
 * Hierarchical state machine. It holds the chain of active states from an invisible root state down to the current
 * state. An event is offered to the deepest active state first, then to its parents, until one of them returns a
 * transition. The allowed nesting of the states is given by a tree of state classes.
 */
public class StateMachine<E> {
    private static final Logger log = LoggerFactory.getLogger(StateMachine.class);

    private final LinkedList<State<E>> states = new LinkedList<State<E>>();
    /**
     * Set while an event is handled; a nested or concurrent handle fails its compareAndSet and
     * throws IllegalStateException.
     */
    private final AtomicBoolean processing = new AtomicBoolean();

    private final String name;
    private final StateTree<Class<? extends State>> stateTree;

    public StateMachine(final String name, final Set<StateTree<Class<? extends State>>> states, final List<State<E>> initialStates) {
        this.name= name;
        final RootState rootState = new RootState();
        this.stateTree = StateTree.of(rootState.getClass(), states);
        {
            final LinkedList<Class<? extends State>> list = new LinkedList<Class<? extends State>>();
            this.stateTree.forEachNode(new Function<Class<? extends State>, Void>() {
                @Override
                public final Void apply(final @Nullable Class<? extends State> input) {
                    final Class<? extends State> state = Verify.verifyNotNull(input);
                    list.add(state);
                    return null;
                }
            });
            final List<Class<? extends State>> stateClasses = Collections.unmodifiableList(list);
            // Each class must appear only once, because pathTo and descend both take the first
            // match. For example, a tree that lists class A twice gives a list of size 3 but a set
            // of size 2, and is rejected.
            Preconditions.checkArgument(stateClasses.size() == ImmutableSet.copyOf(stateClasses).size(), "There are duplicate states in the state tree: %s", stateClasses);
        }
        this.states.addLast(rootState);
        // Initial states are entered in list order, so each must be a child of the one before it,
        // and the first must be a child of the root.
        for (final State<E> state : initialStates) {
            enterState(state);
        }
    }

    public final void handle(final E event) {
        Preconditions.checkState(processing.compareAndSet(false, true));
        try {
            // Walks from the deepest state toward the root. The root always returns a present
            // no-op transition, so the loop stops there at the latest.
            final Iterator<State<E>> iterator = states.descendingIterator();
            while (iterator.hasNext()) {
                final State<E> state = iterator.next();
                final Optional<? extends Transition<E>> transition = state.handle(event);
                if (transition.isPresent()) {
                    transition.get().apply(this);
                    break;
                }
            }
        } catch (RuntimeException e) {
            log.error("{}: Exception while handling event {} ", this, event, e);
            throw e;
        } finally {
            Preconditions.checkState(processing.compareAndSet(true, false));
        }
    }

    final void moveTo(final Class<? extends State> targetClass, final @Nullable State<E> targetState) {
        // Moving to the current class is rejected. A class missing from the tree makes pathTo
        // return absent, and get then throws.
        Preconditions.checkArgument(!Objects.equal(targetClass, currentState().getClass()));
        final StateTree<Class<? extends State>> tree = stateTree;
        final List<Class<? extends State>> currentPath = Collections.unmodifiableList(tree.pathTo(currentState().getClass()).get());
        final List<Class<? extends State>> targetPath = Collections.unmodifiableList(tree.pathTo(targetClass).get());

        // Counts the leading classes both paths share, pairing entries at equal depth. Example: a
        // current path [A, B, C] and a target path [A, D] give 1, leaving [B, C] to exit and [D]
        // to enter.
        int commonCounter = 0;
        for (final Pair<Class<? extends State>, Class<? extends State>> pair : MoreIterables.zip(currentPath, targetPath)) {
            if (Objects.equal(pair.first(), pair.second())) {
                commonCounter++;
            } else {
                break;
            }
        }

        final Pair<List<Class<? extends State>>, List<Class<? extends State>>> path= Pair.of(
            ImmutableList.copyOf(StateTree.skipFirst(commonCounter, currentPath)),
            ImmutableList.copyOf(StateTree.skipFirst(commonCounter, targetPath).iterator()));

        // exitStates leaves the deepest state first
        final List<Class<? extends State>> pathUp = new LinkedList<Class<? extends State>>(path.first());
        Collections.reverse(pathUp);
        final List<Class<? extends State>> pathDown = path.second();

        // A null target instance only moves up to an ancestor. For example, current [A, B, C] with
        // target A leaves pathDown empty and exits C, then B.
        if (targetState == null) {
            Preconditions.checkArgument(pathDown.isEmpty(), "%s: Can't move to state \"%s\" because of uninitialized parent states: %s", this, targetClass, pathDown);
            exitStates(pathUp);
            return;
        }
        // These checks run before anything is exited, so a rejected move leaves the stack
        // unchanged.
        Preconditions.checkArgument(pathDown.size() == 1,
                "%s: Can only move one state down (after any number of states up) when given a state instance: targetState:%s pathDown:%s",
                this, targetState, pathDown);
        Preconditions.checkArgument(Objects.equal(pathDown.get(0), targetState.getClass()));
        exitStates(pathUp);
        enterState(targetState);
    }

    private State<E> currentState() {
        return states.getLast();
    }

    private void enterState(final State<E> stateToAdd) {
        // Rejects an instance already on the stack, then checks that its class is a child of the
        // node reached by the current classes. The root class equals the tree's own root node, so
        // descend stays there for it.
        Preconditions.checkArgument(!states.contains(stateToAdd));
        final StateTree<Class<? extends State>> tree = stateTree;
        final List<Class<? extends State>> list = new LinkedList<Class<? extends State>>();
        for (final State<E> state: states) {
            list.add(state.getClass());
        }
        Preconditions.checkArgument(tree.descend(Collections.unmodifiableList(list)).contains(stateToAdd.getClass()));
        states.addLast(stateToAdd);
        // enter runs after the push, so inside it the new state is already the current one.
        stateToAdd.enter();
    }

    private void exitStates(final List<Class<? extends State>> pathUp) {
        for (Class<? extends State> stateClass : pathUp) {
            // Deepest first, exit is called before the state is removed. The root's exit throws,
            // but paths from pathTo never include the root.
            Preconditions.checkArgument(Objects.equal(stateClass, currentState().getClass()));
            currentState().exit();
            states.removeLast();
        }
    }

    @Override
    public String toString() {
        return "HFSM{" +
                "stateMachineName='" + name + '\'' +
                ", currentState=" + currentState() +
                '}';
    }

    class RootState extends State<E> {
        private StateMachine machine;
        RootState() {
            machine= StateMachine.this;
        }
        @Override
        protected final Optional<? extends Transition<E>> handle(final E event) {
            // Reached only when no deeper state returned a transition. It logs and returns a
            // transition whose apply does nothing, which ends the walk in handle.
            log.warn("{}: Unhandled event \"{}\" in state \"{}\"", this, event, machine.states);
            return noTransition;
        }
        @Override
        protected final void exit() {
            throw new IllegalStateException("Exiting from root state");
        }
    }
}
