/*
 * End-to-end tests of the dish, room and ticket editors, each reached from a product list that
 * productList opens as a logged-in merchant, against the server fake inherited from
 * BackendHarness. A test enters an editor through the list's add button or a row, fills fields
 * with type, picks gallery photos through pick, and saves. It then reads the product JSON the
 * server holds and the list's rows after the result is handed back. Tag tests go through
 * LableSelctyActivity and compare the visible chip names collected by chips. Failure tests stop
 * the server, and in one helper also MyApplication.mQueue, then check that the progress dialog
 * closes, the editor stays open and the server's product count or pictures are unchanged.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.zalratix.jmg.merchant.bean.MProduct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The product editors (dish, room, ticket) opened from a product list, and the tag picker. */
public class ProductEditActivityTest extends BackendHarness {

    @Test
    public void newDishWithTemplatePricesAndPhotosIsUploadedSavedAndListed() throws Exception {
        // Three gallery images of distinct colours let the later picture assertions tell which
        // photo ended where.
        galleryImage("red.png", 0xFF0000);
        galleryImage("green.png", 0x00FF00);
        galleryImage("blue.png", 0x0000FF);
        // The service 1 and type 102 given here reappear below as the saved product's oProductId
        // and typeId.
        ProductManagerActivity list = productList(1, 102, "凉菜");
        list.findViewById(R.id.add_btn).performClick();
        ProductEditActivity editor = follow(list, ProductEditActivity.class);

        Spinner templates = (Spinner) editor.findViewById(R.id.spinner2);
        // The template spinner fills from the server, so the test waits for its two entries; the
        // first one is the selection shown before any choice.
        assertTrue(idleUntil(() -> templates.getCount() == 2));
        assertEquals("家常菜模板", ((TextView) templates.getSelectedView().findViewById(R.id.titles1)).getText().toString());
        templates.setSelection(1);
        type(editor, R.id.name_ev, "凉拌木耳");
        type(editor, R.id.desc_ev, "爽脆");
        type(editor, R.id.price_ev, "16");
        type(editor, R.id.price_ev_door, "20");

        // A new dish has no photos, so the add control offers all 6 places, and the 3 gallery
        // images are all ticked.
        pick(editor, addPhotos(editor), 6, 3);
        GridLayout photos = (GridLayout) editor.findViewById(R.id.image_gl);
        assertEquals("three photos and the add tile", 4, photos.getChildCount());
        // The gallery lists the newest first: blue, green, red. Delete blue, make red the cover.
        photos.getChildAt(0).performClick();
        // The first tile opens the preview, whose buttons are pressed in order: delete the photo
        // shown, go to the next, make that one the cover, then finish.
        PhotoPreviewActivity preview = follow(editor, PhotoPreviewActivity.class);
        View previewRoot = preview.getWindow().getDecorView();
        clickText(previewRoot, "删除");
        clickText(previewRoot, "下一张");
        clickText(previewRoot, "设为封面");
        clickText(previewRoot, "完成");
        returnResult(preview, editor);

        clickText(root(editor), "保存");
        // The editor finishing is what shows that the uploads and the save went through.
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("添加成功");
        JsonObject saved = newestProduct();
        assertEquals("凉拌木耳", saved.get("name").getAsString());
        assertEquals("爽脆", saved.get("description").getAsString());
        assertEquals(16.0, saved.get("price").getAsDouble(), 0);
        assertEquals(20.0, saved.get("retailPrice").getAsDouble(), 0);
        assertEquals(1, saved.get("oProductId").getAsInt());
        assertEquals(102, saved.get("typeId").getAsInt());
        JsonArray pictures = saved.getAsJsonArray("mProductPictures");
        // Blue was deleted, leaving two pictures: red first because it became the cover, then
        // green, with imageUrl repeating the first picture's url.
        assertEquals(2, pictures.size());
        String cover = pictures.get(0).getAsJsonObject().get("url").getAsString();
        assertEquals(cover, saved.get("imageUrl").getAsString());
        // The expected text pairs the 24x16 size with the colour given to galleryImage.
        assertEquals("the cover is the uploaded red photo", "24x16 FF0000", storedPicture(cover));
        assertEquals("24x16 00FF00", storedPicture(pictures.get(1).getAsJsonObject().get("url").getAsString()));

        // Once the result is back, the list must show the new dish and its price in the form
        // 16.0/份.
        returnResult(editor, list);
        assertTrue(shows(root(list), "凉拌木耳"));
        assertTrue(shows(root(list), "16.0/份"));
    }

