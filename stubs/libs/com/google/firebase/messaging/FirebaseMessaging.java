// Stand-in for Firebase Messaging: there are no Play services here, so the device token task fails.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Always fails, unlike Firebase, which yields the registration token.
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
