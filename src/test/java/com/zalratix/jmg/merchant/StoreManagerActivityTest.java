/*
 * Drives the shop management screen and its editors for phone, announcement, opening hours and
 * picture, starting from the logged-in home screen. Each test checks what the screen shows and
 * what is stored for shop 12 at the harness's server. openShop reuses one home activity per test
 * through the home field, so a test can open the manager again later. Edits reach the server when
 * saved and come back to the manager through returnResult. Some tests stop the server or change
 * the stored shop's id, then check that the box and the editors keep their earlier state.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.photoselector.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StoreManagerActivityTest extends BackendHarness {

    /**
     * Null until the first openShop call in a test. Tests that must act on the server between
     * login and opening the shop set it themselves.
     */
    private MainSimpleActivity home;

    private JsonObject shop() {
        // Looked up on each call. Tests that write to the returned object (addProperty) change
        // what the app later reads and saves, so the stored record itself is what they change.
        return server.find("shops", 12);
    }

    /** The shop's four opening hours at the stand-in. */
    private String hours() {
        // Joins the four fields with single spaces, first range then second, e.g. "08:05 14:30
        // 16:00 23:45" after the time-picker test.
        return shop().get("openingHours").getAsString() + " " + shop().get("openingHoursEnd").getAsString()
                + " " + shop().get("openingHoursS").getAsString() + " " + shop().get("openingHoursEndS").getAsString();
    }

    /** Home's 店铺管理 row, once the shop has loaded. */
    private StoreManagerActivity openShop() {
        if (home == null) {
            home = startLoggedIn();
        }
        clickText(home.getWindow().getDecorView(), "店铺管理");
        StoreManagerActivity manager = follow(home, StoreManagerActivity.class);
        // The name view only reads 老街小馆 once the shop's reply has been shown, so every test that
        // uses openShop starts from a loaded shop.
        idleUntil(() -> text(manager, R.id.textView3).equals("老街小馆"));
        return manager;
    }

    private static void click(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    /** Waits until the view shows a picture of that size. */
    private static void assertShows(ImageView view, int width, int height) {
        // The wait checks width alone while the picture loads asynchronously; height is then
        // checked with it as one string, e.g. "32x32" or "24x16".
        idleUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == width);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void overviewShowsTheShop() {
        StoreManagerActivity manager = openShop();
        assertEquals("杭州市西湖区文三路88号", text(manager, R.id.textView4));
        assertEquals("13912345678", text(manager, R.id.phone_tv));
        assertEquals("服务热线：400-800-1234", text(manager, R.id.store_manager_tv_phone));
        assertEquals("09:00-21:00", text(manager, R.id.open_time_tv));
        // Only one opening range is stored at first, so the second range's view stays GONE; after
        // two ranges are saved it turns VISIBLE.
        assertEquals(View.GONE, manager.findViewById(R.id.open_time_tv1).getVisibility());
        assertTrue(((CheckBox) manager.findViewById(R.id.is_open_ck)).isChecked());
        assertShows((ImageView) manager.findViewById(R.id.store_image), 32, 32);
    }

    @Test
    public void theOpenBoxClosesAndReopensTheShop() {
        StoreManagerActivity manager = openShop();
        // The box is clicked by its label 营业中. Each click flips isOpen at the server, so the
        // second click returns the shop to open.
        click(manager, "营业中");
        idleUntil(() -> !shop().get("isOpen").getAsBoolean());
        assertFalse(shop().get("isOpen").getAsBoolean());
        click(manager, "营业中");
        idleUntil(() -> shop().get("isOpen").getAsBoolean());
        assertTrue(shop().get("isOpen").getAsBoolean());
    }

    @Test
    public void aShopWithoutHoursCannotOpen() {
        // An empty openingHours with the shop closed makes opening fail locally: a toast, the box
        // stays unchecked and isOpen stays false.
        shop().addProperty("openingHours", "");
        shop().addProperty("isOpen", false);
        StoreManagerActivity manager = openShop();
        click(manager, "营业中");
        assertToast("请先设置营业时间");
        assertFalse(((CheckBox) manager.findViewById(R.id.is_open_ck)).isChecked());
        assertFalse(shop().get("isOpen").getAsBoolean());
    }

    @Test
    public void anExpiredSessionSaysSoWhenTheShopOpens() {
        StoreManagerActivity manager = openShop();
        // Sessions expire after the shop has loaded, so only the open-box request meets the
        // expired session.
        server.expireSessions();
        click(manager, "营业中");
        assertToast("登录已失效，请重新登录");
    }

    private PhoneEditActivity openPhone(StoreManagerActivity manager) {
        click(manager, "联系电话");
        return follow(manager, PhoneEditActivity.class);
    }

    private static EditText phoneField(PhoneEditActivity edit) {
        return (EditText) edit.findViewById(R.id.edit_tv);
    }

    @Test
    public void aValidMobileNumberIsSavedAndShown() {
        StoreManagerActivity manager = openShop();
        PhoneEditActivity edit = openPhone(manager);
        EditText field = phoneField(edit);
        assertEquals("13912345678", field.getText().toString());
        // The number's line fits the box the field draws its text in.
        assertTrue(field.getHeight() - field.getExtendedPaddingTop() - field.getExtendedPaddingBottom() >= field.getLayout().getHeight());

        // clear_data empties the field. Key events for 1, A and 5 then leave "15", since the field
        // takes digits only.
        edit.findViewById(R.id.clear_data).performClick();
        field.requestFocus();
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_5}) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("digits only", "15", field.getText().toString());

        // 15012345678 is accepted, while 12345678901 is refused in the next test, so eleven digits
        // alone are not enough to pass.
        field.setText("15012345678");
        click(edit, "保存");
        // The editor finishes once the number is stored. The manager shows the new number only
        // after returnResult has handed it back.
        idleUntil(edit::isFinishing);
        assertEquals("15012345678", shop().get("contactPhone").getAsString());
        returnResult(edit, manager);
        assertEquals("15012345678", text(manager, R.id.phone_tv));
    }

    @Test
    public void anEmptyOrWrongPhoneIsRefused() {
        PhoneEditActivity edit = openPhone(openShop());
        EditText field = phoneField(edit);
        field.setText("");
        click(edit, "保存");
        // String.valueOf turns a missing error into "null", so the assertion fails instead of
        // throwing.
        assertEquals("不能为空", String.valueOf(field.getError()));
        field.setText("12345678901");
        click(edit, "保存");
        assertToast("号码格式不对");
        idleFor(300);
        assertFalse(edit.isFinishing());
        // After the refused number, the stored phone is still the one loaded at start.
        assertEquals("13912345678", shop().get("contactPhone").getAsString());
    }

    @Test
    public void announcementIsSaved() {
        StoreManagerActivity manager = openShop();
        click(manager, "店铺公告");
        ContentEditActivity edit = follow(manager, ContentEditActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.edit_tv);
        assertEquals("本店新开业，全场菜品九折。", field.getText().toString());
        field.setText("周一店休。");
        click(edit, "保存");
        idleUntil(edit::isFinishing);
        assertEquals("周一店休。", shop().get("announcement").getAsString());
        // Saving the announcement leaves isOpen true, so the update does not reset the shop's
        // other fields.
        assertTrue("still open", shop().get("isOpen").getAsBoolean());
    }

    @Test
    public void openingHoursAreSetWithTimePickersAndEditedAgain() {
        StoreManagerActivity manager = openShop();
        click(manager, "营业时间");
        OpenTimeEditActivity edit = follow(manager, OpenTimeEditActivity.class);
        assertEquals("09:00", text(edit, R.id.open_time_tv));
        // Each entry holds a time view's id and the hour and minute to pick. The picker opens from
        // a click on the view's parent, and its positive button writes the time back as HH:mm,
        // e.g. 8 and 5 become 08:05.
        int[][] picks = {{R.id.open_time_tv, 8, 5}, {R.id.close_time_tv, 14, 30}, {R.id.open_time_tv1, 16, 0}, {R.id.close_time_tv1, 23, 45}};
        for (int[] pick : picks) {
            ((View) edit.findViewById(pick[0]).getParent()).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(pick[1], pick[2]);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        assertEquals("08:05", text(edit, R.id.open_time_tv));
        click(edit, "保存");
        idleUntil(edit::isFinishing);
        assertEquals("08:05 14:30 16:00 23:45", hours());
        returnResult(edit, manager);
        // The manager shows each range as start-end, and the second range's view becomes visible
        // once that range has a value.
        assertEquals("08:05-14:30", text(manager, R.id.open_time_tv));
        assertEquals("16:00-23:45", text(manager, R.id.open_time_tv1));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.open_time_tv1).getVisibility());

        // Edited again in the same visit: the editor shows the second range, and saving keeps it.
        click(manager, "营业时间");
        OpenTimeEditActivity again = follow(manager, OpenTimeEditActivity.class);
        // The second editor arrives filled with both ranges, so saving it unchanged keeps all four
        // stored times.
        assertEquals("23:45", text(again, R.id.close_time_tv1));
        click(again, "保存");
        idleUntil(again::isFinishing);
        assertEquals("08:05 14:30 16:00 23:45", hours());

        // A later visit loads both ranges.
        manager = openShop();
        assertEquals("16:00-23:45", text(manager, R.id.open_time_tv1));
        assertEquals(View.VISIBLE, manager.findViewById(R.id.open_time_tv1).getVisibility());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheShopPicture() throws Exception {
        // The gallery image is given a name and a color. The stored picture later reads back as
        // "24x16 3366CC": its size, then that color.
        galleryImage("shop.png", 0x3366cc);
        StoreManagerActivity manager = openShop();
        click(manager, "店铺照片");
        EditStorePictureActivity edit = follow(manager, EditStorePictureActivity.class);
        click(edit, "选择图片");
        PhotoSelectorActivity picker = follow(edit, PhotoSelectorActivity.class);
        // The photo grid is found by position, as the second child of the content view's first
        // child.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Picks the first grid item, the only image placed in the gallery.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(picker, "确定");
        returnResult(picker, edit);
        ImageView preview = (ImageView) edit.findViewById(R.id.store_image);
        assertShows(preview, 24, 16);

        click(edit, "保存");
        idleUntil(edit::isFinishing);
        String id = shop().get("url").getAsString();
        // The stored url ends with "2"; storedPicture reads the uploaded picture back by that
        // value.
        assertTrue(id.endsWith("2"));
        assertEquals("24x16 3366CC", storedPicture(id));
        returnResult(edit, manager);
        assertShows((ImageView) manager.findViewById(R.id.store_image), 24, 16);
    }

    @Test
    public void theServiceLineIsCalled() {
        StoreManagerActivity manager = openShop();
        // The row is clicked by its full label, while the tel URI holds only the number after the
        // label.
        click(manager, "服务热线：400-800-1234");
        Intent call = nextStarted(manager);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("the number without its label", "400-800-1234", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void theRowsWaitForAShopThatDidNotLoad() {
        home = startLoggedIn();
        // With the server stopped, the shop never loads. Each row click then starts no activity,
        // as the check after idleUntilAnswered shows.
        server.stop(); // the shop's reply never comes
        clickText(home.getWindow().getDecorView(), "店铺管理");
        StoreManagerActivity manager = follow(home, StoreManagerActivity.class);
        idleUntilAnswered();
        for (String row : new String[]{"联系电话", "店铺公告", "营业时间", "店铺照片", "服务热线"}) {
            click(manager, row);
        }
        assertNull(shadowOf(manager).peekNextStartedActivity());
    }

    @Test
    public void theOpenBoxGoesBackWhenTheShopCannotBeReached() throws Exception {
        StoreManagerActivity manager = openShop();
        CheckBox open = (CheckBox) manager.findViewById(R.id.is_open_ck);
        // The open click fails while the server is down: the box stays checked and a BottomDialog
        // is showing. Once the server is started again, the same click goes through and unchecks
        // the box.
        server.stop();
        click(manager, "营业中");
        idleUntilAnswered();
        assertTrue("still open", open.isChecked());
        assertTrue(((BottomDialog) ShadowDialog.getLatestDialog()).isShowing());
        server.start();
        click(manager, "营业中");
        idleUntil(() -> !shop().get("isOpen").getAsBoolean());
        assertFalse(open.isChecked());
    }

    @Test
    public void theOpenBoxGoesBackWhenTheServerRefusesTheChange() {
        StoreManagerActivity manager = openShop();
        JsonObject shop = shop();
        // The local reference is kept because shop() looks up id 12, which no longer finds the
        // record after its id changes to 13.
        shop.addProperty("id", 13); // the server no longer knows the shop the screen shows
        click(manager, "营业中");
        assertToast("店铺不存在");
        assertTrue("still open", ((CheckBox) manager.findViewById(R.id.is_open_ck)).isChecked());
        // The refused change leaves both the box and the stored isOpen true.
        assertTrue(shop.get("isOpen").getAsBoolean());
    }

    @Test
    public void aRefusedAnnouncementStaysInTheEditor() {
        StoreManagerActivity manager = openShop();
        click(manager, "店铺公告");
        ContentEditActivity edit = follow(manager, ContentEditActivity.class);
        // The id changes after the editor has opened, so only the save is refused: the editor
        // stays open and starts nothing.
        shop().addProperty("id", 13); // the server no longer knows the shop the screen shows
        ((EditText) edit.findViewById(R.id.edit_tv)).setText("周一店休。");
        click(edit, "保存");
        assertToast("店铺不存在");
        assertFalse(edit.isFinishing());
        assertNull(shadowOf(edit).peekNextStartedActivity());
    }
}