    @Test
    public void editingADishFillsTheFormAndSavesNewPriceTagsAndPhoto() throws Exception {
        galleryImage("yellow.png", 0xFFFF00);
        ProductManagerActivity list = productList(1, 101, "招牌菜");
        // The 红烧肉 row is product 1001, the record read back after the save.
        clickText(root(list), "红烧肉");
        ProductEditActivity editor = follow(list, ProductEditActivity.class);
        assertEquals("肥而不腻", text(editor, R.id.desc_ev));
        // Prices come back in the form of a double, so 48 is shown as 48.0.
        assertEquals("48.0", text(editor, R.id.price_ev));
        assertEquals("58.0", text(editor, R.id.price_ev_door));
        assertEquals(List.of("招牌", "热销"), chips(editor.findViewById(R.id.lable_add)));
        GridLayout photos = (GridLayout) editor.findViewById(R.id.image_gl);
        assertEquals("two photos and the add tile", 3, photos.getChildCount());
        // With two photos the add tile is child 2, and the gallery offers 6 - 2 = 4 free places
        // for the one new image.
        pick(editor, photos.getChildAt(2), 4, 1);
        assertEquals(4, photos.getChildCount());

        clickText(root(editor), "选择标签 >");
        LableSelctyActivity picker = follow(editor, LableSelctyActivity.class);
        CheckBox[] boxes = new CheckBox[6];
        int[] ids = {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5, R.id.checkBox6};
        for (int i = 0; i < 6; i++) {
            boxes[i] = (CheckBox) picker.findViewById(ids[i]);
        }
        // The picker's six boxes fill from the server, so the sixth becoming visible marks the
        // load as finished.
        assertTrue(idleUntil(() -> boxes[5].getVisibility() == View.VISIBLE));
        StringBuilder shown = new StringBuilder();
        for (CheckBox box : boxes) {
            shown.append(box.getText()).append(box.isChecked() ? "[x] " : "[ ] ");
        }
        // Each box's text is followed by its tick mark, and the two ticked boxes match the
        // product's current chips.
        assertEquals("招牌[x] 微辣[ ] 素食[ ] 新品[ ] 热销[x] 面向社区[ ] ", shown.toString());
        LinearLayout chosen = (LinearLayout) picker.findViewById(R.id.lable_add_bg);
        assertEquals(List.of("招牌", "热销"), chips(chosen));

        // Unticking 热销 (box 4) and ticking 微辣 (box 1) replaces the second chip and keeps 招牌 first.
        boxes[4].performClick();
        boxes[1].performClick();
        assertEquals(List.of("招牌", "微辣"), chips(chosen));
        assertEquals("the chip takes the tag's colour", 0xFFFB8C00, ((TextView) chosen.getChildAt(1)).getCurrentTextColor());
        clickText(root(picker), "返回");
        returnResult(picker, editor);
        assertEquals(List.of("招牌", "微辣"), chips(editor.findViewById(R.id.lable_add)));

        type(editor, R.id.price_ev, "52");
        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("修改成功");
        JsonObject saved = server.find("products", 1001);
        assertEquals(52.0, saved.get("price").getAsDouble(), 0);
        // Tag ids go out as JSON strings, and tagList follows the chip order, so 微辣 is at index 1.
        assertEquals("[\"1\",\"2\"]", saved.get("tagIdList").toString());
        assertEquals("微辣", saved.getAsJsonArray("tagList").get(1).getAsJsonObject().get("name").getAsString());
        JsonArray pictures = saved.getAsJsonArray("mProductPictures");
        // The yellow photo is appended as the third picture, and the first picture stays the
        // cover.
        assertEquals(3, pictures.size());
        assertEquals("24x16 FFFF00", storedPicture(pictures.get(2).getAsJsonObject().get("url").getAsString()));
        assertEquals("the cover stays", saved.get("imageUrl").getAsString(), pictures.get(0).getAsJsonObject().get("url").getAsString());
        returnResult(editor, list);
        assertTrue(shows(root(list), "52.0/份"));
    }

