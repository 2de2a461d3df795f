/*
 * Exercises the order management screen and the order details and refund screens it opens, against
 * the harness's server. The screen has three tabs: to handle, handled and refunds. Each tab is a
 * pull-to-refresh list, switched either by swiping the pager or through the radio group. Tests
 * find lists and rows by the order numbers they show and drive them with synthetic touch drags.
 * They check statuses, reasons and flow logs on the server's records. openOrders, or a test
 * itself, sets the shared root field to the order screen's decor view, and every lookup helper
 * searches below root, so root must be set before seen, rowWith, listWith or viewWith(root, ...)
 * are used.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrderMangerActivityTest extends BackendHarness {

    /**
     * Expected times are built with this pattern from the server's millis, so they compare
     * directly with the screens' text.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Decor view of the order screen under test, read by every text lookup in this class.
     */
    private View root;

    @Test
    public void listsTheThreeTabsWithPagingPullToRefreshAndCountdown() throws Exception {
        OrderMangerActivity orders = openOrders();
        PullToRefreshListView toHandle = listWith("JM1805015001");
        // At start three orders are in the to-handle state.
        assertEquals(3, listRows(toHandle));
        View row = rowWith("JM1805015001");
        assertEquals("[餐饮订单]", text(row, R.id.serverce_id));
        assertEquals("￥116.0", text(row, R.id.order_price));
        assertEquals("张先生 13700001111", text(row, R.id.order_name_phone1) + text(row, R.id.order_name_phone2));
        assertEquals(df.format(new Date(server.find("orders", 5001).get("createDate").getAsLong())), text(row, R.id.order_build_time));
        assertEquals("[住宿订单]", text(rowWith("JM1805015002"), R.id.serverce_id));
        // Two hours after the update 12 minutes ago, counting down each second.
        String countdown = text(row, R.id.countDown);
        assertTrue(countdown, countdown.matches("倒计时: 1:4\\d:\\d+"));
        // Both real time and the main looper's clock are moved on by a second before the row is
        // read again, so the countdown text changes whichever clock it follows.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdown, text(rowWith("JM1805015001"), R.id.countDown));

        // Handled tab by swiping: the first page of 10, pull up for the 11th.
        drag(orders.findViewById(R.id.viewpager), -250, 0);
        // A leftward drag of 250 on the pager moves to the second tab and checks its radio button.
        assertEquals(R.id.order2, ((RadioGroup) orders.findViewById(R.id.title_group)).getCheckedRadioButtonId());
        PullToRefreshListView handled = listWith("JM1805015004");
        assertEquals(10, listRows(handled));
        assertEquals(R.drawable.paid, image(rowWith("JM1805015004"), R.id.order_status));
        // Dragging up first scrolls to the last row (see drag), and the pull loads the next page:
        // ten plus one gives eleven.
        drag(handled, 0, -300);
        assertTrue(idleUntil(() -> listRows(handled) == 11));
        // The eleventh row is below the fold, so the list is scrolled before looking it up.
        scrollToEnd(handled);
        assertTrue(seen("JM1805015014"));
        assertEquals(R.drawable.sign_menu_consume, image(rowWith("JM1805015014"), R.id.order_status));

        // Refunds tab by its radio button; a pull down reloads it after a to-handle order timed out.
        clickText(root, "退款");
        PullToRefreshListView refunds = listWith("JM1805015019");
        assertEquals(6, listRows(refunds));
        assertEquals(R.drawable.apply, image(rowWith("JM1805015019"), R.id.order_status));
        // Changing order 5001's status to 2 on the server puts it in the refunds tab, so a pull
        // down reloads that tab from six rows to seven.
        server.find("orders", 5001).addProperty("businessStatus", "2");
        drag(refunds, 0, 300);
        assertTrue(idleUntil(() -> listRows(refunds) == 7));
        assertTrue(seen("JM1805015001"));
        scrollToEnd(refunds);
        assertEquals(R.drawable.complete, image(rowWith("JM1805015020"), R.id.order_status));
    }

    @Test
    public void anExpiredOrderLeavesTheOtherCountdownsRunning() throws Exception {
        long updated = server.find("orders", 5001).get("updateDate").getAsLong();
        // Order 5002's update time is set three hours before 5001's, so its two-hour window has
        // passed. Its countdown must stay at zero without stopping the tick on 5001's row.
        server.find("orders", 5002).addProperty("updateDate", updated - 3 * 3600 * 1000L);
        openOrders();
        String countdown = text(rowWith("JM1805015001"), R.id.countDown);
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdown, text(rowWith("JM1805015001"), R.id.countDown));
        assertEquals("倒计时: 00:00:00", text(rowWith("JM1805015002"), R.id.countDown));
    }

    @Test
    public void reloadingAnotherTabKeepsTheToHandleTabsPaging() {
        // Moving orders 5007 to 5014 into status 1 gives the to-handle tab three plus eight,
        // eleven orders: ten on the first page and one more after a pull up.
        for (long id = 5007; id <= 5014; id++) {
            server.find("orders", id).addProperty("businessStatus", "1");
        }
        openOrders();
        PullToRefreshListView toHandle = listWith("JM1805015001");
        assertEquals(10, listRows(toHandle));
        drag(toHandle, 0, -300);
        assertTrue(idleUntil(() -> listRows(toHandle) == 11));
        clickText(root, "已处理");
        // Reloading the handled tab must not touch the to-handle tab's paging. Eleven is every
        // to-handle order, so after one more pull up the count must neither fall back to ten nor
        // grow.
        drag(listWith("JM1805015004"), 0, 300);
        idleUntilAnswered();
        clickText(root, "待处理");
        frames();
        drag(toHandle, 0, -300);
        idleUntilAnswered();
        frames();
        assertEquals(11, listRows(toHandle));
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        openOrders();
        clickText(root, "已处理");
        PullToRefreshListView handled = listWith("JM1805015004");
        // The handled tab's page-two request fails while the server is down. After the restart,
        // the next pull up must ask for page two again and append its single row, making eleven.
        server.stop();
        drag(handled, 0, -300);
        idleUntilAnswered();
        server.start();
        frames();
        drag(handled, 0, -300);
        assertTrue("page 2 appended", idleUntil(() -> listRows(handled) == 11));
    }

    @Test
    public void acceptsFromTheListRowAndFromTheDetails() {
        OrderMangerActivity orders = openOrders();
        PullToRefreshListView toHandle = listWith("JM1805015001");
        clickText(rowWith("JM1805015001"), "接单");
        // Accepting from the row sets status 3 on the server and removes the row, taking the
        // to-handle list from three to two.
        assertTrue(idleUntil(() -> "3".equals(status(5001))));
        assertTrue(idleUntil(() -> listRows(toHandle) == 2));
        // Frames run so the removed row is gone from the laid-out views before the lookup.
        frames();
        assertNull(viewWith(root, "JM1805015001"));

        clickText(root, "JM1805015002");
        OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
        clickText(details.getWindow().getDecorView(), "接单");
        assertTrue(idleUntil(details::isFinishing));
        assertEquals("3", status(5002));
        // Accepting from the details screen must leave exactly one flow log for order 5002.
        assertEquals(1, server.all("flowLogs").asList().stream()
                .filter(l -> l.getAsJsonObject().get("mcOrderId").getAsLong() == 5002).count());
    }

    @Test
    public void rejectsWithTheTypedReasonFromTheListRowAndFromTheDetails() {
        OrderMangerActivity orders = openOrders();
        clickText(rowWith("JM1805015001"), "拒单");
        // The reject button opens a dialog. reject() types the reason and confirms, and the server
        // then holds status 5 with that text as cancelReason.
        reject("食材已售完");
        assertTrue(idleUntil(() -> "5".equals(status(5001))));
        assertEquals("食材已售完", server.find("orders", 5001).get("cancelReason").getAsString());

        clickText(root, "JM1805015002");
        OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
        clickText(details.getWindow().getDecorView(), "拒单");
        reject("当日客满");
        assertTrue(idleUntil(details::isFinishing));
        assertEquals("5", status(5002));
        assertEquals("当日客满", server.find("orders", 5002).get("cancelReason").getAsString());
    }

    @Test
    public void detailsOfAToHandleOrderAndViewOnlyOfAHandledOne() {
        OrderMangerActivity orders = openOrders();
        clickText(root, "JM1805015001");
        OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
        assertEquals("餐饮订单", text(details, R.id.serType));
        assertEquals("JM1805015001", text(details, R.id.orderId));
        assertEquals("张先生", text(details, R.id.orderPhone_name));
        assertEquals("13700001111", text(details, R.id.orderPhone_phone));
        assertEquals("少放辣", text(details, R.id.description));
        assertEquals("3", text(details, R.id.time3));
        assertEquals("￥116.0", text(details, R.id.order_price));
        View items = details.findViewById(R.id.data_list_view);
        // The product name's parent is its item row, which also holds count and price: 2 × 48.0
        // gives the 96.0 subtotal.
        View item = (View) viewWith(items, "红烧肉[48.0]").getParent();
        assertEquals("×2 96.0元", text(item, R.id.product_count) + " " + text(item, R.id.product_price));
        assertNotNull(viewWith(items, "葱包桧[10.0]"));
        // A to-handle order shows the accept and reject controls and hides the status image, while
        // the handled order checked below does the reverse.
        assertEquals(View.VISIBLE, details.findViewById(R.id.controls).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.order_status).getVisibility());
        clickText(details.getWindow().getDecorView(), "返回");

        clickText(root, "已处理");
        assertTrue(seen("JM1805015004"));
        clickText(root, "JM1805015004");
        OrderDetailsActivity handled = follow(orders, OrderDetailsActivity.class);
        assertEquals("JM1805015004", text(handled, R.id.orderId));
        assertEquals("10+", text(handled, R.id.time3));
        assertEquals(View.GONE, handled.findViewById(R.id.controls).getVisibility());
        assertEquals(View.VISIBLE, handled.findViewById(R.id.order_status).getVisibility());
        assertEquals(R.drawable.paid, image(handled.getWindow().getDecorView(), R.id.order_status));
    }

    @Test
    public void aTabChosenBeforeItsFirstPageCameShowsItWhenItComes() {
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "订单管理");
        root = follow(home, OrderMangerActivity.class).getWindow().getDecorView();
        clickText(root, "已处理");
        assertTrue(seen("JM1805015004"));
    }

    @Test
    public void refundDetailsFromTheRefundsTabAndFromAPush() {
        OrderMangerActivity orders = openOrders();
        clickText(root, "退款");
        assertTrue(seen("JM1805015019"));
        clickText(root, "JM1805015019");
        OrderRefundActivity refund = follow(orders, OrderRefundActivity.class);
        assertEquals("餐饮订单", text(refund, R.id.orderType));
        assertEquals("【游客申请退款】临时有事", text(refund, R.id.resonType));
        assertEquals("提交申请", text(refund, R.id.num_title1));
        assertEquals("退款完成", text(refund, R.id.num_title2));
        // The applied step's marker uses the pressed drawable and the completion step's marker the
        // normal one.
        assertEquals(R.drawable.my_refund_yuan_press, image(refund.getWindow().getDecorView(), R.id.iamg1));
        assertEquals(R.drawable.my_refund_yuan_normal, image(refund.getWindow().getDecorView(), R.id.iamg2));
        String applied = df.format(new Date(server.find("flowLogs", 8).get("createDate").getAsLong()));
        // The applied time is flow log 8's createDate, which the screen shows only after its own
        // request, hence the wait.
        assertTrue(idleUntil(() -> applied.equals(text(refund, R.id.update_time))));

        // The push service starts the screen with the order's id; back then opens the launcher.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), OrderRefundActivity.class)
                .putExtra("from", "1").putExtra("data", "{\"id\":\"5017\"}");
        // The pushed intent carries from set to 1 and the order id as JSON under data. The screen
        // loads that order by itself, so its number is awaited.
        OrderRefundActivity pushed = launch(OrderRefundActivity.class, push);
        assertTrue(idleUntil(() -> "JM1805015017".equals(text(pushed, R.id.orderId))));
        assertEquals("【游客申请退款】行程有变", text(pushed, R.id.resonType));
        assertEquals("退款完成", text(pushed, R.id.num_title2));
        String done = df.format(new Date(server.find("flowLogs", 5).get("updateDate").getAsLong()));
        assertTrue(idleUntil(() -> done.equals(text(pushed, R.id.compla_time))));
        assertEquals(View.VISIBLE, pushed.findViewById(R.id.compla_time).getVisibility());
        // Back on a screen opened from a push starts GuideActivity with upOrDown false and
        // finishes the refund screen.
        pushed.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent launcher = nextStarted(pushed);
        assertEquals(GuideActivity.class.getName(), launcher.getComponent().getClassName());
        assertFalse(launcher.getBooleanExtra("upOrDown", true));
        assertTrue(pushed.isFinishing());
    }

    @Test
    public void acceptingAnOrderNoLongerToHandleShowsTheRefusal() {
        OrderMangerActivity orders = openOrders();
        clickText(root, "JM1805015001");
        OrderDetailsActivity details = follow(orders, OrderDetailsActivity.class);
        // The order leaves the to-handle state on the server after its details opened. Accepting
        // is then refused with a toast, the screen stays open and the status remains 2.
        server.find("orders", 5001).addProperty("businessStatus", "2");
        clickText(details.getWindow().getDecorView(), "接单");
        assertToast("订单已处理，无法接单");
        assertFalse(details.isFinishing());
        assertEquals("2", status(5001));
    }

    @Test
    public void anExpiredSessionOpensLogin() {
        MainSimpleActivity home = startLoggedIn();
        server.expireSessions();
        clickText(home.getWindow().getDecorView(), "订单管理");
        OrderMangerActivity orders = follow(home, OrderMangerActivity.class);
        Intent login = nextStarted(orders);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry both firstFlag and myFlags set true.
        assertTrue(login.getBooleanExtra("firstFlag", false));
        assertTrue(login.getBooleanExtra("myFlags", false));
        assertToast("请重新登录！");
        assertTrue(orders.isFinishing());
    }

    @Test
    public void anEmptyTabShowsTheNoRecordsPanel() {
        // With the three to-handle orders moved to status 2, the to-handle tab's first page comes
        // back empty.
        for (long id = 5001; id <= 5003; id++) {
            server.find("orders", id).addProperty("businessStatus", "2");
        }
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "订单管理");
        OrderMangerActivity orders = follow(home, OrderMangerActivity.class);
        root = orders.getWindow().getDecorView();
        // There is no row to wait for, so the test idles a fixed 1.5 seconds for the first pages
        // to answer.
        idleFor(1500);
        frames();
        View panel = orders.findViewById(R.id.order_recode);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNull(viewWith(root, "JM1805015001"));

        // The no-records panel follows the chosen tab: hidden for the handled tab, which has rows,
        // and shown again on switching back.
        clickText(root, "已处理");
        assertTrue(seen("JM1805015004"));
        assertEquals(View.GONE, panel.getVisibility());
        clickText(root, "待处理");
        frames();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    /** Home's 订单管理 row opens the order list; waits for its to-handle rows. */
    private OrderMangerActivity openOrders() {
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "订单管理");
        OrderMangerActivity orders = follow(home, OrderMangerActivity.class);
        root = orders.getWindow().getDecorView();
        // The first to-handle row is awaited before the other tabs' requests are awaited.
        assertTrue(seen("JM1805015001"));
        idleUntilAnswered(); // the other two tabs' first pages too: a tab shows its list as it is when chosen
        return orders;
    }

    /** Types the reason into the reject dialog and presses its submitting button. */
    private static void reject(String reason) {
        // The reject dialog is the latest one Robolectric recorded, and it must be a showing
        // CustomDialog.
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.getEditText()).setText(reason);
        clickText(dialog.getWindow().getDecorView(), "确定");
        // Confirming with a reason dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    private String status(long orderId) {
        // Reads businessStatus straight from the server record, for example 3 after accepting or 5
        // after rejecting.
        return server.find("orders", orderId).get("businessStatus").getAsString();
    }

    /** Lets the screen's next frames run (layout of new rows, scrolling). */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits, letting frames run, until a view shows that text. */
    private boolean seen(String text) {
        return idleUntil(() -> {
            // Each poll advances the looper by 20 ms, so layout can put new rows on screen before
            // the search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return viewWith(root, text) != null;
        });
    }

    /** The view with that text below root, or null. */
    private static View viewWith(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Only the first match is returned, and matching is by contained text, so a longer text
        // that includes the string also matches.
        return found.isEmpty() ? null : found.get(0);
    }

    /** The list row that shows that text. */
    private View rowWith(String text) {
        View v = viewWith(root, text);
        // Climbs parents up to the direct child of a ListView, which is the row view. The text
        // must be shown, or the null lookup fails on getParent.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The pull-to-refresh list that shows that text. */
    private PullToRefreshListView listWith(String text) {
        assertTrue(seen(text));
        View v = viewWith(root, text);
        // Climbs from the matching view up to the enclosing pull-to-refresh wrapper, so a tab's
        // list is found by any order number it shows.
        while (!(v instanceof PullToRefreshListView)) {
            v = (View) v.getParent();
        }
        return (PullToRefreshListView) v;
    }

    private static int image(View parent, int id) {
        // Robolectric's drawable shadow reports the resource the drawable was created from, so
        // tests compare it with R.drawable ids.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void scrollToEnd(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // Selects the last position before the footers: with a count of 12 and one footer view,
        // position 10 is selected.
        lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
        frames();
    }

    /** A finger drag across the view; pulling a list up first scrolls it to its last row. */
    private static void drag(View view, float dx, float dy) {
        if (dy < 0 && view instanceof PullToRefreshListView) {
            scrollToEnd((PullToRefreshListView) view);
        }
        // A left drag starts at 90% of the width, and an upward drag starts three quarters down
        // the height, so the move stays inside the view. For example, dy -300 on a 400-high list
        // goes from y 300 to 0.
        float x = dx < 0 ? view.getWidth() * 0.9f : view.getWidth() / 2f;
        float y = dy > 0 ? view.getHeight() / 4f : view.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart spread the distance evenly, so the pager and the pull-to-refresh
        // list see a continuous gesture. The up follows 110 ms after the down.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames();
    }
}
