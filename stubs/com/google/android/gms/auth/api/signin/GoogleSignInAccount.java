// Stand-in for Google Sign-In (Google Play services), not the real library: an account signed in
// through the stand-in GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

    /**
     * Only this Account is kept; the library's account also carries the email, id, display name
     * and granted scopes.
     */
    private final Account account;

    GoogleSignInAccount(String name) {
        account = new Account(name, "com.google");
    }

    public Account getAccount() {
        return account;
    }
}