    @Test
    public void deletingADishNeedsAConfirmAndBackAsksBeforeDiscarding() {
        ProductManagerActivity list = productList(1, 101, "招牌菜");
        clickText(root(list), "西湖醋鱼");
        ProductEditActivity editor = follow(list, ProductEditActivity.class);
        clickText(root(editor), "删除");
        // Deleting needs the dialog's confirm, and the server then keeps the product with status
        // -1 rather than dropping it.
        confirm("您确定要删除吗？");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("删除成功！");
        assertEquals(-1, server.find("products", 1002).get("status").getAsInt());
        returnResult(editor, list);
        // The list may update after the result arrives, so the test waits for the row to go.
        assertTrue(idleUntil(() -> !shows(root(list), "西湖醋鱼")));

        clickText(root(list), "东坡肉");
        editor = follow(list, ProductEditActivity.class);
        type(editor, R.id.name_ev, "东坡肉（大份）");
        // Back after an edit must not finish the editor at once; it opens a confirm dialog
        // instead.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        confirm("您确定要放弃编辑吗？");
        assertTrue(editor.isFinishing());
        // Discarding sends nothing, so the server still holds the old name.
        assertEquals("东坡肉", server.find("products", 1003).get("name").getAsString());
    }

    @Test
    public void emptyNameOrPriceIsRefused() {
        ProductManagerActivity list = productList(1, 102, "凉菜");
        list.findViewById(R.id.add_btn).performClick();
        ProductEditActivity editor = follow(list, ProductEditActivity.class);
        // The count taken before saving shows later that a refused save added nothing.
        int products = server.all("products").size();
        type(editor, R.id.desc_ev, "爽脆");
        type(editor, R.id.price_ev, "16");
        type(editor, R.id.price_ev_door, "20");
        clickText(root(editor), "保存");
        // An empty name is refused with an error set on the name field itself.
        assertEquals("不能为空", ((EditText) editor.findViewById(R.id.name_ev)).getError().toString());

        type(editor, R.id.name_ev, "凉拌木耳");
        type(editor, R.id.price_ev, "");
        clickText(root(editor), "保存");
        assertEquals("不能为空", ((EditText) editor.findViewById(R.id.price_ev)).getError().toString());
        // The short wait gives a save the chance to run before the test asserts that none
        // happened.
        idleFor(300);
        assertFalse(editor.isFinishing());
        assertEquals(products, server.all("products").size());
    }

    @Test
    public void aFailedUploadClosesTheProgressAndSavesNothing() throws Exception {
        galleryImage("red.png", 0xFF0000);
        ProductManagerActivity list = productList(1, 102, "凉菜");
        list.findViewById(R.id.add_btn).performClick();
        ProductEditActivity editor = follow(list, ProductEditActivity.class);
        type(editor, R.id.name_ev, "凉拌木耳");
        type(editor, R.id.desc_ev, "爽脆");
        type(editor, R.id.price_ev, "16");
        type(editor, R.id.price_ev_door, "20");
        pick(editor, addPhotos(editor), 6, 1);
        int products = server.all("products").size();

        idleUntilAnswered(); // no reply of the opening still on its way
        server.stop(); // the upload finds no server
        clickText(root(editor), "保存");
        // The progress dialog opens on save, and it must close when the upload finds no server,
        // while the editor stays open.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(shows(progress.getWindow().getDecorView(), "正在上传，请稍后"));
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertFalse(editor.isFinishing());
        assertEquals(products, server.all("products").size());
    }

