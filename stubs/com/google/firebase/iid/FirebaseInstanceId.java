package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID (push tokens need Google Play services and Google's servers).
 * Gives a random token made on first use and kept in the app's preferences, so it stays the same
 * for the install.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * This never returns null; Firebase gives null until a token is fetched.
     */
    public synchronized String getToken() {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            if (token == null) token = UUID.randomUUID().toString();
            return token;
        }
        SharedPreferences prefs = app.getSharedPreferences("firebase_iid", 0);
        String stored = prefs.getString("token", null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString("token", stored).commit();
        }
        return stored;
    }
}
