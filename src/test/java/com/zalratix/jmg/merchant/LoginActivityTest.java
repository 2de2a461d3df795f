/*
 * Tests the login screen reached from the guide's last page: requesting an SMS code, the countdown
 * on the code button, phone-format checking, logging in with the code the harness server recorded,
 * and the refusal cases. openLogin sets the login, phone and codeButton fields, so a test must
 * call it before logIn or before reading the button. After each test, the private timer field is
 * read by reflection and cancelled. After a login, the stored session is checked through
 * MySharedPreferences and against the server.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.zalratix.jmg.merchant.db.MySharedPreferences;
import com.zalratix.jmg.merchant.web.WebManager;

import java.lang.reflect.Field;
import java.util.Timer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends BackendHarness {

    /**
     * Stays null in tests that launch their own LoginActivity instead of calling openLogin.
     */
    private LoginActivity login;
    private AutoCompleteTextView phone;
    private Button codeButton;

    /** The login screen as the launcher's last guide page opens it. */
    private void openLogin() {
        GuideActivity guide = startLauncher();
        ((ViewPager) guide.findViewById(R.id.guidePages)).setCurrentItem(2, false);
        guide.findViewById(R.id.btn_close_guide2).performClick();
        login = follow(guide, LoginActivity.class);
        phone = (AutoCompleteTextView) login.findViewById(R.id.login_name_et);
        codeButton = (Button) login.findViewById(R.id.get_check_num_btn);
    }

    private void logIn(String number, String code) {
        phone.setText(number);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(code);
        clickText(login.getWindow().getDecorView(), "登录");
    }

    /** The countdown's Timer thread outlives the screen: stop it. */
    @After
    public void stopCountdown() throws Exception {
        // login is null in a test such as backOnALoginOpenedWithoutExtrasClosesIt, so there is no
        // timer to read.
        Timer timer = login == null ? null : (Timer) field("timer").get(login);
        if (timer != null) {
            timer.cancel();
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // Looks up LoginActivity's private fields by name; the tests use timer and time.
        Field f = LoginActivity.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void codeRequestSendsTheCodeAndCountsDownOnTheButton() throws Exception {
        openLogin();
        phone.setText(PHONE);
        codeButton.performClick();
        assertToast("验证码已发送");
        assertNotNull(server.lastSms(PHONE));
        // Waits for one particular countdown text rather than a fixed number of ticks, so the
        // exact tick timing does not matter.
        idleUntil(() -> "57s后获取".equals(codeButton.getText().toString()));
        // If the button has a transformation method, such as all-caps, the user sees the
        // transformed text, so that transformed text is what gets compared.
        CharSequence shown = codeButton.getTransformationMethod() == null ? codeButton.getText()
                : codeButton.getTransformationMethod().getTransformation(codeButton.getText(), codeButton);
        assertEquals("shown as the code sets it", "57s后获取", shown.toString());
        // The button refuses further clicks while the countdown runs.
        assertFalse(codeButton.isClickable());

        field("time").setInt(login, 2); // skip to the countdown's last second rather than wait 57 s
        // Once the countdown ends, the button goes back to its label and becomes clickable again.
        idleUntil(() -> "获取验证码".equals(codeButton.getText().toString()));
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
    }

    @Test
    public void badNumberIsMarkedAndNoCodeIsAsked() {
        openLogin();
        // Ten digits is one fewer than the eleven-digit numbers used elsewhere, so the field shows
        // an error and no code is requested.
        phone.setText("1380013800");
        codeButton.performClick();
        assertEquals("手机格式有误", phone.getError().toString());
        idleFor(1500);
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isClickable());
        // No toast at all means the 验证码已发送 reply never arrived.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeLogsInAndOpensHome() {
        openLogin();
        phone.setText(PHONE);
        codeButton.performClick();
        assertToast("验证码已发送");
        // Logs in with the code the server recorded when it sent the SMS for this phone.
        logIn(PHONE, server.lastSms(PHONE));
        // Only the scheme of the login endpoint constant is checked.
        assertTrue("the login goes over https", WebManager.URL_LOGIN.startsWith("https://merchant-api.example:8088/"));

        MainSimpleActivity home = follow(login, MainSimpleActivity.class);
        assertEquals("老街小馆", text(home, R.id.title_tv));
        MySharedPreferences prefs = MySharedPreferences.getInstance(home);
        // The stored token must match a live session on the server. Shop id 12 and key user id 7
        // are the values the harness server gives for this merchant.
        assertTrue(server.hasSession(prefs.getToken()));
        assertEquals(PHONE, prefs.getPhone());
        assertTrue(prefs.getFlags());
        assertEquals(12, prefs.getShopId());
        assertEquals(7, prefs.getKeyUserid());

        // A fresh login screen lists the phone just used as the first autocomplete entry, which
        // shows that the number was saved.
        LoginActivity next = launch(LoginActivity.class, new Intent());
        AutoCompleteTextView history = (AutoCompleteTextView) next.findViewById(R.id.login_name_et);
        assertEquals(PHONE, history.getAdapter().getItem(0));
    }

    @Test
    public void aCodeRequestThatCannotConnectAsksForTheNetwork() throws Exception {
        openLogin();
        // With the server stopped, the code request cannot connect, and the screen shows a
        // BottomDialog with the network prompt instead of a toast.
        server.stop();
        phone.setText(PHONE);
        codeButton.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        assertEquals("亲，好像没有连网哦，去打开好吗？", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_content_tv));
        server.start();
    }

    @Test
    public void backOnALoginOpenedWithoutExtrasClosesIt() {
        LoginActivity bare = launch(LoginActivity.class, new Intent()); // as an expired refund screen opens it
        bare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(bare.isFinishing());
        // Back only closes the screen; it does not start any other activity.
        assertNull(shadowOf(bare).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefused() {
        openLogin();
        logIn(PHONE, "000000");
        assertToast("账号或密码有误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login stores no token.
        assertNull(MySharedPreferences.getInstance(login).getToken());
    }

    @Test
    public void unknownMerchantIsRefused() {
        openLogin();
        // An unknown number gets 登录失败, a different toast from the one for a wrong code.
        logIn("13900000000", "123456");
        assertToast("登录失败");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(MySharedPreferences.getInstance(login).getToken());
    }
}