    @Test
    public void newRoomWithAreaBedWidthAndPhotoIsSavedAndListed() throws Exception {
        galleryImage("room.png", 0x2E86C1);
        // Service 2 makes the add button open HouseEditActivity, the room editor.
        ProductManagerActivity list = productList(2, 201, "标准间");
        list.findViewById(R.id.add_btn).performClick();
        HouseEditActivity editor = follow(list, HouseEditActivity.class);
        type(editor, R.id.name_ev, "庭院大床房");
        type(editor, R.id.desc_ev, "安静");
        type(editor, R.id.house_size, "30");
        type(editor, R.id.bed_size, "1.5");
        type(editor, R.id.price_ev, "268");
        pick(editor, addPhotos(editor), 6, 1);

        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("添加成功");
        JsonObject saved = newestProduct();
        assertEquals("庭院大床房", saved.get("name").getAsString());
        // Room and bed sizes are stored as the typed strings, unlike the price, which is stored as
        // a number.
        assertEquals("30", saved.get("roomArea").getAsString());
        assertEquals("1.5", saved.get("bedArea").getAsString());
        assertEquals(268.0, saved.get("price").getAsDouble(), 0);
        String picture = saved.get("imageUrl").getAsString();
        assertTrue("the photo reaches the upload", idleUntil(() -> server.image(picture) != null));
        assertEquals("24x16 2E86C1", storedPicture(picture));

        returnResult(editor, list);
        assertTrue(shows(root(list), "庭院大床房"));
        assertTrue(shows(root(list), "面积30m\u00B2"));
    }

    @Test
    public void roomSizesPastFiveCharactersAndAPriceThatIsNoNumberAreRefused() {
        ProductManagerActivity list = productList(2, 201, "标准间");
        list.findViewById(R.id.add_btn).performClick();
        HouseEditActivity editor = follow(list, HouseEditActivity.class);
        int products = server.all("products").size();
        type(editor, R.id.name_ev, "庭院大床房");
        type(editor, R.id.desc_ev, "安静");
        type(editor, R.id.price_ev, "268");
        type(editor, R.id.house_size, "30");
        // 1.5*2.0 has seven characters, past the five the test name allows, so the bed width is
        // refused with a toast.
        type(editor, R.id.bed_size, "1.5*2.0");
        clickText(root(editor), "保存");
        assertToast("请正确填写床位宽度");

        type(editor, R.id.bed_size, "1.5");
        // 30.555 has six characters, one past five, so the room area is refused.
        type(editor, R.id.house_size, "30.555");
        clickText(root(editor), "保存");
        assertToast("请正确填写房间面积");

        type(editor, R.id.house_size, "30");
        type(editor, R.id.price_ev, "."); // no number: nothing is saved
        clickText(root(editor), "保存");
        idleFor(300);
        assertFalse(editor.isFinishing());
        assertEquals(products, server.all("products").size());
    }

