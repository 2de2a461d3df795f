// Stand-in for Umeng push's PushAgent: registers this install under a random id kept in the app's
// preferences (the same id on every start) and tells the callback. No push service is behind it and
// no message ever arrives. Written from the app's calls, not the library's code.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

    private static final String TAG = "PushAgent";

    private final Context context;
    private boolean pushCheck;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * An agent for the app of context. It keeps no state of its own beyond the caller's settings:
     * the id lives in the app's preferences.
     */
    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    /**
     * When set, onAppStart logs the registration state.
     */
    public void setPushCheck(boolean pushCheck) {
        this.pushCheck = pushCheck;
    }

    public void onAppStart() {
        if (pushCheck) {
            Log.d(TAG, "app start, registration id: \"" + UmengRegistrar.getRegistrationId(context) + "\"");
        }
    }

    /**
     * Registers this install: the first time a new id is made and stored, later the stored one is
     * used. The callback gets the id on the main thread.
     */
    public void enable(final IUmengRegisterCallback callback) {
        String id = UmengRegistrar.getRegistrationId(context);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            UmengRegistrar.prefs(context).edit().putString(UmengRegistrar.KEY_REGISTRATION_ID, id).commit();
        }
        final String registrationId = id;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegistered(registrationId);
            }
        });
    }

    /**
     * Keeps the alias of the given type in the preferences beside the registration id.
     */
    public void addAlias(String alias, String type) {
        UmengRegistrar.prefs(context).edit().putString("alias_" + type, alias).apply();
    }
}
