package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ListView;
import android.widget.TextView;


import com.android.volley.RequestQueue;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.stub.BackendServer;
import com.zalratix.jmg.merchant.web.WebManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The tests' one helper: a fresh, seeded backend stand-in per test, the app's singletons reset,
 * and bounded idling of the main looper until the app has handled a reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS to the stand-in's relay, on x86 and Arm alike
public abstract class BackendHarness {

    protected static final String PHONE = "13800138000";
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        for (Field f : new Field[]{MySharedPreferences.class.getDeclaredField("mySharedPreferences"),
                WebManager.class.getDeclaredField("manager")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // home's back-twice flag is static; the message that clears it dies with the last test
        Field isExit = MainSimpleActivity.class.getDeclaredField("isExit");
        isExit.setAccessible(true);
        isExit.set(null, false);
        server = new BackendServer();
        server.start();
    }

    @After
    public void stopBackend() {
        // replies still on their way would reach the next test's main looper
        MyApplication.mQueue.cancelAll(request -> true);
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

    /** Idles until the app's requests in flight have been answered and handled. */
    protected static void idleUntilAnswered() {
        try {
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            java.util.Set<?> inFlight = (java.util.Set<?>) current.get(MyApplication.mQueue);
            idleUntil(() -> {
                synchronized (inFlight) {
                    return inFlight.isEmpty();
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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

    /** Starts the screen as one step, as a device does: replies to its first requests come after its first layout. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // On a device no reply is handled before the new screen's first frame: the app's requests
        // go out once Robolectric has run that frame.
        RequestQueue queue = MyApplication.mQueue;
        queue.stop();
        T activity;
        try {
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // A device's status bar, which Robolectric's window lacks: the layouts that fit system
            // windows start below it, and the app's status-bar tint covers it, not the title bar.
            int statusBar = activity.getResources().getDimensionPixelSize(
                    activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setSystemWindowInsets(Insets.of(0, statusBar, 0, 0)).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        } finally {
            queue.start();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the activity starts another one, checks its class and launches it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = nextStarted(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, parceled(intent));
    }

    /** The user comes back to that screen when the one on top of it closes: restart, start, resume. */
    protected static void comeBackTo(Activity activity) {
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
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
        storeSession();
        MainSimpleActivity home = follow(startLauncher(), MainSimpleActivity.class);
        idleUntilAnswered();
        return home;
    }

    /** Stores a session of the seed's merchant as a login does; returns the preferences. */
    protected MySharedPreferences storeSession() {
        MySharedPreferences prefs = MySharedPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setToken(server.login(7));
        prefs.setPhone(PHONE);
        prefs.setUserid(7);
        prefs.setFlags(true);
        prefs.setJsons(server.all("resources").toString());
        return prefs;
    }

    /** clickText on a screen's row where a finger can reach it: the row lies inside the window. */
    protected static void tap(Activity screen, String text) {
        View root = screen.getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        for (View view : found) {
            view.getLocationOnScreen(at);
            assertTrue(text + " lies below the window", at[1] + view.getHeight() <= root.getHeight());
        }
        clickText(root, text);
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

    /** The list row (the child of its AdapterView) below root that shows that text. */
    protected static View row(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals("views with text " + text, 1, found.size());
        View view = found.get(0);
        while (!(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The list row on that screen that shows that text. */
    protected static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows of a pull-to-refresh list, without its loading header and footer. */
    protected static int listRows(PullToRefreshListView list) {
        ListView inner = list.getRefreshableView();
        return inner.getAdapter() == null ? 0 : inner.getCount() - inner.getHeaderViewsCount() - inner.getFooterViewsCount();
    }

    /** A copy of the intent through a parcel, as Android passes intents between activities. */
    protected static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** Hands a finished activity's result to the activity that started it, as Android does. */
    protected static void returnResult(Activity finished, Activity to) {
        assertTrue(finished.getClass().getSimpleName() + " has not finished", finished.isFinishing());
        Intent result = shadowOf(finished).getResultIntent();
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), result == null ? null : parceled(result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Puts a small real PNG of that colour (0xRRGGBB) in the device's gallery through the media
     * store, as a camera app would, each one newer than the last.
     */
    protected static void galleryImage(String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 24 * 16; i++) {
            image.setRGB(i % 24, i / 24, rgb);
        }
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor file = media.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            file.moveToFirst();
            new File(file.getString(0)).getParentFile().mkdirs();
            ImageIO.write(image, "png", new File(file.getString(0)));
        }
        // The store dates in whole seconds; the row id keeps pictures added in one second in order.
        row.clear();
        row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 + Long.parseLong(uri.getLastPathSegment()));
        media.update(uri, row, null, null);
    }

    /** The picture the stand-in stored under that id: its size and its top-left pixel, "24x16 FF0000". */
    protected String storedPicture(String id) throws IOException {
        byte[] bytes = server.image(id);
        assertNotNull("no picture " + id, bytes);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        return image.getWidth() + "x" + image.getHeight() + String.format(" %06X", image.getRGB(0, 0) & 0xFFFFFF);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger drag on a pull-to-refresh list: down from its top or up from its end (scrolled there first). */
    protected static void pull(PullToRefreshListView list, boolean down) {
        ListView inner = list.getRefreshableView();
        inner.setSelection(down ? inner.getHeaderViewsCount() : inner.getCount() - inner.getFooterViewsCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        float x = list.getWidth() / 2f, y = down ? 5 : list.getHeight() - 5, step = down ? 40 : -40;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
