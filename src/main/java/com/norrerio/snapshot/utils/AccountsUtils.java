package com.norrerio.snapshot.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountsUtils
{
    /**
     * The first account on the device named by an email address, or "" when there is none.
     */
    public static String getEmail(Context context)
    {
        for (Account account : AccountManager.get(context).getAccounts())
        {
            if (ValidationUtils.isEmailValid(account.name))
            {
                return account.name;
            }
        }
        return "";
    }
}
