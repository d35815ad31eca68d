/* Stand-in for part of quince, a renamed build of Guava with a few types of its own (it can't be had here): only what the player SDK calls, under the names it calls; Guava does the work. */
package quince;

import com.google.common.base.Strings;

/** Checks that should always hold (Guava's Verify); they throw quince's VerifyException. */
public final class Verify {
    private Verify() {}

    public static void verify(boolean expression) {
        verify(expression, "expected a condition that held");
    }

    public static void verify(boolean expression, String template, Object... args) {
        if (!expression) {
            throw new VerifyException(Strings.lenientFormat(template, args));
        }
    }

    public static <T> T verifyNotNull(T reference) {
        return verifyNotNull(reference, "expected a non-null reference");
    }

    public static <T> T verifyNotNull(T reference, String template, Object... args) {
        verify(reference != null, template, args);
        return reference;
    }
}
