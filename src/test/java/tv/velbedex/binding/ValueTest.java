/*
 * Tests Value's listener contract: subscribing delivers the current value at once, set notifies
 * only when the value changes, and a listener that unsubscribes inside its own call does not keep
 * the others from hearing that change.
 */
package tv.velbedex.binding;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** A Value tells its listeners of each change, and only of changes. */
public class ValueTest {

    @Test
    public void listenersHearTheValueThenEachChangeOnly() {
        Value<String> value = Value.of("a");
        final List<String> heard = new ArrayList<>();
        Subscription subscription = value.subscribe(new Listener<String>() {
            @Override
            public void onChange(String newValue) {
                heard.add(newValue);
            }
        }, null);
        // Traced: subscribe heard "a"; set("a") and the second set("b") change nothing, so heard
        // stays [a, b]; "c" comes after unsubscribe and is not heard, though get returns it.
        value.set("a");
        value.set("b");
        value.set("b");
        subscription.unsubscribe();
        value.set("c");
        assertEquals(Arrays.asList("a", "b"), heard);
        assertEquals("c", value.get());
    }

    @Test
    public void aListenerThatUnsubscribesInItsCallLetsTheOthersHearTheChange() {
        Value<String> value = Value.of("a");
        final List<String> heard = new ArrayList<>();
        final Subscription[] once = new Subscription[1];
        once[0] = value.subscribe(new Listener<String>() {
            @Override
            public void onChange(String newValue) {
                if (newValue.equals("b")) {
                    // Unsubscribes while the value is notifying; the second listener must still
                    // get "b", and then "c".
                    once[0].unsubscribe();
                }
            }
        }, null);
        value.subscribe(new Listener<String>() {
            @Override
            public void onChange(String newValue) {
                heard.add(newValue);
            }
        }, null);
        value.set("b");
        value.set("c");
        assertEquals(Arrays.asList("a", "b", "c"), heard);
    }
}
