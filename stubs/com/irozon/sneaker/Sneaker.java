package com.irozon.sneaker;

import android.app.Activity;
import android.widget.Toast;

/**
 * Stand-in for the Sneaker alert library (it can't be had here): the error shows as a toast with
 * its title and message.
 */
public class Sneaker {

    private final Activity activity;
    private String title = "";
    private String message = "";

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setMessage(String message) {
        this.message = message;
        return this;
    }

    public void sneakError() {
        Toast.makeText(activity, title + ": " + message, Toast.LENGTH_LONG).show();
    }
}
