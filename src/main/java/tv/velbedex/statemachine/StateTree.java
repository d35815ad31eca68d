package tv.velbedex.statemachine;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

/**
 * A simple immutable tree of values.
 */
public final class StateTree<T> {
    /**
     * Neither field is reassigned after construction.
     */
    private T value;
    private Set<StateTree<T>> children;

    @SafeVarargs
    public static <T> StateTree<T> of(final T value, final StateTree<T>... children) {
        // A set keeps only one of two equal subtrees. The size check turns that into an
        // IllegalArgumentException instead of a silent loss.
        final Set<StateTree<T>> arg = ImmutableSet.copyOf(children);
        // every child must be distinct
        Preconditions.checkArgument(arg.size() == children.length);
        return of(value, arg);
    }

    public static <T> StateTree<T> of(final T value, final Set<StateTree<T>> children) {
        return new StateTree<T>(value, ImmutableSet.copyOf(children));
    }

    private StateTree(final T value, final Set<StateTree<T>> children) {
        // Neither the value nor the children may be null.
        this.value = Preconditions.checkNotNull(value);
        this.children = Preconditions.checkNotNull(children);
    }

    /**
     * Returns true, if the value is contained in one of the direct child nodes.
    */
    public final boolean contains(final T value) {
        for (final StateTree<T> child : children) {
            if (Objects.equal(value, child.value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the subtree, if the path indicated in the argument list exists. Otherwise, it fails with an exception
     * somewhere along the way.
    */
    public final StateTree<T> descend(final List<T> pathRelativeToThis) {
        StateTree<T> result = this;
        for (final T value : pathRelativeToThis) {
            // If no child matches, result stays put and the verify below fails. The exception is a
            // value equal to the current node's own value, which StateMachine relies on for the
            // root class.
            for (final StateTree<T> child : result.children) {
                if (Objects.equal(child.value, value)) {
                    result = child;
                    break;
                }
            }
            Verify.verify(Objects.equal(value, result.value));
        }
        return result;
    }

    /**
     * Finds the path from this node to the node holding the target value, excluding this node.
     * @return path to the target, excluding me, if it exists in this tree, or absent, if the path does not exist.
     */
    public final Optional<List<T>> pathTo(final T target) {
        // A path to this node is empty. Otherwise the first child whose subtree holds the target
        // is prepended, e.g. Root→A→B gives [A, B] for pathTo(B).
        if (Objects.equal(value, target)) {
            return Optional.of(Collections.<T>emptyList());
        } else {
            for (final StateTree<T> child : children) {
                final Optional<List<T>> childPath= child.pathTo(target);
                if (childPath.isPresent()) {
                    return Optional.of(new ImmutableList.Builder<T>().add(child.value).addAll(childPath.get()).build());
                }
            }
        }
        return Optional.absent();
    }

    /**
     * Pre-order: this node first, then each child subtree depth-first.
     */
    public final void forEachNode(final Function<T, Void> function) {
        function.apply(value);
        for (final StateTree<T> child: children) {
            child.forEachNode(function);
        }
    }

    static <T> List<T> skipFirst(final int n, final List<T> list) {
        return ImmutableList.copyOf(Iterables.skip(list, n).iterator());
    }

    @Override
    public final boolean equals(final @Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final StateTree that = (StateTree) o;

        // Structural equality over value and child set, so equal subtrees collapse when put in a
        // set.
        return children.equals(that.children) && value.equals(that.value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode() * 31 + children.hashCode();
    }

    @Override
    public final String toString() {
        return "Tree{" +
                "value=" + value +
                ", children=" + children +
                '}';
    }

}
