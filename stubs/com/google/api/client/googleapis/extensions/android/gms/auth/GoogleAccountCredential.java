// Stand-in for Google Play services' account credential, not the real library: no token service
// is asked; each request carries a token made from the selected account's name.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {

    private Account selectedAccount;

    private GoogleAccountCredential() {}

    /** The context and scopes are not used by the stand-in. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        // Unlike the library, no interceptor or unsuccessful-response handler is set, so a 401
        // never clears and refetches the token.
        request.getHeaders().setAuthorization("Bearer stand-in-" + selectedAccount.name);
    }
}
