/*
 * Checks user input: an access code is valid at exactly ten characters, and an email must match
 * Android's EMAIL_ADDRESS pattern.
 */
package com.norrerio.snapshot.utils;

import android.util.Patterns;

public class ValidationUtils
{
    public static boolean isAccessCodeValid(String targetCode)
    {
        return targetCode.length() == 10;
    }

    public static boolean isEmailValid(String email)
    {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
