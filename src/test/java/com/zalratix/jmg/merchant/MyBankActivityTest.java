/*
 * Tests the account screen reached from home's 我的账户 row: the balance, three history tabs in a
 * ViewPager with pull-to-refresh paging, row texts and colours, withdrawal through BankDialog with
 * an SMS code, and the refusal and failure cases. The helpers find the visible tab's list by
 * matching a pager child's left edge to currentItem times the pager width, then read a row after
 * scrolling it into view. Tests edit the harness server's accounts and feeLogs collections to set
 * the data the screen loads, and expected dates are formatted from those logs.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MyBankActivityTest extends BackendHarness {

    /** Home's 我的账户 row, once the balance has loaded. */
    private MyBankActivity openAccount() {
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "我的账户");
        MyBankActivity bank = follow(home, MyBankActivity.class);
        // "￥0.0" is the text before the balance loads, and rows returns -1 while no tab list can
        // be found, so both conditions together mean the screen has loaded.
        idleUntil(() -> !text(bank, R.id.mount).equals("￥0.0") && rows(bank) > 0);
        return bank;
    }

    /** The history list of the tab the pager shows. */
    private static PullToRefreshListView list(MyBankActivity bank) {
        ViewPager pager = (ViewPager) bank.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages sit side by side, so the page being shown has left = currentItem * width.
            // Example: item 2 on a pager 1080 px wide sits at left 2160.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return (PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.data_list_view1);
            }
        }
        // Null when no child sits at that offset.
        return null;
    }

    private static int rows(MyBankActivity bank) {
        if (list(bank) == null) {
            return -1;
        }
        ListView rows = list(bank).getRefreshableView();
        // The list's count includes its header and footer views, so subtracting them leaves only
        // the data rows. Example: 12 in total with one header and one footer gives 10.
        return rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    /** Row n of the shown tab as the user reads it: date|amount|status|balance|note. */
    private static String row(MyBankActivity bank, int n) {
        View row = rowView(bank, n);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.data_time, R.id.price_up, R.id.set_status, R.id.shengyu, R.id.tag_deuce}) {
            // Joins the five fields with | in a fixed order; the first field gets no separator.
            s.append(s.length() == 0 ? "" : "|").append(((TextView) row.findViewById(id)).getText());
        }
        return s.toString();
    }

    private static View rowView(MyBankActivity bank, int n) {
        ListView rows = list(bank).getRefreshableView();
        // setSelection scrolls row n into view, offset by the header count, and the 100 ms idle
        // lets the list lay out before the child is read.
        rows.setSelection(n + rows.getHeaderViewsCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getChildAt counts only visible children, so the first visible position is subtracted
        // from the adapter position.
        return rows.getChildAt(n + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition());
    }

    private static int color(MyBankActivity bank, int n, int id) {
        return ((TextView) rowView(bank, n).findViewById(id)).getCurrentTextColor();
    }

    private String date(long feeLog) {
        // Formats a fee log's createDate in the default time zone, in the same layout the rows are
        // expected to show.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(server.find("feeLogs", feeLog).get("createDate").getAsLong()));
    }

    /** The text of the account screen's own warning toast (custom_toast). */
    private static void assertWarning(String text) {
        idleUntil(() -> text.equals(warning()));
        assertEquals(text, warning());
    }

    private static String warning() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null unless the latest toast uses the custom view that contains tvTextToast, so
        // assertWarning keeps idling until that view appears.
        View view = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tvTextToast);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static BankDialog openWithdraw(MyBankActivity bank) {
        bank.findViewById(R.id.tixian_submit_btn).performClick();
        // The latest dialog must be the BankDialog, otherwise the cast fails.
        BankDialog dialog = (BankDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void submit(BankDialog dialog, String amount, String code) {
        ((EditText) dialog.findViewById(R.id.number)).setText(amount);
        dialog.getEditText1().setText(code);
        clickText(dialog.getWindow().getDecorView(), "确认提现");
    }

    private void setBalance(double balance) {
        // Changes the first account record on the server; the screen sees the new value only on
        // its next load.
        server.all("accounts").get(0).getAsJsonObject().addProperty("balance", balance);
    }

    @Test
    public void balanceAndHistoryTabsWithPaging() {
        MyBankActivity bank = openAccount();
        // The header shows the balance with two decimals, while the rows below show it with one,
        // as in 1288.5.
        assertEquals("￥1288.50", text(bank, R.id.mount));
        assertEquals(View.GONE, bank.findViewById(R.id.message_recode).getVisibility());
        // The first page has 10 rows.
        assertEquals(10, rows(bank));
        assertEquals(date(912) + "|+64.0|成功|余额：1288.5|备注：订单消费", row(bank, 0));
        assertEquals(Color.parseColor("#2BAF6A"), color(bank, 0, R.id.price_up));
        assertEquals(date(910) + "|-100.0|处理中|余额：1125.5|备注：提现", row(bank, 2));
        assertEquals(Color.parseColor("#1E88E5"), color(bank, 2, R.id.set_status));
        assertEquals(date(907) + "|-200.0|失败|余额：805.5|备注：提现", row(bank, 5));
        assertEquals(Color.parseColor("#E53935"), color(bank, 5, R.id.set_status));
        assertEquals(date(905) + "|+45.0|成功|余额：709.5|备注：平台退款", row(bank, 7));

        // pull with false loads the next page, which appends 2 rows to reach 12.
        pull(list(bank), false);
        idleUntil(() -> rows(bank) == 12);
        assertEquals(date(901) + "|+320.0|成功|余额：320.0|备注：订单消费", row(bank, 11));
        setBalance(1300);
        // pull with true reloads from the first page, which drops the list back to 10 rows and
        // reloads the balance, now ￥1300.00.
        pull(list(bank), true);
        idleUntil(() -> rows(bank) == 10 && text(bank, R.id.mount).equals("￥1300.00"));
        assertEquals("￥1300.00", text(bank, R.id.mount));
        assertEquals(10, rows(bank));

        // The 收入 tab shows 9 rows and the order3 tab shows 3. The first row of each matches rows 0
        // and 2 of the full list.
        clickText(bank.getWindow().getDecorView(), "收入");
        idleUntil(() -> rows(bank) == 9);
        assertEquals(date(912) + "|+64.0|成功|余额：1288.5|备注：订单消费", row(bank, 0));
        bank.findViewById(R.id.order3).performClick();
        idleUntil(() -> rows(bank) == 3);
        assertEquals(date(910) + "|-100.0|处理中|余额：1125.5|备注：提现", row(bank, 0));
        assertEquals(Color.parseColor("#FB8C00"), color(bank, 0, R.id.price_up));
    }

    @Test
    public void anEmptyTabShowsTheNoRecordsPanel() {
        // Removes every feeLog with feeType 2, which leaves the order3 tab empty while the first
        // tab still has rows.
        server.all("feeLogs").asList().removeIf(log -> log.getAsJsonObject().get("feeType").getAsInt() == 2);
        MyBankActivity bank = openAccount();
        assertEquals(View.GONE, bank.findViewById(R.id.message_recode).getVisibility());
        bank.findViewById(R.id.order3).performClick();
        idleFor(300);
        assertEquals(0, rows(bank));
        // An empty tab shows the message_recode panel instead of rows.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.message_recode).getVisibility());
    }

    @Test
    public void withdrawWithAnSmsCode() {
        MyBankActivity bank = openAccount();
        BankDialog dialog = openWithdraw(bank);
        // The dialog's title shows the merchant's reserved phone.
        assertEquals("预留手机号：" + PHONE, dialog.getTitle1().getText().toString());
        TextView codeButton = dialog.getPositiveButton();
        clickText(dialog.getWindow().getDecorView(), "获取验证码");
        assertToast("验证码已发送");
        String code = server.lastSms(PHONE);
        assertNotNull(code);
        // The countdown text is matched with a pattern, so any remaining number of seconds passes.
        idleUntil(() -> codeButton.getText().toString().matches("\\d+s后获取"));
        assertTrue(codeButton.getText().toString().matches("\\d+s后获取"));
        assertFalse(codeButton.isClickable());

        submit(dialog, "500", code);
        assertToast("提现成功");
        assertFalse(dialog.isShowing());
        // 1288.50 minus 500 leaves 788.50 on the server, and the header shows the same amount.
        assertEquals("788.50", server.balance());
        idleUntil(() -> text(bank, R.id.mount).equals("￥788.50"));
        assertEquals("￥788.50", text(bank, R.id.mount));
        JsonObject log = server.all("feeLogs").get(server.all("feeLogs").size() - 1).getAsJsonObject();
        // The new log's fields are printed through JsonElement.toString, giving feeType 2,
        // feeStatus 1, feeSource 2 and fee 500.
        assertEquals("2 1 2 500", log.get("feeType") + " " + log.get("feeStatus") + " " + log.get("feeSource") + " " + log.get("fee"));

        bank.findViewById(R.id.order3).performClick();
        idleUntil(() -> rows(bank) == 3);
        // The new withdrawal appears only after a refresh, growing the tab from 3 to 4 rows, with
        // it as the first row.
        pull(list(bank), true);
        idleUntil(() -> rows(bank) == 4);
        assertTrue(row(bank, 0).endsWith("|-500.0|处理中|余额：788.5|备注：提现"));
    }

    @Test
    public void withdrawalMistakesAreRefused() {
        // Example with a balance of 200: an empty amount sets the amount error; an empty code sets
        // the code error; 250 is over the balance; 100 is less than the full amount when the
        // balance is under 300; 200 passes these checks, and then the server rejects code 123456.
        setBalance(200);
        MyBankActivity bank = openAccount();
        BankDialog dialog = openWithdraw(bank);
        submit(dialog, "", "123456");
        assertEquals("请输入正确的金额", dialog.getTitleError().getText().toString());
        assertEquals(View.VISIBLE, dialog.getTitleError().getVisibility());
        submit(dialog, "100", "");
        assertEquals("验证码不能为空", dialog.getCodeError().getText().toString());
        submit(dialog, "250", "123456");
        assertWarning("您的金额不足");
        submit(dialog, "100", "123456");
        assertWarning("300元以内需全部提现");
        submit(dialog, "200", "123456");
        assertWarning("验证码错误");
        // None of the refused attempts changed the server balance.
        assertEquals("200.00", server.balance());
    }

    @Test
    public void withdrawingWhenTheBalanceDidNotLoadIsRefused() throws Exception {
        MainSimpleActivity home = startLoggedIn();
        // Home is already open, and the account screen's balance request is the one that fails.
        server.stop(); // the network drops as the account opens
        clickText(home.getWindow().getDecorView(), "我的账户");
        MyBankActivity bank = follow(home, MyBankActivity.class);
        idleUntilAnswered();
        server.start();
        // The screen never loaded a balance, so a withdrawal of 100 is refused as 您的金额不足, even
        // though the server has 1288.50.
        submit(openWithdraw(bank), "100", "123456");
        assertWarning("您的金额不足");
        assertEquals("1288.50", server.balance());
    }

    @Test
    public void reloadingOneTabKeepsTheOtherTabsPaging() {
        MyBankActivity bank = openAccount();
        // The first tab is paged to 12 rows before switching to the order2 tab and refreshing it
        // there.
        pull(list(bank), false);
        idleUntil(() -> rows(bank) == 12);
        bank.findViewById(R.id.order2).performClick();
        idleUntil(() -> rows(bank) == 9);
        pull(list(bank), true);
        idleUntilAnswered();
        bank.findViewById(R.id.order1).performClick();
        idleUntil(() -> rows(bank) == 12);
        pull(list(bank), false);
        idleUntilAnswered();
        idleFor(300);
        // The first tab still has 12 rows after another load-more, which shows the refresh on
        // order2 did not reset the first tab's paging.
        assertEquals(12, rows(bank));
    }

    @Test
    public void aPageThatFailedToLoadLoadsOnTheNextPull() throws Exception {
        MyBankActivity bank = openAccount();
        server.stop();
        // A load-more while the server is down fails and adds nothing.
        pull(list(bank), false);
        idleUntilAnswered();
        server.start();
        // The retry after the restart appends the second page, bringing the list to 12.
        pull(list(bank), false);
        assertTrue("page 2 appended", idleUntil(() -> rows(bank) == 12));
    }

    @Test
    public void theIncomeAndWithdrawalTabsShowEveryStatus() {
        // Setting feeLog 912 to feeStatus 1 makes the first income row show 处理中.
        server.find("feeLogs", 912).addProperty("feeStatus", 1);
        MyBankActivity bank = openAccount();
        bank.findViewById(R.id.order2).performClick();
        idleUntil(() -> rows(bank) == 9);
        assertEquals("处理中", text(rowView(bank, 0), R.id.set_status));
        bank.findViewById(R.id.order3).performClick();
        idleUntil(() -> rows(bank) == 3);
        // Compares the date plus the next ten characters: "|", "-300.0", "|" and "成功" take 1, 6, 1
        // and 2 characters.
        assertEquals(date(903) + "|-300.0|成功", row(bank, 2).substring(0, date(903).length() + 10));
        assertEquals(Color.parseColor("#2BAF6A"), color(bank, 2, R.id.set_status));
    }

    @Test
    public void helpOpensTheWithdrawalNotice() throws Exception {
        MyBankActivity bank = openAccount();
        bank.findViewById(R.id.delet_item2).performClick();
        EduceActivity notice = follow(bank, EduceActivity.class);
        // Reads the last URL Robolectric recorded for the notice screen's WebView.
        String url = shadowOf((WebView) notice.findViewById(R.id.play_content_wv)).getLastLoadedUrl();
        assertEquals("http://203.0.113.10:8088/app/withdrawNotice.html", url);
    }

    @Test
    public void anExpiredSessionLeadsToLogin() {
        MainSimpleActivity home = startLoggedIn();
        server.expireSessions();
        clickText(home.getWindow().getDecorView(), "我的账户");
        MyBankActivity bank = follow(home, MyBankActivity.class);
        // With the session expired, the account screen starts LoginActivity with firstFlag set to
        // true and finishes itself.
        Intent login = nextStarted(bank);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("firstFlag", false));
        assertToast("请重新登录！");
        assertTrue(bank.isFinishing());
    }
}