    @Test
    public void newTicketWithRetailPriceTagsAndPhotoIsSavedAndListed() throws Exception {
        galleryImage("ticket.png", 0xC0392B);
        // Service 4 makes the add button open TicketEditActivity.
        ProductManagerActivity list = productList(4, 401, "景区门票");
        list.findViewById(R.id.add_btn).performClick();
        TicketEditActivity editor = follow(list, TicketEditActivity.class);
        type(editor, R.id.name_ev, "雷峰塔门票");
        type(editor, R.id.desc_ev, "成人票");
        type(editor, R.id.price_ev, "35");
        type(editor, R.id.price_ev_door, "40");
        pick(editor, addPhotos(editor), 6, 1);

        clickText(root(editor), "选择标签 >");
        LableSelctyActivity picker = follow(editor, LableSelctyActivity.class);
        // The picker loads its tags from the server, so the test waits for them before clicking
        // one.
        assertTrue(idleUntil(() -> shows(root(picker), "免排队")));
        clickText(root(picker), "随时退");
        clickText(root(picker), "返回");
        returnResult(picker, editor);
        assertEquals(List.of("随时退"), chips(editor.findViewById(R.id.lable_add)));

        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("添加成功");
        JsonObject saved = newestProduct();
        assertEquals("雷峰塔门票", saved.get("name").getAsString());
        assertEquals(35.0, saved.get("price").getAsDouble(), 0);
        assertEquals(40.0, saved.get("retailPrice").getAsDouble(), 0);
        // 随时退 is sent as the single tag id 10.
        assertEquals("[\"10\"]", saved.get("tagIdList").toString());
        assertEquals("随时退", saved.getAsJsonArray("tagList").get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("24x16 C0392B", storedPicture(saved.get("imageUrl").getAsString()));

        returnResult(editor, list);
        assertTrue(shows(root(list), "雷峰塔门票"));
        // The ticket row shows the retail price after 门市价.
        assertTrue(shows(root(list), "门市价：40.0"));
    }

    @Test
    public void editingATicketKeepsItsTags() {
        ProductManagerActivity list = productList(4, 401, "景区门票");
        clickText(root(list), "灵隐寺门票");
        TicketEditActivity editor = follow(list, TicketEditActivity.class);
        // The existing tags show as chips on opening and must be sent unchanged when only the
        // retail price is edited.
        assertEquals(List.of("随时退", "免排队"), chips(editor.findViewById(R.id.lable_add)));
        type(editor, R.id.price_ev_door, "70");
        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("修改成功");
        JsonObject saved = server.find("products", 4001);
        assertEquals(70.0, saved.get("retailPrice").getAsDouble(), 0);
        // Both original tag ids, 10 and 11, are still in the saved product.
        assertEquals("[\"10\",\"11\"]", saved.get("tagIdList").toString());
    }

    @Test
    public void dishUploadFailureAndRefusedSaveLeaveTheRetryWithEachPictureOnce() throws Exception {
        // 红烧肉 (1001) has two photos, so its add tile is child 2 of the grid.
        uploadFailsSaveRefusedThenSaved(1, 101, "招牌菜", "红烧肉", 1001, ProductEditActivity.class, 2);
    }

    @Test
    public void roomUploadFailureAndRefusedSaveLeaveTheRetryWithEachPictureOnce() throws Exception {
        // The rooms and tickets used start with one photo each.
        uploadFailsSaveRefusedThenSaved(2, 201, "标准间", "湖景大床房", 2001, HouseEditActivity.class, 1);
    }

    @Test
    public void ticketUploadFailureAndRefusedSaveLeaveTheRetryWithEachPictureOnce() throws Exception {
        uploadFailsSaveRefusedThenSaved(4, 401, "景区门票", "灵隐寺门票", 4001, TicketEditActivity.class, 1);
    }

    @Test
    public void roomWithAnUnreadablePriceClosesTheProgressAndTagsPickedTwiceAreSentOnce() throws Exception {
        galleryImage("room.png", 0x2E86C1);
        ProductManagerActivity list = productList(2, 201, "标准间");
        clickText(root(list), "湖景大床房");
        HouseEditActivity editor = follow(list, HouseEditActivity.class);
        // The room has one photo, so the add tile is child 1, and the new image takes one of the
        // five free places.
        pick(editor, ((GridLayout) editor.findViewById(R.id.image_gl)).getChildAt(1), 5, 1);
        // A lone dot is not a readable price, yet the progress opened for the upload must still
        // close.
        type(editor, R.id.price_ev, ".");
        clickText(root(editor), "保存");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !progress.isShowing()));
        assertFalse(editor.isFinishing());

