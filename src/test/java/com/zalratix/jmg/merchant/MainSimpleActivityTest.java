/*
 * Tests the home screen against the harness backend: the session check at launch, the retry panel
 * when loading fails, today's order figures, the grouped menu with its icons and badges, reloading
 * on return, the coupon result path, the double-back exit and logout. The expected figures are
 * recomputed from the server's orders collection using today(), which counts orders that are paid
 * and were created on the local calendar day. Instrumentation drives the lifecycle calls, which
 * simulates leaving home and coming back after the server data has changed.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalratix.jmg.merchant.db.MySharedPreferences;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainSimpleActivityTest extends BackendHarness {

    private static final String SHOP = "老街小馆";

    @Test
    public void storedSessionLoadsTheShopAndOpensHome() {
        MainSimpleActivity home = startLoggedIn();
        assertEquals(SHOP, text(home, R.id.title_tv));
        assertEquals("the shop's id, not its user's", 12, MySharedPreferences.getInstance(home).getShopId());
    }

    @Test
    public void rejectedSessionOpensLogin() {
        // storeSession saves a session locally, and expireSessions makes the server reject it, so
        // the launcher's check fails.
        storeSession();
        server.expireSessions();
        GuideActivity guide = startLauncher();
        assertToast("请重新登录！");
        follow(guide, LoginActivity.class);
        // The guide closes itself once it sends the user to login.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void failedLoadShowsTheRetryPanelWhoseButtonLoadsAgain() throws Exception {
        storeSession();
        // With the server stopped, the launcher's load fails and the retry panel is inflated. The
        // test waits for that panel to exist because it is not there at first.
        server.stop();
        GuideActivity guide = startLauncher();
        idleUntil(() -> guide.findViewById(R.id.net_recode) != null);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.net_recode).getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.lin_guide).getVisibility());

        // The server is back up before 重新加载 is clicked, so the second load succeeds.
        server.start();
        clickText(guide.findViewById(R.id.net_recode), "重新加载");
        MainSimpleActivity home = follow(guide, MainSimpleActivity.class);
        assertEquals(SHOP, text(home, R.id.title_tv));
    }

    @Test
    public void homeShowsTodaysFiguresAndTheMenuWithBadgesAndReloadsOnReturn() {
        MainSimpleActivity home = startLoggedIn();
        assertFigures(home);
        for (String group : new String[]{"订单中心", "商品中心", "店铺中心"}) {
            // Each group header appears exactly once inside the expandable list.
            assertEquals(1, views(home, group).size());
        }
        String[] rows = {"订单管理", "消费验证", "我的消息", "菜品管理", "房间管理", "票务管理", "店铺管理", "我的账户"};
        int[] icons = {R.drawable.home_menu, R.drawable.home_verify, R.drawable.hone_message, R.drawable.home_dishes,
                R.drawable.home_home, R.drawable.home_ticket, R.drawable.home_shop, R.drawable.home_my};
        for (int i = 0; i < rows.length; i++) {
            ImageView icon = (ImageView) row(home, rows[i]).findViewById(R.id.image_icon);
            // getCreatedFromResId proves the icon came from the expected drawable resource; the
            // row's name is used as the failure message.
            assertEquals(rows[i], icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The badges appear only after the counts arrive, so the test waits for them.
        idleUntil(() -> badge(home, "订单管理").getVisibility() == View.VISIBLE);
        assertEquals("3", badge(home, "订单管理").getText().toString());
        assertEquals(View.VISIBLE, badge(home, "我的消息").getVisibility());
        assertEquals("4", badge(home, "我的消息").getText().toString());

        // Away from home, the orders get handled, the messages read and an older order is moved to today.
        Instrumentation life = InstrumentationRegistry.getInstrumentation();
        life.callActivityOnPause(home);
        life.callActivityOnStop(home);
        // Once every order has businessStatus "3", the order badge is expected to hide after the
        // reload.
        each("orders").forEach(o -> o.addProperty("businessStatus", "3"));
        each("messages").forEach(m -> m.addProperty("isRead", true));
        // If the chosen order is paid, today's count and total change, and assertFigures
        // recomputes them from the server. get() throws if every order already counts as today's.
        each("orders").filter(o -> !today(o)).findFirst().get().addProperty("createDate", System.currentTimeMillis());
        life.callActivityOnRestart(home);
        life.callActivityOnStart(home);
        life.callActivityOnResume(home);
        // onResume must reload the counts, so the badges go from visible to INVISIBLE without the
        // activity being recreated.
        idleUntil(() -> badge(home, "订单管理").getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, badge(home, "订单管理").getVisibility());
        assertEquals(View.INVISIBLE, badge(home, "我的消息").getVisibility());
        assertFigures(home);
    }

    @Test
    public void aReplyWithoutOneCounterIsAskedOnceMore() {
        AtomicInteger calls = new AtomicInteger();
        // Replaces the reply for this endpoint with one that carries unTreated but lacks the other
        // counter. The handler counts how often it is called.
        server.answer("common/message/handle", () -> {
            calls.incrementAndGet();
            return "{\"result\":{\"code\":1,\"desc\":\"查询成功\"},\"data\":{\"unTreated\":3}}";
        });
        MainSimpleActivity home = startLoggedIn();
        idleFor(1000);
        // Within 1 s home asks exactly twice: the first request and one retry for the missing
        // counter, with no further retries.
        assertEquals(2, calls.get());
        // The counter that was present is still shown.
        assertEquals("3", badge(home, "订单管理").getText().toString());
    }

    @Test
    public void aConsumedCouponWhoseDetailsComeBackEmptyStaysHome() {
        // The details request succeeds but returns an empty data array.
        server.answer("getOrderDetailById", () -> "{\"result\":{\"code\":1,\"desc\":\"查询成功\"},\"data\":[]}");
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "消费验证");
        Intent scan = nextStarted(home);
        // Skips the scanner and hands home a RESULT_OK carrying the full coupon text, phone digits
        // included.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(MainSimpleActivity.RESULT, "13700004444" + "5004" + "2468"));
        assertToast("消费成功");
        idleUntilAnswered();
        // With no order details to show, home starts no activity after the consume.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        MainSimpleActivity home = startLoggedIn();
        pressBack(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // Example: presses at 0 s, 2.1 s and 3.1 s. The gap from the first press is over 2 s, so
        // the second press warns again; the third press comes 1 s after the second, so it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        pressBack(home);
        assertEquals(2, ShadowToast.shownToastCount());
        // The second press showed a toast again, so the toast count is 2.
        assertFalse("a press after 2 s only warns again", home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pressBack(home);
        assertTrue(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100)); // the static flag resets
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        MainSimpleActivity home = startLoggedIn();
        MySharedPreferences prefs = MySharedPreferences.getInstance(home);
        String token = prefs.getToken();
        // delet_item2 is the button that opens SettingActivity.
        home.findViewById(R.id.delet_item2).performClick();
        SettingActivity settings = follow(home, SettingActivity.class);
        tap(settings, "退出登录");
        follow(settings, LoginActivity.class);
        assertToast("退出成功");
        // Logout ends the token's session on the server and clears the phone, the flag and the
        // shop id in the preferences.
        assertFalse(server.hasSession(token));
        assertNull(prefs.getToken());
        assertNull(prefs.getPhone());
        assertFalse(prefs.getFlags());
        assertEquals(0, prefs.getShopId());
    }

    /** Today's paid orders at the stand-in: their count and total on home's two figures. */
    private void assertFigures(MainSimpleActivity home) {
        // The same today() filter is applied to the server's orders here as in the test for each
        // figure.
        String count = String.valueOf(each("orders").filter(this::today).count());
        // Example: realTotal values 64 and 45.5 add up to 109.5, and setScale(2) makes that
        // "109.50". setScale without a rounding mode throws if a sum has more than two decimals.
        String money = each("orders").filter(this::today).map(o -> o.get("realTotal").getAsBigDecimal())
                .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2).toPlainString();
        // Waits until both texts match, since the figures may arrive in separate replies.
        idleUntil(() -> text(home, R.id.order_count).equals(count) && text(home, R.id.order_price).equals(money));
        assertEquals(count, text(home, R.id.order_count));
        assertEquals(money, text(home, R.id.order_price));
    }

    private boolean today(JsonObject order) {
        // createDate is in epoch milliseconds and is read in the system time zone, so "today"
        // follows the local calendar.
        return order.get("paymentStatus").getAsBoolean() && LocalDate.now().equals(
                Instant.ofEpochMilli(order.get("createDate").getAsLong()).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    private Stream<JsonObject> each(String collection) {
        // Streams the server collection sequentially and casts each element to a JsonObject; an
        // element that is not an object would throw.
        return StreamSupport.stream(server.all(collection).spliterator(), false).map(JsonElement::getAsJsonObject);
    }

    private static ArrayList<View> views(MainSimpleActivity home, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only inside the expandable list, matching text content, so views with the same
        // text elsewhere are not counted.
        home.findViewById(R.id.expandableListView).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    private static TextView badge(MainSimpleActivity home, String name) {
        // row comes from the harness and finds the menu row by its label. image_flag is that row's
        // badge.
        return (TextView) row(home, name).findViewById(R.id.image_flag);
    }

    private static void pressBack(MainSimpleActivity home) {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sends both key-down and key-up, then idles so that whatever the press posted, such as a
        // toast or finish, runs before the check.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
