// Stand-in for Firebase's FirebaseApp: only keeps the application context, stored at process start
// by FirebaseInitProvider, for the remote config stand-in to read resources with.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static Context applicationContext;

    /**
     * Returns nothing here; Firebase's initializeApp returns the FirebaseApp it creates.
     */
    public static void initializeApp(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