        for (int i = 0; i < 2; i++) { // the picker returns the room's two tags each time
            clickText(root(editor), "选择标签 >");
            LableSelctyActivity picker = follow(editor, LableSelctyActivity.class);
            assertTrue(idleUntil(() -> shows(root(picker), "免费WiFi")));
            // The second click unticks 免费WiFi again, so each round returns the room's own tags.
            clickText(root(picker), "免费WiFi");
            clickText(root(picker), "免费WiFi");
            clickText(root(picker), "返回");
            returnResult(picker, editor);
        }
        type(editor, R.id.price_ev, "398");
        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        // The private mProduct field is read by reflection to see the tag list actually sent,
        // which must hold each of the two tags once after two picker rounds.
        Field sent = HouseEditActivity.class.getDeclaredField("mProduct");
        sent.setAccessible(true);
        List<String> tags = new ArrayList<>();
        ((MProduct) sent.get(editor)).getTagList().forEach(tag -> tags.add(tag.getName()));
        assertEquals(List.of("含早餐", "景观房"), tags);
        assertEquals(398.0, server.find("products", 2001).get("price").getAsDouble(), 0);
    }

    @Test
    public void tagColoursWithoutAlphaOrWithALowAlphaShowInThePickerAndTheEditor() {
        // 0x008000 has no alpha byte, and the chips must still show it as the opaque 0xFF008000.
        server.find("tags", 10).addProperty("mobileBackgroundColor", 0x008000);
        // 0x080000FF has the low alpha 0x08, which must be kept as it is rather than made opaque.
        server.find("tags", 11).addProperty("mobileBackgroundColor", 0x080000FF);
        ProductManagerActivity list = productList(4, 401, "景区门票");
        list.findViewById(R.id.add_btn).performClick();
        TicketEditActivity editor = follow(list, TicketEditActivity.class);
        clickText(root(editor), "选择标签 >");
        LableSelctyActivity picker = follow(editor, LableSelctyActivity.class);
        assertTrue(idleUntil(() -> shows(root(picker), "免排队")));
        clickText(root(picker), "随时退");
        clickText(root(picker), "免排队");
        ViewGroup chosen = (ViewGroup) picker.findViewById(R.id.lable_add_bg);
        assertEquals(0xFF008000, ((TextView) chosen.getChildAt(0)).getCurrentTextColor());
        assertEquals(0x080000FF, ((TextView) chosen.getChildAt(1)).getCurrentTextColor());
        clickText(root(picker), "返回");
        returnResult(picker, editor);
        ViewGroup shown = (ViewGroup) editor.findViewById(R.id.lable_add);
        assertEquals(0xFF008000, ((TextView) shown.getChildAt(0)).getCurrentTextColor());
        assertEquals(0x080000FF, ((TextView) shown.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void aTicketWhoseDeleteFailedIsSavedWithItsStatus() throws Exception {
        ProductManagerActivity list = productList(4, 401, "景区门票");
        clickText(root(list), "灵隐寺门票");
        TicketEditActivity editor = follow(list, TicketEditActivity.class);
        // The test waits for the opening requests to be answered before stopping the server, so
        // only the delete meets the dead network.
        idleUntilAnswered();
        server.stop(); // no network: the delete fails
        clickText(root(editor), "删除");
        confirm("您确定要删除吗？");
        idleUntilAnswered();
        assertFalse(editor.isFinishing());
        // The dialog left open after the failed delete is closed through its cancel button before
        // the edit goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        server.start();
        type(editor, R.id.price_ev_door, "70");
        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertToast("修改成功");
        // Status 1 shows that the failed delete left the product on sale.
        assertEquals(1, server.find("products", 4001).get("status").getAsInt());
    }

    @Test
    public void deletingANewRoomOrTicketDiscardsIt() {
        ProductManagerActivity rooms = productList(2, 201, "标准间");
        rooms.findViewById(R.id.add_btn).performClick();
        Activity editor = follow(rooms, HouseEditActivity.class);
        int products = server.all("products").size();
        clickText(root(editor), "删除");
        confirm("您确定要删除吗？");
        // An unsaved product is simply discarded on delete; the count check at the end shows the
        // server gained nothing.
        assertTrue(editor.isFinishing());

        // The ticket list is launched with the same extras productList would put, for type 401
        // under service 4.
        ProductManagerActivity tickets = launch(ProductManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProductManagerActivity.class).putExtra("serviceTypeId", 4).putExtra("mShopId", 12).putExtra("typeId", 401).putExtra("typeName", "景区门票"));
        tickets.findViewById(R.id.add_btn).performClick();
        editor = follow(tickets, TicketEditActivity.class);
        clickText(root(editor), "删除");
        confirm("您确定要删除吗？");
        assertTrue(editor.isFinishing());
        assertEquals(products, server.all("products").size());
    }

    /**
     * An edited product gets one more photo. Its upload fails with the network down (a save request
     * would wait in Volley's queue until the network is back); then the server refuses the save
     * (the product has gone meanwhile); then it is back and the save goes through.
     */
    private void uploadFailsSaveRefusedThenSaved(int service, int typeId, String typeName, String name, long id,
                                                 Class<? extends Activity> type, int photos) throws Exception {
        galleryImage("new.png", 0x8E44AD);
        ProductManagerActivity list = productList(service, typeId, typeName);
        clickText(root(list), name);
        Activity editor = follow(list, type);
        // The add tile sits just after the existing photos, at index photos, and the gallery
        // offers 6 - photos places.
        pick(editor, ((GridLayout) editor.findViewById(R.id.image_gl)).getChildAt(photos), 6 - photos, 1);
        JsonObject product = server.find("products", id);

        idleUntilAnswered();
        server.stop();
        // Stopping the request queue as well holds back any save request while the network is
        // down.
        MyApplication.mQueue.stop();
        clickText(root(editor), "保存");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(idleUntil(() -> !progress.isShowing()));
        server.start();
        // Both are restarted and answered before the assertion, so any held request has run by
        // then and the check shows none was sent.
        MyApplication.mQueue.start();
        idleUntilAnswered();
        assertFalse("nothing is saved", editor.isFinishing());
        // The server's record still has its original pictures only.
        assertEquals(photos, product.getAsJsonArray("mProductPictures").size());

        // With the product removed, the server refuses the next save.
        server.all("products").remove(product);
        clickText(root(editor), "保存");
        assertTrue("a refused save closes the progress", idleUntil(() -> !progress.isShowing()));
        idleUntilAnswered();

        // The same JsonObject is put back, so the third save succeeds and appends one picture to
        // that object.
        server.all("products").add(product);
        clickText(root(editor), "保存");
        assertTrue(idleUntil(editor::isFinishing));
        assertEquals(photos + 1, product.getAsJsonArray("mProductPictures").size());
    }

    /** Home after a stored-session start, then a type's product list as the type list opens it. */
    private ProductManagerActivity productList(int serviceTypeId, int typeId, String typeName) {
        startLoggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductManagerActivity.class)
                .putExtra("serviceTypeId", serviceTypeId).putExtra("mShopId", 12)
                .putExtra("typeId", typeId).putExtra("typeName", typeName);
        ProductManagerActivity list = launch(ProductManagerActivity.class, intent);
        // A row's sales text starts with 月售, so seeing it means the list has loaded.
        assertTrue(idleUntil(() -> shows(root(list), "月售")));
        return list;
    }

    /** Opens the gallery with that control, which offers the free places, ticks all its n photos. */
    private static void pick(Activity editor, View control, int places, int n) {
        control.performClick();
        PhotoSelectorActivity picker = follow(editor, PhotoSelectorActivity.class);
        // The count extra passed to the gallery is the number of free photo places.
        assertEquals(places, picker.getIntent().getIntExtra("count", 0));
        GridView gallery = find(root(picker), GridView.class);
        assertEquals(n, gallery.getCount());
        for (int i = 0; i < n; i++) {
            // Each of the n gallery items is ticked in turn by an item click.
            gallery.performItemClick(gallery.getChildAt(i), i, i);
        }
        clickText(root(picker), "确定");
        returnResult(picker, editor);
    }

    /** The editor's 添加图片 control. */
    private static View addPhotos(Activity editor) {
        ArrayList<View> found = new ArrayList<>();
        root(editor).findViewsWithText(found, "添加图片", View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view carries the text, which fails the test early.
        return found.get(0);
    }

    /** Checks the open confirm dialog's text and presses its 确定. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(question, ((TextView) dialog.findViewById(R.id.dialog_content_tv)).getText().toString());
        dialog.findViewById(R.id.submit_btn).performClick();
        // Idling the main looper runs the work the confirm posts before the caller checks the
        // editor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names on the shown tag chips. */
    private static List<String> chips(View row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++) {
            View chip = ((ViewGroup) row).getChildAt(i);
            // Hidden chips are skipped, and the text is trimmed because chips pad names with
            // spaces.
            if (chip.getVisibility() == View.VISIBLE) {
                names.add(((TextView) chip).getText().toString().trim());
            }
        }
        return names;
    }

    private JsonObject newestProduct() {
        JsonArray products = server.all("products");
        // The newest product is taken as the last entry of the server's products array.
        return products.get(products.size() - 1).getAsJsonObject();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static boolean shows(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or null
     * when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
