/*
 * Drives the product-type list screen through its UI, from the logged-in home screen, for the
 * three menu rows that open it. It checks both what the screen shows and what the harness's server
 * stores. openTypes opens the screen and waits for its first rows, and row and rowMenu find a list
 * entry by any text it shows. Editors and the sort screen are reached with follow, and their
 * results are handed back with returnResult before the list is read again.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ProductTypeManagerActivityTest extends BackendHarness {

    /**
     * Shared by the three list tests. The menu row's text picks which kind of type the screen
     * manages, and waiting for at least one row keeps the assertions from running before the first
     * load has been shown.
     */
    private ProductTypeManagerActivity openTypes(String menuRow) {
        MainSimpleActivity home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), menuRow);
        ProductTypeManagerActivity types = follow(home, ProductTypeManagerActivity.class);
        idleUntil(() -> listRows(list(types)) > 0);
        return types;
    }

    /**
     * The list is a pull-to-refresh wrapper. getRefreshableView gives the inner ListView, whose
     * positions count the header, as the sort check below relies on.
     */
    private static PullToRefreshListView list(ProductTypeManagerActivity types) {
        return (PullToRefreshListView) types.findViewById(R.id.data_list_view);
    }

    /** Opens a row's more menu and clicks an entry of it. */
    private static void rowMenu(View root, String rowText, String entry) {
        // The entry is looked up in the application's latest popup window, so the more button must
        // have opened its popup before clickText runs.
        row(root, rowText).findViewById(R.id.more_btn).performClick();
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
    }

    @Test
    public void dishTypesAreListedAddedReorderedAndDeleted() {
        ProductTypeManagerActivity types = openTypes("菜品管理");
        View screen = types.getWindow().getDecorView();
        assertEquals("菜品管理", text(types, R.id.title_tv));
        // Two rows show here, while the ticket test still counts four stored types after a refused
        // save, so the screen lists only some of the server's types.
        assertEquals(2, listRows(list(types)));
        row(screen, "招牌菜");
        row(screen, "开胃小菜");

        clickText(screen, "添加分类");
        ProductTypeEditActivity editor = follow(types, ProductTypeEditActivity.class);
        // The name field's hint differs per menu row (菜品描述 here, 房间描述 and 票务描述 in the other
        // tests), which shows which kind the editor was opened for.
        assertEquals("菜品描述", ((EditText) editor.findViewById(R.id.name_ev)).getHint().toString());
        ((EditText) editor.findViewById(R.id.name_ev)).setText("热菜");
        ((EditText) editor.findViewById(R.id.desc_ev)).setText("现炒现做");
        clickText(editor.getWindow().getDecorView(), "保存");
        assertToast("添加成功");
        returnResult(editor, types);
        // The new row is found by its description, 现炒现做, since row matches any text inside a row;
        // it is only looked for after returnResult has handed the editor's result back.
        row(screen, "现炒现做");
        // Index 4 is the fifth stored type, the one just added on top of the four stored at start;
        // serviceTypeId 1 is the value the type added from this menu row carries.
        JsonObject added = server.all("productTypes").get(4).getAsJsonObject();
        assertEquals("热菜", added.get("name").getAsString());
        assertEquals(1, added.get("serviceTypeId").getAsInt());

        clickText(screen, "排序");
        SortActivity sort = follow(types, SortActivity.class);
        // 下移 is clicked inside the 招牌菜 row of the sort screen, so it is that type that moves one
        // place down.
        clickText(row(sort.getWindow().getDecorView(), "招牌菜"), "下移");
        clickText(sort.getWindow().getDecorView(), "完成");
        returnResult(sort, types);
        assertEquals(1, list(types).getRefreshableView().getPositionForView(row(screen, "凉菜"))); // first, under the header
        // The new order reaches the server asynchronously, so the test waits for id 102 to take
        // index 0 before checking that 101 moved to index 1.
        idleUntil(() -> server.all("productTypes").get(0).getAsJsonObject().get("id").getAsInt() == 102);
        assertEquals(102, server.all("productTypes").get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(101, server.all("productTypes").get(1).getAsJsonObject().get("id").getAsInt());

        // Deleting goes through the row's more menu and then a confirm dialog. The server keeps
        // the record with status -1, so it is checked by id and not by counting stored types.
        rowMenu(screen, "凉菜", "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定要删除吗？", ((TextView) confirm.findViewById(R.id.dialog_content_tv)).getText().toString());
        confirm.findViewById(R.id.submit_btn).performClick();
        idleUntil(() -> listRows(list(types)) == 2);
        assertEquals(-1, server.find("productTypes", 102).get("status").getAsInt());
        row(screen, "招牌菜");
        row(screen, "热菜");
    }

    @Test
    public void roomTypeIsEditedWithTheRoomEditor() {
        // The room row opens the same list screen; its title and the editor hint show the room
        // kind.
        ProductTypeManagerActivity types = openTypes("房间管理");
        View screen = types.getWindow().getDecorView();
        assertEquals("房间管理", text(types, R.id.title_tv));

        // Editing opens through the more menu's 编辑 entry, so the name field arrives filled with
        // the row's current name.
        rowMenu(screen, "标准间", "编辑");
        ProductTypeEditActivity editor = follow(types, ProductTypeEditActivity.class);
        EditText name = (EditText) editor.findViewById(R.id.name_ev);
        assertEquals("房间描述", name.getHint().toString());
        assertEquals("标准间", name.getText().toString());
        name.setText("豪华间");
        clickText(editor.getWindow().getDecorView(), "保存");
        assertToast("修改成功");
        returnResult(editor, types);
        row(screen, "豪华间");
        // Type 201 keeps its id across the edit; only its name changes.
        assertEquals("豪华间", server.find("productTypes", 201).get("name").getAsString());
    }

    @Test
    public void emptyOrTooLongTypeNameIsRefused() {
        ProductTypeManagerActivity types = openTypes("票务管理");
        assertEquals("票务管理", text(types, R.id.title_tv));
        clickText(types.getWindow().getDecorView(), "添加分类");
        ProductTypeEditActivity editor = follow(types, ProductTypeEditActivity.class);
        EditText name = (EditText) editor.findViewById(R.id.name_ev);
        assertEquals("票务描述", name.getHint().toString());
        ((EditText) editor.findViewById(R.id.desc_ev)).setText("节假日通用");

        clickText(editor.getWindow().getDecorView(), "保存");
        // An empty name is flagged on the field itself. The description is filled, so the name is
        // the only thing missing.
        assertEquals("不能为空", name.getError().toString());

        // Twenty characters are refused with a toast rather than a field error.
        name.setText("一二三四五六七八九十一二三四五六七八九十");
        clickText(editor.getWindow().getDecorView(), "保存");
        assertToast("名字过长");
        // Idling first gives any request time to reach the server, so a count of four shows that
        // neither save stored anything.
        idleFor(300);
        assertEquals(4, server.all("productTypes").size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void expiredSessionLeadsToLogin() {
        MainSimpleActivity home = startLoggedIn();
        // Sessions expire after login but before the menu row is clicked, so the list screen's
        // first request is the one refused.
        server.expireSessions();
        clickText(home.getWindow().getDecorView(), "菜品管理");
        ProductTypeManagerActivity types = follow(home, ProductTypeManagerActivity.class);
        // The login intent carries firstFlag and myFlags both set to true, and the list screen
        // finishes itself after starting it.
        Intent login = nextStarted(types);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("firstFlag", false));
        assertTrue(login.getBooleanExtra("myFlags", false));
        assertToast("请重新登录！");
        assertTrue(types.isFinishing());
    }
}
