// Stand-in for Google Sign-In (play-services-auth): there are no Play services here, so there is no account:
// the sign-in result is a Task failing with ApiException 12501 (sign-in cancelled) and the last
// signed-in account is null.
// Test hook: a test may set testAccount; the sign-in result and the last signed-in account are then
// that account (until the test clears it).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    /** Set by a test only: the account the user picks. */
    public static GoogleSignInAccount testAccount;

    /**
     * Context and options are ignored; the library's client signs in with those options.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return testAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (testAccount != null) {
            return Tasks.forResult(testAccount);
        }
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
    }
}
