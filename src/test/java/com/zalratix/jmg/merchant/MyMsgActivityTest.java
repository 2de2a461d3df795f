/*
 * Drives the merchant's message list end to end under Robolectric against the harness's server,
 * covering paging, the unread badge on home, opening a message into its details screen, deleting
 * ticked or all rows in the long-press edit mode, an expired session and a failed page load. Each
 * test starts logged in and reaches the list through openMessages, which waits for the first page
 * to produce rows. Assertions read both the rendered rows and the server's messages records. An
 * action counts as done only when the server state and the redrawn list agree, so most checks poll
 * with idleUntil instead of asserting once.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MyMsgActivityTest extends BackendHarness {

    /**
     * Rows are found by their body text through row(), so each string must equal the content the
     * server holds for that message.
     */
    private static final String NEWEST = "您有一笔新的餐饮订单，请及时处理。";   // 312, unread
    private static final String SECOND = "您有一笔新的住宿订单，请及时处理。";   // 311, unread
    private static final String READ = "您申请的100.00元提现正在处理。";         // 309, read

    @Test
    public void listPagesAndOpeningAMessageMarksItRead() {
        MainSimpleActivity home = startLoggedIn();
        // The badge is filled only after home has started, so the test waits for it before
        // asserting its value.
        idleUntil(() -> "4".equals(badge(home)));
        assertEquals("4", badge(home));
        MyMsgActivity msgs = openMessages(home);
        PullToRefreshListView list = (PullToRefreshListView) msgs.findViewById(R.id.data_list_view);
        // The first page holds ten rows. pull with false appends the next page for twelve in all,
        // and pull with true replaces everything with the first page again.
        assertEquals(10, listRows(list));
        assertEquals("新订单", text(row(msgs, NEWEST), R.id.title));
        // The image view is the unread marker: visible on the unread NEWEST row and gone on the
        // READ row.
        assertEquals(View.VISIBLE, row(msgs, NEWEST).findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, row(msgs, READ).findViewById(R.id.image).getVisibility());

        pull(list, false);
        assertTrue("next page appended", idleUntil(() -> listRows(list) == 12));
        pull(list, true);
        assertTrue("first page reloaded", idleUntil(() -> listRows(list) == 10));

        clickText(msgs.getWindow().getDecorView(), NEWEST);
        // The click only records a started intent, so the test takes that intent and launches the
        // details screen by hand.
        Intent open = nextStarted(msgs);
        MsgDetailsActivity details = launch(MsgDetailsActivity.class, open);
        assertEquals("新订单", text(details, R.id.title_tv));
        // The content is indented by four spaces, and the time is the server's createDate millis
        // formatted with this pattern in the default time zone.
        assertEquals("    " + NEWEST, text(details, R.id.content));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(server.find("messages", 312).get("createDate").getAsLong()));
        assertEquals(time, text(details, R.id.time));
        // The read flag is set through a request from the details screen, so it is polled on the
        // server record rather than checked once.
        assertTrue("read at the stand-in", idleUntil(() -> server.find("messages", 312).get("isRead").getAsBoolean()));

        details.findViewById(R.id.back_iv).performClick();
        // The details screen's result code is handed back to the list by hand, after which the
        // NEWEST row must have lost its unread marker.
        shadowOf(msgs).receiveResult(open, shadowOf(details).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row(msgs, NEWEST).findViewById(R.id.image).getVisibility());

        msgs.findViewById(R.id.back_iv).performClick();
        comeBackTo(home);
        // Three is the four unread minus the one just opened, seen once home has been returned to.
        assertTrue("badge drops", idleUntil(() -> "3".equals(badge(home))));
    }

    @Test
    public void tickedOrAllMessagesAreDeleted() {
        MyMsgActivity msgs = openMessages(startLoggedIn());
        PullToRefreshListView list = (PullToRefreshListView) msgs.findViewById(R.id.data_list_view);
        // A long press on a row's title enters edit mode, showing the bottom control bar and the
        // row's checkbox area.
        row(msgs, NEWEST).findViewById(R.id.lin_title).performLongClick();
        idleFor(100);
        assertEquals(View.VISIBLE, msgs.findViewById(R.id.lin_control).getVisibility());
        assertEquals(View.VISIBLE, row(msgs, NEWEST).findViewById(R.id.lin_check).getVisibility());

        row(msgs, NEWEST).findViewById(R.id.item_cb).performClick();
        row(msgs, SECOND).findViewById(R.id.item_cb).performClick();
        // cancel_btn is the delete button in edit mode. After the server deletes, the list reloads
        // its first page and the control bar hides.
        msgs.findViewById(R.id.cancel_btn).performClick();
        assertToast("删除成功");
        assertNull(server.find("messages", 312));
        assertNull(server.find("messages", 311));
        assertEquals(10, server.all("messages").size());
        // Twelve messages minus the two ticked leaves ten, which is also a full first page, so the
        // reload check also requires NEWEST to be gone.
        assertTrue("reloaded", idleUntil(() -> listRows(list) == 10 && !shows(msgs, NEWEST)));
        assertEquals(View.GONE, msgs.findViewById(R.id.lin_control).getVisibility());

        row(msgs, READ).findViewById(R.id.lin_title).performLongClick();
        idleFor(100);
        // Toasts recorded so far are cleared, so the next check only sees what the select-all
        // deletion shows.
        ShadowToast.reset();
        clickText(msgs.findViewById(R.id.lin_control), "全选");
        msgs.findViewById(R.id.cancel_btn).performClick();
        assertToast("删除成功");
        assertEquals(0, server.all("messages").size());
        // With every message deleted the reload is empty, and the no-data panel replaces the rows.
        assertTrue("no-data panel", idleUntil(() -> listRows(list) == 0
                && msgs.findViewById(R.id.no_order_data_ll).getVisibility() == View.VISIBLE));
    }

    @Test
    public void afterReadingAMessageOnlyTheTickedOneIsDeleted() {
        MyMsgActivity msgs = openMessages(startLoggedIn());
        clickText(msgs.getWindow().getDecorView(), NEWEST);
        Intent open = nextStarted(msgs);
        MsgDetailsActivity details = launch(MsgDetailsActivity.class, open);
        details.findViewById(R.id.back_iv).performClick();
        shadowOf(msgs).receiveResult(open, shadowOf(details).getResultCode(), null);
        idleFor(100);

        row(msgs, SECOND).findViewById(R.id.lin_title).performLongClick();
        idleFor(100);
        row(msgs, SECOND).findViewById(R.id.item_cb).performClick();
        msgs.findViewById(R.id.cancel_btn).performClick();
        assertToast("删除成功");
        assertNull(server.find("messages", 311));
        assertEquals(11, server.all("messages").size());
    }

    @Test
    public void expiredSessionOpensLogin() {
        MainSimpleActivity home = startLoggedIn();
        // With sessions expired, the list's first request is refused. The screen then starts login
        // with myFlags set, shows the re-login toast and finishes.
        server.expireSessions();
        MyMsgActivity msgs = openMessages(home);
        Intent login = nextStarted(msgs);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("myFlags", false));
        assertToast("请重新登录！");
        assertTrue(msgs.isFinishing());
    }

    @Test
    public void tickedRowsKeepTheirTicksWhileScrollingAndOnlyTheyAreDeleted() {
        MyMsgActivity msgs = openMessages(startLoggedIn());
        PullToRefreshListView list = (PullToRefreshListView) msgs.findViewById(R.id.data_list_view);
        row(msgs, NEWEST).findViewById(R.id.lin_title).performLongClick();
        idleFor(100);
        row(msgs, NEWEST).findViewById(R.id.item_cb).performClick();
        // Scrolling away and back makes the list rebind rows from recycled views, so a tick that
        // survives must come from per-message state rather than from a reused checkbox.
        scrollDownAndBack(list);
        assertTrue("ticked row shows its tick", ticked(msgs, NEWEST));
        scrollDownAndBack(list);
        assertTrue("ticked row still shows its tick", ticked(msgs, NEWEST));
        assertFalse(ticked(msgs, SECOND));
        msgs.findViewById(R.id.cancel_btn).performClick();
        assertToast("删除成功");
        assertNull(server.find("messages", 312));
        assertEquals(11, server.all("messages").size());
    }

    @Test
    public void aRowUntickedAfterSelectAllIsKept() {
        MyMsgActivity msgs = openMessages(startLoggedIn());
        row(msgs, SECOND).findViewById(R.id.lin_title).performLongClick();
        idleFor(100);
        row(msgs, SECOND).findViewById(R.id.item_cb).performClick();
        clickText(msgs.findViewById(R.id.lin_control), "全选");
        idleFor(100);
        assertTrue(ticked(msgs, NEWEST));
        row(msgs, SECOND).findViewById(R.id.item_cb).performClick();
        msgs.findViewById(R.id.cancel_btn).performClick();
        assertToast("删除成功");
        assertNotNull(server.find("messages", 311));
        assertEquals(3, server.all("messages").size());
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        MyMsgActivity msgs = openMessages(startLoggedIn());
        PullToRefreshListView list = (PullToRefreshListView) msgs.findViewById(R.id.data_list_view);
        // With the server stopped the page-two request fails, and idleUntilAnswered waits for that
        // failure to be handled. The list must leave its refreshing state so the next pull, with
        // the server back, asks for the same page.
        server.stop();
        pull(list, false);
        idleUntilAnswered();
        server.start();
        assertFalse(list.isRefreshing());
        pull(list, false);
        assertTrue("page 2 appended", idleUntil(() -> listRows(list) == 12));
    }

    /**
     * Opens the list from home's row and returns once the first page has put rows on screen, so
     * callers can look rows up straight away.
     */
    private MyMsgActivity openMessages(MainSimpleActivity home) {
        clickText(home.getWindow().getDecorView(), "我的消息");
        MyMsgActivity msgs = follow(home, MyMsgActivity.class);
        idleUntil(() -> listRows((PullToRefreshListView) msgs.findViewById(R.id.data_list_view)) > 0);
        return msgs;
    }

    /** The unread badge on home's 我的消息 row. */
    private static String badge(MainSimpleActivity home) {
        return text(row(home, "我的消息"), R.id.image_flag);
    }

    private static boolean ticked(Activity msgs, String text) {
        // The lookup goes through row(), so the row for that text has to be shown at the time.
        return ((CheckBox) row(msgs, text).findViewById(R.id.item_cb)).isChecked();
    }

    /** A finger scrolls the list to its end and back, a few rows at a time, so rows are redrawn. */
    private static void scrollDownAndBack(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // Each step moves 60 pixels: thirty steps down, then thirty back. The main looper idles
        // after every step so layout and rebinding run in between.
        for (int step : new int[]{60, -60}) {
            for (int i = 0; i < 30; i++) {
                rows.scrollListBy(step);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, so this is true
        // even if the text is only part of a longer one.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
