/*
 * Covers the settings screens and the version-update flow: the offer shown after login, the APK
 * download service and its completion notification, and the ignore option. It also covers the
 * About screen's version check and release notes, the help page per locale, and cache clearing.
 * Dialogs are found through Robolectric's latest-dialog records, so the update test resets them
 * before each new start of MainActivity; otherwise the earlier dialog would satisfy the next wait.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import com.fennovel.app.common.C;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.setting.HelpActivity;
import com.fennovel.app.modules.setting.NewFunctionActivity;
import com.fennovel.version.update.DownloadAppService;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    private static AlertDialog updateDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void offersTheNewVersionDownloadsItAndIgnoringKeepsItQuiet() {
        // On mobile data rather than Wi-Fi, the offer must show its Wi-Fi indicator.
        network(ConnectivityManager.TYPE_MOBILE);
        logIn();
        waitFor("the update offered", () -> updateDialog() != null && updateDialog().isShowing());
        View offer = updateDialog().getWindow().getDecorView();
        assertTrue(shows(offer, "1.0.11"));
        assertEquals("not on Wi-Fi", View.VISIBLE, offer.findViewById(com.fennovel.version.update.R.id.version_update_wifi_indicator).getVisibility());
        offer.findViewById(com.fennovel.version.update.R.id.version_update_id_ok).performClick();

        Context app = RuntimeEnvironment.getApplication();
        // Robolectric records started services without running them, so the intent is taken from
        // the shadow application and the service is built and started by hand with flags 0 and
        // start id 1.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadAppService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(DownloadAppService.class, download).create().startCommand(0, 1);
        File apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "track-1.0.11.apk");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is detected by the notification text "下载完成，点击安装" (download done, tap to
        // install). The APK's size is then compared with the file the server holds.
        waitFor("the APK", () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(n -> "下载完成，点击安装".equals(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(server.files.get("track-1.0.11.apk").length, apk.length());

        ShadowAlertDialog.reset();
        MainActivity again = start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        waitFor("the update offered again", () -> updateDialog() != null && updateDialog().isShowing());
        View second = updateDialog().getWindow().getDecorView();
        // Ticks the check box and cancels. The third start below expects no dialog at all, which
        // shows the ticked version is skipped.
        second.findViewById(com.fennovel.version.update.R.id.version_update_id_check).performClick();
        second.findViewById(com.fennovel.version.update.R.id.version_update_id_cancel).performClick();

        ShadowAlertDialog.reset();
        start(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        // Nothing signals a skipped check, so the test lets 2 seconds of wall time pass and then
        // requires that no dialog appeared.
        long until = System.currentTimeMillis() + 2000;
        waitFor("the silent check", () -> System.currentTimeMillis() > until);
        assertNull(updateDialog());
    }

    @Test
    public void aboutSaysLatestAndShowsWhatIsNew() {
        // A server versionCode of 10 makes the installed build count as latest, giving the toast
        // "已是最新版本" (already latest). The release notes must mention 1.0.10.
        server.app.addProperty("versionCode", 10);
        MainActivity home = logIn();
        menu(home, "设置");
        click(home, R.id.about_layout);
        AboutActivity about = next(home, AboutActivity.class);
        click(about, R.id.rel_second);
        waitFor("the answer", () -> "已是最新版本".equals(toast()));
        click(about, R.id.rel_three);
        NewFunctionActivity notes = next(about, NewFunctionActivity.class);
        WebView web = (WebView) notes.findViewById(R.id.help_web);
        waitFor("the notes", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("1.0.10"));
    }

    @Test
    public void helpIsInThePhonesLanguage() {
        MainActivity home = logIn();
        menu(home, "设置");
        click(home, R.id.help_layout);
        HelpActivity help = next(home, HelpActivity.class);
        // Robolectric's default English locale gives help_en.html; after the qualifiers switch to
        // zh-rCN, the same button loads help.html.
        assertEquals("file:///android_asset/help_en.html", shadowOf((WebView) help.findViewById(R.id.help_web)).getLastLoadedUrl());

        RuntimeEnvironment.setQualifiers("zh-rCN");
        click(home, R.id.help_layout);
        HelpActivity zh = next(home, HelpActivity.class);
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) zh.findViewById(R.id.help_web)).getLastLoadedUrl());
    }

    @Test
    public void clearsTheCacheAndShowsItsNewSize() throws Exception {
        MainActivity home = logIn();
        // The 4096-byte file sits in the video folder, which lies under the measured download
        // directory; hence the size is at least 4096.
        Files.write(new File(C.invariant.VIDEO_DIR, "old.mp4").toPath(), new byte[4096]);
        menu(home, "设置");
        long size = com.fennovel.app.common.FileUtil.getDirSizes(new File(C.invariant.DOWNLOAD_DIR));
        assertTrue(size >= 4096);
        assertEquals(com.fennovel.app.common.AppUtil.formateFileSize(size), text(home.getWindow().getDecorView(), R.id.cache_size));
        click(home, R.id.clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After clearing, the label reads 0B, the file is gone, and the video folder itself must
        // remain as a directory.
        waitFor("the cache cleared", () -> "0B".equals(text(home.getWindow().getDecorView(), R.id.cache_size)));
        assertFalse(new File(C.invariant.VIDEO_DIR, "old.mp4").exists());
        assertTrue(new File(C.invariant.VIDEO_DIR).isDirectory());
    }
}
