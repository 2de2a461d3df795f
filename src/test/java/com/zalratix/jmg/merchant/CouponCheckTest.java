/*
 * Drives the coupon check end to end under Robolectric against the harness backend. Home opens the
 * scanner, a generated QR frame is fed to the camera's preview callback, and the scanner's result
 * is handed back to home by hand, as Android would do when the scanner finishes. The manual path
 * uses the scanner's 手动输入 button to reach MsgValidataActivity, which takes the coupon and the
 * phone in separate fields, and its 扫码验证 button can reopen the scanner. The helpers share the home
 * and scan fields, so openScanner must run before returnToHome. Each test checks the toast,
 * whether OrderDetailsActivity opens, and whether the order's businessStatus on the server moves
 * from "3" to "9".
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
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitra.qr.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;

public class CouponCheckTest extends BackendHarness {

    /** The QR text order 5004's customer shows: contact phone, order id, coupon code. */
    private static final String COUPON_5004 = "13700004444" + "5004" + "2468";

    /**
     * Set by openScanner and read by returnToHome, which delivers the scanner's result to this
     * activity.
     */
    private MainSimpleActivity home;
    /**
     * The intent home used to start the scanner. receiveResult must be given this same intent so
     * that Robolectric can match the result to home's request.
     */
    private Intent scan;

    @Test
    public void scanningACouponConsumesTheOrderAndShowsIt() throws Exception {
        CaptureActivity scanner = openScanner();
        // The surfaceCreated calls made in startScanner must have started the camera preview
        // before any frame is fed in.
        assertTrue(shadowOf(camera(scanner)).isPreviewing());
        assertNotNull(scanner.findViewById(com.syvitra.qr.R.id.capture_scan_line).getAnimation());
        showQr(scanner, COUPON_5004);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner returns the decoded text whole in its RESULT extra, with the phone digits
        // still in front.
        assertEquals(COUPON_5004, shadowOf(scanner).getResultIntent().getStringExtra(CaptureActivity.RESULT));

        // Delivering the result is what makes home send the consume request, so the toast and the
        // details screen can only be checked after this.
        returnToHome(scanner);
        assertToast("消费成功");
        OrderDetailsActivity details = follow(home, OrderDetailsActivity.class);
        assertEquals("JM1805015004", text(details, R.id.orderId));
        assertEquals(View.GONE, details.findViewById(R.id.controls).getVisibility());
        // The server-side order has changed, not just the screen.
        assertEquals("9", status(5004));
    }

    @Test
    public void aRefusedScannedCouponConsumesAndOpensNothing() throws Exception {
        CaptureActivity scanner = openScanner();
        // The same phone and order id as COUPON_5004, but with code 1234 in place of 2468.
        showQr(scanner, "13700004444" + "5004" + "1234");
        returnToHome(scanner);
        // Waiting 1.5 s lets any pending reply arrive before the test checks that home started
        // nothing.
        idleFor(1500);
        assertNull(shadowOf(home).peekNextStartedActivity());
        assertEquals("3", status(5004));
    }

    @Test
    public void typingTheCouponConsumesTheOrderAndShowsIt() {
        MsgValidataActivity check = openManualCheck();
        // The manual screen takes order id plus code, 5004 followed by 2468, without the phone
        // digits; the phone goes in its own field.
        type(check, "50042468", "13700004444");
        assertToast("消费成功");
        OrderDetailsActivity details = follow(check, OrderDetailsActivity.class);
        assertEquals("JM1805015004", text(details, R.id.orderId));
        assertEquals(View.GONE, details.findViewById(R.id.controls).getVisibility());
        assertEquals("9", status(5004));
    }

    @Test
    public void theManualScreensScanButtonFillsBothFieldsOrRefusesANonCoupon() throws Exception {
        MsgValidataActivity check = openManualCheck();
        // A text that does not have the phone, order id and code layout is refused with 消费失败, and
        // the coupon field stays empty.
        rescan(check, "COUPON-TB");
        assertToast("消费失败");
        assertEquals("", text(check, R.id.orderCost));
        // The 19-character scan is split: the first 11 characters go to orderPhone and the
        // remaining 8, 50042468, go to orderCost.
        rescan(check, COUPON_5004);
        assertEquals("13700004444", text(check, R.id.orderPhone));
        assertEquals("50042468", text(check, R.id.orderCost));
    }

    @Test
    public void anEmptyCouponIsRefused() {
        MsgValidataActivity check = openManualCheck();
        type(check, "", "13700004444");
        assertToast("消费码不能为空");
        assertEquals("3", status(5004));
    }

    @Test
    public void anEmptyPhoneIsRefusedAndNothingIsSent() {
        MsgValidataActivity check = openManualCheck();
        type(check, "50042468", "");
        assertToast("手机号不能为空");
        // The toast is checked again after 1.5 s, so no later toast from a server reply has
        // replaced it.
        idleFor(1500);
        assertToast("手机号不能为空");
        assertEquals("3", status(5004));
    }

    @Test
    public void aCouponShorterThanItsFourDigitCodeIsRefused() {
        MsgValidataActivity check = openManualCheck();
        // Three characters are fewer than the four-digit code alone, so there is no order id left.
        // The screen stays open and nothing is consumed.
        type(check, "468", "13700004444");
        assertToast("消费失败");
        assertNull(shadowOf(check).peekNextStartedActivity());
        assertFalse(check.isFinishing());
        assertEquals("3", status(5004));
    }

    @Test
    public void aCouponTheServerRefusesShowsItsReasonAndOpensNothing() {
        MsgValidataActivity check = openManualCheck();
        // The order id is right but the code is wrong. The toast shows the reason the server
        // gives, and the order stays at "3".
        type(check, "50041234", "13700004444");
        assertToast("消费码错误");
        assertNull(shadowOf(check).peekNextStartedActivity());
        assertFalse(check.isFinishing());
        assertEquals("3", status(5004));
    }

    /** Home's 消费验证 row opens the scanner; its preview surface comes up. */
    private CaptureActivity openScanner() {
        home = startLoggedIn();
        clickText(home.getWindow().getDecorView(), "消费验证");
        // nextStarted takes the intent home just started. It is kept in scan so that returnToHome
        // can match the result to it.
        scan = nextStarted(home);
        return startScanner(scan);
    }

    /**
     * Launches CaptureActivity with the given intent and fires surfaceCreated on each registered
     * holder callback itself, because Robolectric's fake surface holder only stores its callbacks.
     */
    private static CaptureActivity startScanner(Intent intent) {
        assertEquals(CaptureActivity.class.getName(), intent.getComponent().getClassName());
        CaptureActivity scanner = launch(CaptureActivity.class, intent);
        SurfaceView preview = (SurfaceView) scanner.findViewById(com.syvitra.qr.R.id.capture_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy, so a callback that registers or removes itself
        // during surfaceCreated cannot break the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** The scanner's manual button, its result handed to home, and the input screen it opens. */
    private MsgValidataActivity openManualCheck() {
        CaptureActivity scanner = openScanner();
        // The manual button finishes the scanner with RESULT_MANUAL rather than RESULT_OK, and
        // home answers that code by starting MsgValidataActivity.
        clickText(scanner.getWindow().getDecorView(), "手动输入");
        assertEquals(CaptureActivity.RESULT_MANUAL, shadowOf(scanner).getResultCode());
        returnToHome(scanner);
        return follow(home, MsgValidataActivity.class);
    }

    /** The manual screen's 扫码验证 opens the scanner; it reads that text and hands it back. */
    private static void rescan(MsgValidataActivity check, String text) throws Exception {
        clickText(check.getWindow().getDecorView(), "扫码验证");
        // The manual screen starts the scanner itself, so its own intent is used for the result,
        // not home's scan field.
        Intent rescan = nextStarted(check);
        CaptureActivity scanner = startScanner(rescan);
        showQr(scanner, text);
        // The result is delivered even when decoding was refused, as happens with COUPON-TB.
        shadowOf(check).receiveResult(rescan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Android hands the finished scanner's result to home. */
    private void returnToHome(CaptureActivity scanner) {
        // The scanner must already be finishing, either from a decoded frame or from the manual
        // button.
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The camera sees a QR code of that text: one NV21 preview frame of its preview size. */
    private static void showQr(CaptureActivity scanner, String text) throws Exception {
        Camera camera = camera(scanner);
        // Example: for a 640x480 preview, side is 480 and the NV21 buffer holds 640*480*3/2 =
        // 460800 bytes, which is 307200 luma bytes followed by 153600 chroma bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // A fill value of 128 leaves the chroma half neutral, so only the luma plane carries the
        // picture.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the Y plane is written. Dark QR modules get 0, and the rest of the
                // side-by-side square, plus every pixel to its right or below it, gets 255, which
                // gives a black-on-white code in the top-left corner.
                frame[y * size.width + x] = x < side && y < side && qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Hands the frame to the preview callback the scanner registered on its camera.
        shadowOf(camera).invokePreviewCallback(frame);
        // The assertion fails if the looper goes idle before the scanner decodes the frame and
        // finishes.
        assertTrue(idleUntil(scanner::isFinishing));
    }

    private static Camera camera(CaptureActivity scanner) throws Exception {
        // Reads the scanner's private field named camera by reflection, so renaming that field
        // breaks these tests.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    private static void type(MsgValidataActivity check, String coupon, String phone) {
        ((EditText) check.findViewById(R.id.orderCost)).setText(coupon);
        ((EditText) check.findViewById(R.id.orderPhone)).setText(phone);
        // clickText finds the submit button by its label 验证.
        clickText(check.getWindow().getDecorView(), "验证");
    }

    private String status(long orderId) {
        // Reads businessStatus as a string from the order record stored on the harness server.
        return server.find("orders", orderId).get("businessStatus").getAsString();
    }
}
