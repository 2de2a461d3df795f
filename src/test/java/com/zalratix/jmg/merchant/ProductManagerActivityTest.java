/*
 * Tests the on-shelf product list ProductManagerActivity and the off-shelf list
 * ProductManagerXiaJiaActivity, both reached from home's menu rows against the server fake.
 * openProducts logs in once per test and keeps that home in a field, then walks from a menu row to
 * the type list and from a type to its products. Pages hold ten rows: pulling up loads the next
 * page and pulling down reloads page one. Row menus take a product off the shelf, restore it or
 * delete it after a confirm dialog, and the server status then reads 2, 1 or -1. whileBackendFails
 * makes the product list calls fail for one step and puts the normal answers back afterwards.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProductManagerActivityTest extends BackendHarness {

    /**
     * Reused across openProducts calls, so a second list in one test starts from the same
     * logged-in home instead of logging in again.
     */
    private MainSimpleActivity home;

    /** From home's menu row, the product list of one type. */
    private ProductManagerActivity openProducts(String menuRow, String type) {
        if (home == null) {
            home = startLoggedIn();
        }
        clickText(home.getWindow().getDecorView(), menuRow);
        ProductTypeManagerActivity types = follow(home, ProductTypeManagerActivity.class);
        // The type list and then the product list are given time to load rows before anything is
        // clicked.
        idleUntil(() -> listRows(list(types)) > 0);
        clickText(types.getWindow().getDecorView(), type);
        ProductManagerActivity products = follow(types, ProductManagerActivity.class);
        idleUntil(() -> listRows(list(products)) > 0);
        return products;
    }

    private static PullToRefreshListView list(Activity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.data_list_view);
    }

    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a product row's menu, clicks an entry and confirms the dialog it asks. */
    private static void rowMenuConfirmed(Activity screen, String product, String entry, String question) {
        // The row's delete_btn opens a popup, and its entries are found there by text.
        row(screen.getWindow().getDecorView(), product).findViewById(R.id.delete_btn).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) confirm.findViewById(R.id.dialog_content_tv)).getText().toString());
        confirm.findViewById(R.id.submit_btn).performClick();
    }

    /** Runs that step while the server answers product lists with a failure code. */
    private void whileBackendFails(Runnable step) {
        // A reply with code 0 is the failing answer, and it replaces the normal one for
        // product_list4m.
        server.answer("merchant/product/product_list4m", () -> "{\"result\":{\"code\":0,\"desc\":\"busy\"}}");
        try {
            step.run();
        } finally {
            // Passing null drops the override, and the finally block does this even when the step
            // throws.
            server.answer("merchant/product/product_list4m", null);
        }
    }

    /** Pulls up while the server fails: the indicator ends, and the next pull asks the same page. */
    private void failedPullUpThenPage2(PullToRefreshListView list) {
        whileBackendFails(() -> {
            pull(list, false);
            idleUntil(() -> !list.isRefreshing());
        });
        // After the failed pull-up the indicator must be off, and a second pull-up must still load
        // page 2, taking the list to 11 rows.
        assertFalse(list.isRefreshing());
        pull(list, false);
        idleUntil(() -> listRows(list) == 11);
        assertEquals(11, listRows(list));
        list.getRefreshableView().setSelection(0); // back to the top
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dishesOnShelfArePagedTakenOffAndReordered() {
        ProductManagerActivity products = openProducts("菜品管理", "招牌菜");
        View screen = products.getWindow().getDecorView();
        assertEquals("招牌菜", text(products, R.id.title_tv));
        // Page one holds ten rows.
        assertEquals(10, listRows(list(products)));
        View dish = row(screen, "红烧肉");
        assertEquals("月售 36 单", rowText(dish, R.id.desc_tv));
        assertEquals("48.0/份", rowText(dish, R.id.price_tv));
        assertEquals("门市价：58.0", rowText(dish, R.id.house_size));
        ViewGroup tags = (ViewGroup) dish.findViewById(R.id.show_tag_ll);
        // Tag chips pad each name with two spaces on both sides.
        assertEquals("  招牌  ", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("  热销  ", ((TextView) tags.getChildAt(1)).getText().toString());
        // The stand-in's picture is 32 px wide, the error placeholder 64 px.
        ImageView picture = (ImageView) dish.findViewById(R.id.pic_iv);
        ImageView none = (ImageView) row(screen, "西湖醋鱼").findViewById(R.id.pic_iv);
        // The test waits for the loaded picture to take the place of whatever the row showed
        // first.
        idleUntil(() -> picture.getDrawable().getIntrinsicWidth() == 32);
        assertEquals(32, picture.getDrawable().getIntrinsicWidth());
        assertEquals(64, none.getDrawable().getIntrinsicWidth());

        // Pull-up (false) loads page 2 and adds one row for 11; pull-down (true) reloads page one
        // back to 10.
        pull(list(products), false);
        idleUntil(() -> listRows(list(products)) == 11);
        list(products).getRefreshableView().setSelection(11); // scrolls on to the new row
        shadowOf(Looper.getMainLooper()).idle();
        row(screen, "葱包桧");
        pull(list(products), true);
        idleUntil(() -> listRows(list(products)) == 10);
        assertEquals(10, listRows(list(products)));
        // After the reload, pulling up must ask for page 2 again rather than page 3.
        pull(list(products), false); // page 2 again after the reload
        idleUntil(() -> listRows(list(products)) == 11);
        assertEquals(11, listRows(list(products)));
        list(products).getRefreshableView().setSelection(0); // back to the top
        shadowOf(Looper.getMainLooper()).idle();

        // Taking 红烧肉 off the shelf removes its row and sets its server status to 2.
        rowMenuConfirmed(products, "红烧肉", "下架", "您确定要下架吗？");
        idleUntil(() -> listRows(list(products)) == 10);
        assertEquals(2, server.find("products", 1001).get("status").getAsInt());

        clickText(screen, "排序");
        SortActivity sort = follow(products, SortActivity.class);
        // Moving 西湖醋鱼 down puts 东坡肉 ahead of it, and the server then stores that order.
        clickText(row(sort.getWindow().getDecorView(), "西湖醋鱼"), "下移");
        clickText(sort.getWindow().getDecorView(), "完成");
        returnResult(sort, products);
        assertEquals(1, list(products).getRefreshableView().getPositionForView(row(screen, "东坡肉"))); // first, under the header
        // The server's order changes after the list does: 东坡肉 (1003) moves to index 1 and 西湖醋鱼
        // (1002) to index 2.
        idleUntil(() -> server.all("products").get(1).getAsJsonObject().get("id").getAsInt() == 1003);
        assertEquals(1002, server.all("products").get(2).getAsJsonObject().get("id").getAsInt());

        clickText(screen, "添加菜品");
        // The add button's intent must carry this list's type 101 and service 1.
        Intent add = nextStarted(products);
        assertEquals(ProductEditActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(101, add.getIntExtra("typeId", 0));
        assertEquals(1, add.getIntExtra("serviceTypeId", 0));
    }

    @Test
    public void roomsAndTicketsShowTheirOwnFieldsAndEditors() {
        // Rooms show area and bed text and a price per 间, and their add button opens the room
        // editor.
        ProductManagerActivity rooms = openProducts("房间管理", "标准间");
        View room = row(rooms.getWindow().getDecorView(), "湖景大床房");
        assertEquals("面积28m²", rowText(room, R.id.house_size));
        assertEquals("大床", rowText(room, R.id.bed_size));
        assertEquals("388.0/间", rowText(room, R.id.price_tv));
        clickText(rooms.getWindow().getDecorView(), "添加房间");
        assertEquals(HouseEditActivity.class.getName(), nextStarted(rooms).getComponent().getClassName());

        // Tickets show the retail price after 门市价 and a bare price, and open the ticket editor.
        ProductManagerActivity tickets = openProducts("票务管理", "景区门票");
        View ticket = row(tickets.getWindow().getDecorView(), "灵隐寺门票");
        assertEquals("门市价：75.0", rowText(ticket, R.id.house_size));
        assertEquals("45.0", rowText(ticket, R.id.price_tv));
        clickText(tickets.getWindow().getDecorView(), "添加票务");
        assertEquals(TicketEditActivity.class.getName(), nextStarted(tickets).getComponent().getClassName());
    }

    @Test
    public void offShelfProductsAreRestoredOrDeleted() {
        ProductManagerActivity rooms = openProducts("房间管理", "标准间");
        assertEquals(1, listRows(list(rooms)));
        clickText(rooms.getWindow().getDecorView(), "下架列表");
        ProductManagerXiaJiaActivity roomsOff = follow(rooms, ProductManagerXiaJiaActivity.class);
        idleUntil(() -> listRows(list(roomsOff)) == 1);
        View room = row(roomsOff.getWindow().getDecorView(), "经济双床房");
        assertEquals("面积20m²", rowText(room, R.id.house_size));
        assertEquals("小床", rowText(room, R.id.bed_size));
        // Restoring sets the room's status to 1 and removes its row from the off-shelf list.
        rowMenuConfirmed(roomsOff, "经济双床房", "恢复", "您确定要恢复吗？");
        idleUntil(() -> listRows(list(roomsOff)) == 0);
        assertEquals(1, server.find("products", 2002).get("status").getAsInt());
        clickText(roomsOff.getWindow().getDecorView(), "返回");
        returnResult(roomsOff, rooms);
        // Back on the shelf, the restored room appears as a second row once the result returns.
        idleUntil(() -> listRows(list(rooms)) == 2);
        row(rooms.getWindow().getDecorView(), "经济双床房");

        for (long id = 1001; id <= 1010; id++) { // ten more dishes off the shelf: two pages
            server.find("products", id).addProperty("status", 2);
        }
        ProductManagerActivity dishes = openProducts("菜品管理", "招牌菜");
        clickText(dishes.getWindow().getDecorView(), "下架列表");
        ProductManagerXiaJiaActivity dishesOff = follow(dishes, ProductManagerXiaJiaActivity.class);
        idleUntil(() -> listRows(list(dishesOff)) == 10);
        for (boolean down : new boolean[]{false, true, false}) { // page 2, page 1, page 2 again
            pull(list(dishesOff), down);
            idleUntil(() -> listRows(list(dishesOff)) == (down ? 10 : 11));
            assertEquals(down ? 10 : 11, listRows(list(dishesOff)));
        }
        // 糖醋排骨 (1012) is the single row on page 2, so the list is scrolled to it before its menu
        // is used.
        list(dishesOff).getRefreshableView().setSelection(11); // scrolls on to page 2's row
        shadowOf(Looper.getMainLooper()).idle();
        rowMenuConfirmed(dishesOff, "糖醋排骨", "删除", "您确定要删除吗？");
        idleUntil(() -> listRows(list(dishesOff)) == 10);
        assertEquals(-1, server.find("products", 1012).get("status").getAsInt());
    }

    @Test
    public void roomWithoutAreasAndTagsOfAnyColourAreShown() {
        JsonObject room = server.find("products", 2001);
        // Without either area, the row shows the fallback texts 小床 and 面积0m², as asserted below.
        room.remove("bedArea");
        room.remove("roomArea");
        for (long id : new long[]{2001, 2002}) { // a colour without alpha byte: 0x00ff00
            server.find("products", id).getAsJsonArray("tagList").get(0).getAsJsonObject().addProperty("mobileBackgroundColor", 0xff00);
        }
        ProductManagerActivity rooms = openProducts("房间管理", "标准间");
        View row = row(rooms.getWindow().getDecorView(), "湖景大床房");
        assertEquals("小床", rowText(row, R.id.bed_size));
        assertEquals("面积0m²", rowText(row, R.id.house_size));
        ViewGroup tags = (ViewGroup) row.findViewById(R.id.show_tag_ll);
        assertEquals(2, tags.getChildCount());
        // A colour without an alpha byte must still be shown opaque, in both the on-shelf and the
        // off-shelf list.
        assertEquals(0xff00ff00, ((TextView) tags.getChildAt(0)).getCurrentTextColor());
        clickText(rooms.getWindow().getDecorView(), "下架列表");
        ProductManagerXiaJiaActivity roomsOff = follow(rooms, ProductManagerXiaJiaActivity.class);
        idleUntil(() -> listRows(list(roomsOff)) == 1);
        tags = (ViewGroup) row(roomsOff, "经济双床房").findViewById(R.id.show_tag_ll);
        assertEquals(0xff00ff00, ((TextView) tags.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void failedRepliesLeaveRowsAndPagesAsTheyWere() {
        ProductManagerActivity dishes = openProducts("菜品管理", "招牌菜");
        // A failed pull-up must not move the page, so the next pull-up still brings page 2.
        failedPullUpThenPage2(list(dishes));
        server.all("products").remove(server.find("products", 1001)); // gone on the server meanwhile
        rowMenuConfirmed(dishes, "红烧肉", "下架", "您确定要下架吗？");
        // The server's 商品不存在 message appears as a toast, and all 11 rows stay.
        assertToast("商品不存在");
        assertEquals(11, listRows(list(dishes)));

        for (long id = 1002; id <= 1011; id++) { // with 1012, eleven dishes off the shelf
            server.find("products", id).addProperty("status", 2);
        }
        clickText(dishes.getWindow().getDecorView(), "下架列表");
        ProductManagerXiaJiaActivity dishesOff = follow(dishes, ProductManagerXiaJiaActivity.class);
        idleUntil(() -> listRows(list(dishesOff)) == 10);
        // The off-shelf list must keep its page in the same way after a failed pull-up.
        failedPullUpThenPage2(list(dishesOff));
        server.all("products").remove(server.find("products", 1002));
        rowMenuConfirmed(dishesOff, "西湖醋鱼", "恢复", "您确定要恢复吗？");
        assertToast("商品不存在");
        assertEquals(11, listRows(list(dishesOff)));
        // 西湖醋鱼 still has its row after the refused restore.
        row(dishesOff, "西湖醋鱼");
    }
}
