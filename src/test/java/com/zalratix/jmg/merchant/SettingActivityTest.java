/*
 * Tests the update check, the feedback screen and the about page, all reached from the logged-in
 * home screen. The update dialog appears in two ways: from home's own timed check, and from the
 * settings screen's 检查更新 row. It offers the newest release for this device when that release is
 * newer than the installed version. updateDialog waits for that dialog. openSettings and
 * openFeedback open the screens through home's delet_item2 view and the settings rows.
 */
package com.zalratix.jmg.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingActivityTest extends BackendHarness {

    @Test
    public void homeOffersTheNewerReleaseAfterFiveSecondsAndInstallsIt() throws Exception {
        MainSimpleActivity home = startLoggedIn();
        // No dialog exists right after login; home's check only shows its dialog once the main
        // looper has been idled for five seconds.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Dialog dialog = updateDialog();
        JsonObject release = server.all("versions").get(0).getAsJsonObject();
        assertEquals("发现新版本，是否更新？", text(dialog, R.id.title_tv));
        // The detail text joins version, size and the release's createDate, formatted as
        // yyyy-MM-dd HH:mm in the default time zone, then a newline and updateInfo. Formatting the
        // stored value keeps the assertion independent of the day the test runs.
        assertEquals("版本：107 大小：4.0M 时间："
                + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(release.get("createDate").getAsLong()))
                + "\n" + release.get("updateInfo").getAsString(), text(dialog, R.id.detail_message_tv));

        // Confirming closes the dialog at once and reports the background update by toast. The
        // download finishes later, hence the wait for a started activity.
        dialog.findViewById(R.id.positive_confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        assertToast("后台正在更新升级...");
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        // The install intent views the downloaded file as a package archive. Reading the file at
        // its data path checks that the stored release content arrived byte for byte as UTF-8
        // text.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("merchant app release 107", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void settingsShowsTheVersionAndItsUpdateRowOffersTheRelease() {
        SettingActivity settings = openSettings();
        // The installed version is shown as 1.0.6 while the release is 107. Setting the latest
        // version to 106, as the next test does, makes the release count as not newer.
        assertEquals("1.0.6", text(settings, R.id.versionName));
        tap(settings, "检查更新");
        Dialog dialog = updateDialog();
        // The negative button only closes the dialog; after idling, no activity has been started,
        // so nothing is installed.
        dialog.findViewById(R.id.negative_confirm_tv).performClick();
        assertFalse(dialog.isShowing());
        idleFor(200);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void noNewerReleaseSaysUpToDate() {
        server.setLatestVersion("106");
        SettingActivity settings = openSettings();
        tap(settings, "检查更新");
        assertToast("当前为最新版本");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noReleaseForThisDeviceSaysSoAtHomeAndInSettings() {
        // Every stored release is moved to deviceType 2, so none matches this device. Home's timed
        // check is idled and answered first, so the toast checked next follows the tap.
        server.all("versions").forEach(v -> v.getAsJsonObject().addProperty("deviceType", 2));
        SettingActivity settings = openSettings();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // home's own check
        idleUntilAnswered();
        tap(settings, "检查更新");
        assertToast("暂无版本信息");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackIsStoredAndTheScreenCloses() {
        FankuiActivity feedback = openFeedback();
        // The counter shows characters typed out of 300; the ten-character text below moves it to
        // 10/300.
        assertEquals("0/300", text(feedback, R.id.tv_num));
        ((EditText) feedback.findViewById(R.id.et_content)).setText("希望增加订单导出功能");
        assertEquals("10/300", text(feedback, R.id.tv_num));
        clickText(feedback.getWindow().getDecorView(), "提交");
        assertToast("您的建议已提交成功!");
        assertTrue(feedback.isFinishing());
        JsonObject stored = server.all("suggestions").get(0).getAsJsonObject();
        assertEquals("希望增加订单导出功能", stored.get("content").getAsString());
        // getAsString accepts manId whether it is stored as the string "7" or as the number 7.
        assertEquals("7", stored.get("manId").getAsString());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FankuiActivity feedback = openFeedback();
        // Submitting with no text gives a toast only. The idle lets any request arrive before the
        // suggestions are counted, and the screen stays open.
        clickText(feedback.getWindow().getDecorView(), "提交");
        assertToast("输入不能为空");
        idleFor(200);
        assertEquals(0, server.all("suggestions").size());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutRowLoadsTheAboutUsPage() {
        SettingActivity settings = openSettings();
        tap(settings, "关于我们");
        EduceActivity about = follow(settings, EduceActivity.class);
        assertEquals("关于我们", text(about, R.id.title_tv1));
        String url = shadowOf((WebView) about.findViewById(R.id.play_content_wv)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/app/html/aboutUs.html"));
        // A volume key is sent first, so the check shows that only the back key closes the page.
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse("a volume key leaves the page open", about.isFinishing());
        about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
    }

    private SettingActivity openSettings() {
        MainSimpleActivity home = startLoggedIn();
        // The settings screen opens from home's delet_item2 view, clicked by id rather than by
        // text.
        home.findViewById(R.id.delet_item2).performClick();
        return follow(home, SettingActivity.class);
    }

    private FankuiActivity openFeedback() {
        SettingActivity settings = openSettings();
        tap(settings, "意见反馈");
        return follow(settings, FankuiActivity.class);
    }

    /** Waits for the update dialog. */
    private static Dialog updateDialog() {
        // A dialog left over from an earlier step fails the instanceof check. The assertion then
        // also requires that the dialog is showing.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("update dialog shown", dialog instanceof UpdateDialog && dialog.isShowing());
        return dialog;
    }

    /**
     * Reads a text view inside a dialog, the counterpart of the harness's text for activities.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
