/*
 * Checks whether a string has email-address form, using Android's built-in pattern.
 */
package com.renrovo;

import android.util.Patterns;

public class ValidationHelper {

    public static boolean validateEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
