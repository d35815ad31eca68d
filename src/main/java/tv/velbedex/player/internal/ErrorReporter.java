/*
 * Holds an ErrorListener given at construction and forwards unknown-error reports to its
 * onUnknownError callback.
 */
package tv.velbedex.player.internal;

import tv.velbedex.player.api.ErrorListener;

public class ErrorReporter {
    private final ErrorListener errorListener;

    public void reportUnknownError() {
        errorListener.onUnknownError();
    }

    public ErrorReporter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
