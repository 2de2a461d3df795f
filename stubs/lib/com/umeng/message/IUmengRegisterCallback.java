// Stand-in for Umeng push's IUmengRegisterCallback: told the device's registration id once PushAgent
// has registered. Written from the app's calls, not the library's code.
package com.umeng.message;

public interface IUmengRegisterCallback {

    /**
     * Called on the main thread with the registration id.
     */
    void onRegistered(String registrationId);
}
