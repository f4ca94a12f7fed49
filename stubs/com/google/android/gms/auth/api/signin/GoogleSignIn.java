// Stand-in for Google Sign-In (Google Play services), not the real library: no Google service is
// reached; signIn takes the device's Google account (AccountManager) or the name given, and keeps
// its name in this stand-in's own SharedPreferences file.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {

    private static final String PREFERENCES = "google_sign_in_stand_in";
    private static final String ACCOUNT_NAME = "account_name";

    private GoogleSignIn() {}

    /** The account signed in through signIn, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = preferences(context).getString(ACCOUNT_NAME, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    /** Signs in the device's Google account (AccountManager, type "com.google"); null when there is none. */
    public static GoogleSignInAccount signIn(Context context) {
        // The library has no such method and signs in through a GoogleSignInClient intent the user
        // answers; this stub takes the first com.google account without asking.
        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
        return accounts.length == 0 ? null : signIn(context, accounts[0].name);
    }

    /** Signs the named account in; a null or empty name signs nothing in and gives null. */
    public static GoogleSignInAccount signIn(Context context, String accountName) {
        if (accountName == null || accountName.isEmpty()) return null;
        preferences(context).edit().putString(ACCOUNT_NAME, accountName).commit();
        return new GoogleSignInAccount(accountName);
    }

    public static void signOut(Context context) {
        preferences(context).edit().remove(ACCOUNT_NAME).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
