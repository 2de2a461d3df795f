package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.stub.BackendServer;
import com.zalratix.jmg.merchant.web.WebManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' one helper: a fresh, seeded backend stand-in per test, the app's singletons reset,
 * and bounded idling of the main looper until the app has handled a reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendHarness {

    protected static final String PHONE = "13800138000";
    protected BackendServer server;
    private static Object backend = new Object();

    @Before
    public void startBackend() throws Exception {
        for (Field f : new Field[]{MySharedPreferences.class.getDeclaredField("mySharedPreferences"),
                WebManager.class.getDeclaredField("manager")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        server = new BackendServer();
        server.start();
        backend = server;
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Idles the main looper until the condition holds or 20 s pass; returns the condition. */
    protected static boolean idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Idles while replies may still come, where nothing is expected to change. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Waits for the toast with that text. */
    protected static void assertToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity;
        // On a device no reply is handled before the new screen's first layout: the stand-in
        // answers only once Robolectric has run that first frame.
        synchronized (backend) {
            activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the activity starts another one, checks its class and launches it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static Intent nextStarted(Activity from) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** The launcher activity after the network comes up (the system's sticky broadcast). */
    protected static GuideActivity startLauncher() {
        GuideActivity guide = launch(GuideActivity.class, new Intent());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    /** Stores a session as a login does: the start then loads the shop and opens home. */
    protected MainSimpleActivity startLoggedIn() {
        MySharedPreferences prefs = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.stoneToken(server.login(7));
        prefs.setPhone(PHONE);
        prefs.setUserid(7);
        prefs.setFlags(true);
        prefs.setJsons(server.all("resources").toString());
        MainSimpleActivity home = follow(startLauncher(), MainSimpleActivity.class);
        idleUntil(() -> !((TextView) home.findViewById(R.id.order_count)).getText().toString().isEmpty());
        return home;
    }

    /** Clicks the view below root whose text is that text. */
    protected static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.size() > 1) { // texts that merely contain it don't count then
            found.removeIf(v -> !(v instanceof TextView) || !text.equals(((TextView) v).getText().toString()));
        }
        assertEquals("views with text " + text, 1, found.size());
        View view = found.get(0);
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
