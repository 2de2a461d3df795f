// Stand-in for Umeng push's UmengRegistrar: reads the registration id PushAgent gave this install.
// No push service is behind it. Written from the app's calls, not the library's code.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {

    static final String PREFS = "push_agent";
    static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * The id kept in the app's preferences, or "" before PushAgent.enable has registered.
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
