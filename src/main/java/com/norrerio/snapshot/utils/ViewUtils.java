/*
 * Shows an error on an EditText and moves focus to it.
 */
package com.norrerio.snapshot.utils;

import android.widget.EditText;

public class ViewUtils
{
    public static void setEditTextError(EditText editText, String error)
    {
        editText.setError(error);
        editText.requestFocus();
    }
}
