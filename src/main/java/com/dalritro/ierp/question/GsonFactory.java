/*
 * Returns a new default Gson, with no custom settings, on each call.
 */
package com.dalritro.ierp.question;

import com.google.gson.Gson;

/**
 * Makes the Gson instance that parses the answer endpoints' replies.
 */
public class GsonFactory {

    public static Gson create() {
        return new Gson();
    }
}
