package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.FileBean;
import com.fennovel.app.modules.remote.DownloadList;
import com.fennovel.app.modules.remote.FirmwareUpgradeActivity;
import com.fennovel.app.modules.remote.MediaSync;
import com.fennovel.app.modules.remote.PlayvideoAndTrackplayActivity;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.fennovel.app.views.CustomVLCVideoView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.DashCam;

public class DashCamTest extends AppTest {
    private DashCam cam;

    @Before
    public void startDashCam() throws Exception {
        // Each test gets its own temporary root, so downloads, deletions and firmware from one
        // test never reach the next.
        cam = new DashCam(Files.createTempDirectory("dashcam").toFile());
        cam.start();
    }

    @After
    public void stopDashCam() throws Exception {
        cam.stop();
    }

    /** the phone's Wi-Fi: the car's hotspot (its SSID is the IMEI) can be seen, and the phone joins it when the app asks */
    private static void carHotspotAppears() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // One scan result whose SSID is the car's IMEI, with a -40 dBm signal on 2412 MHz and WPA2
        // security.
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(CAR, "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412)));
    }

    private static void phoneJoins() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Stored SSIDs are matched with contains because Android keeps them in quotes; waiting
        // first means the join answers the app's own request instead of coming before it.
        waitFor("the app to ask for the car's network", () -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.contains(CAR)));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        // The joined SSID is quoted, as Android reports it in WifiInfo.
        shadowOf(joined).setSSID("\"" + CAR + "\"");
        shadowOf(wifi).setConnectionInfo(joined);
    }

    /** side menu, media sync, the dash-cam: connected over its Wi-Fi */
    protected MainActivity connected() {
        // Set before login, so the app sees Wi-Fi from its first check; network() also gives
        // external storage free space for later downloads.
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity home = logIn();
        menu(home, "媒体同步");
        click(home, R.id.btn_remote);
        // The hotspot appears only after the server has logged the command to open it, the same
        // order a real car would follow.
        waitFor("the request to open the hotspot", () -> server.commandLog.contains(CAR + " WIFI,ON"));
        carHotspotAppears();
        phoneJoins();
        waitFor("the dash-cam connected", () -> text(home.getWindow().getDecorView(), R.id.connect_state_tv).equals("已连接"));
        return home;
    }

    @Test
    public void joinsTheDashCamsWifiFindsItAndLogsIn() {
        MainActivity home = connected();
        // The connected screen must be the MediaSync fragment, and it must be visible.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MediaSync && f.isVisible()));
    }

    private static ListView rows(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.common_listview)).getRefreshableView();
    }

    /** the list of the fragment shown last */
    private static ListView top(MainActivity home) {
        java.util.List<android.support.v4.app.Fragment> shown = home.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on screen, so this depends
        // on fragments being added in the order they are opened.
        View v = shown.get(shown.size() - 1).getView();
        return ((PullToRefreshListView) v.findViewById(R.id.common_listview)).getRefreshableView();
    }

    private static void back(MainActivity home) {
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With a condition that is already true, waitFor skips its loop and only idles the main
        // looper once, which runs the work the back press posted.
        waitFor("back", () -> true);
    }

    @Test
    public void downloadsAClipWithItsTrackAndPlaysItFromTheLocalLibrary() {
        MainActivity home = connected();
        click(home, R.id.btn_vedio);
        waitFor("the dash-cam's folders", () -> index(top(home), "20261130") >= 0);
        ListView folders = top(home);
        // The folder's position is looked up by name and also passed as the position, with a row
        // id of 0.
        folders.performItemClick(folders.getAdapter().getView(index(folders, "20261130"), null, folders), index(folders, "20261130"), 0);
        waitFor("the dash-cam's clips", () -> index(top(home), "VID_0001.mp4") >= 0);
        ListView files = top(home);
        View row = files.getAdapter().getView(index(files, "VID_0001.mp4"), null, files);
        row.findViewById(R.id.file_sync_download_btn).performClick();
        File clip = new File(C.invariant.FTP_DIR, "VID_0001.mp4");
        // The download counts as finished only once both the clip and its .dat track file exist;
        // the length check then compares bytes with the DashCam's copy.
        waitFor("the clip and its track downloaded", () -> clip.isFile() && new File(C.invariant.FTP_DIR, "VID_0001.dat").isFile());
        assertEquals(new File(cam.root, DashCam.VIDEO_DIR + "/VID_0001.mp4").length(), clip.length());

        ViewGroup shown = (ViewGroup) home.getSupportFragmentManager().getFragments()
                .get(home.getSupportFragmentManager().getFragments().size() - 1).getView();
        shown.findViewById(R.id.nav_right_btn).performClick();
        DownloadList transfers = next(home, DownloadList.class);
        ListView tasks = rows(transfers);
        // A count above 2 means at least one task row beyond the two extra views, and position 1
        // is taken as the finished clip.
        waitFor("the finished clip listed", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 2);
        tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.item).performClick();
        VideoPlayer played = next(transfers, VideoPlayer.class);
        assertEquals(clip.getAbsolutePath(), played.getIntent().getStringExtra("path"));

        // Three back presses on the home screen leave the transfer and clip screens before the
        // local library button is clicked.
        back(home);
        back(home);
        back(home);
        click(home, R.id.btn_locat);
        // 1 + 2 means the downloaded clip is the library's only row.
        waitFor("the local library", () -> top(home).getAdapter() != null && top(home).getAdapter().getCount() == 1 + 2);
        top(home).getAdapter().getView(1, null, top(home)).findViewById(R.id.ll_main).performClick();
        PlayvideoAndTrackplayActivity player = next(home, PlayvideoAndTrackplayActivity.class);
        // The hint follows the video and shows the time and longitude read from the downloaded
        // .dat track.
        waitFor("the car moving with the video", () -> text(player.getWindow().getDecorView(), R.id.track_hint).contains("2026-11-30 08:00:0"));
        assertTrue(text(player.getWindow().getDecorView(), R.id.track_hint).contains("经度：114.0"));
    }

    /** the media kind's button, then the dash-cam's day folder: its files */
    private static ListView openFolder(MainActivity home, int kind, String file) {
        click(home, kind);
        waitFor("the dash-cam's folders", () -> index(top(home), "20261130") >= 0);
        ListView folders = top(home);
        folders.performItemClick(folders.getAdapter().getView(index(folders, "20261130"), null, folders), index(folders, "20261130"), 0);
        waitFor("the folder's files", () -> index(top(home), file) >= 0);
        return top(home);
    }

    @Test
    public void previewsAClipLiveAndDeletesAPhoto() {
        MainActivity home = connected();
        ListView clips = openFolder(home, R.id.btn_vedio, "VID_0001.mp4");
        clips.getAdapter().getView(index(clips, "VID_0001.mp4"), null, clips).findViewById(R.id.file_sync_preview_btn).performClick();
        VideoPlayer player = next(home, VideoPlayer.class);
        // A live preview streams over RTSP from the DashCam's loopback port instead of using a
        // downloaded file.
        assertTrue(player.getIntent().getStringExtra("path").startsWith("rtsp://127.0.0.1:" + DashCam.RTSP_PORT + "/"));
        CustomVLCVideoView video = (CustomVLCVideoView) player.findViewById(R.id.cvlc);
        waitFor("the live picture", video::isPlay);

        // the clip is gone from the card since the list was read: its preview fails
        new File(cam.root, DashCam.VIDEO_DIR + "/VID_0001.mp4").delete();
        clips.getAdapter().getView(index(clips, "VID_0001.mp4"), null, clips).findViewById(R.id.file_sync_preview_btn).performClick();
        VideoPlayer gone = next(home, VideoPlayer.class);
        // When the clip is missing, the player closes itself and leaves the unknown-error toast
        // behind.
        waitFor("the error", gone::isFinishing);
        assertEquals(home.getString(R.string.VideoView_error_text_unknown), toast());

        // Two back presses return from the clip list to the media-kind buttons, so the photo
        // folder can be opened.
        back(home);
        back(home);
        ListView photos = openFolder(home, R.id.btn_image, "IMG_0001.jpg");
        photos.getAdapter().getView(index(photos, "IMG_0001.jpg"), null, photos).findViewById(R.id.file_sync_del_btn).performClick();
        // Deletion is confirmed through the bottom menu, and only then is the file removed from
        // the DashCam's directory.
        chooseMenu(home, "确定");
        File photo = new File(cam.root, DashCam.PHOTO_DIR + "/IMG_0001.jpg");
        waitFor("the photo deleted", () -> !photo.exists());
    }

    @Test
    public void sendsTheDownloadedFirmwareToTheDashCam() throws Exception {
        // The server's firmware bytes are written into the download folder under a name without
        // .bin before connecting, so the upgrade screen lists them as already downloaded.
        File fw = new File(C.invariant.DOWNLOAD_DIR + "firmware/3@V2.1");
        fw.getParentFile().mkdirs();
        Files.write(fw.toPath(), server.files.get("3@V2.1.bin"));
        MainActivity home = connected();
        click(home, R.id.btn_updata);
        FirmwareUpgradeActivity upgrade = next(home, FirmwareUpgradeActivity.class);
        waitFor("the firmware listed", () -> rows(upgrade).getAdapter().getCount() == 1 + 2);
        rows(upgrade).getAdapter().getView(1, null, rows(upgrade)).findViewById(R.id.file_sync_updata_btn).performClick();
        // The DashCam reports the new version only after receiving the firmware, and its received
        // byte count must equal the file's length.
        waitFor("the upgrade", () -> "V2.1".equals(cam.firmwareVersion));
        assertEquals(fw.length(), cam.firmware.size());
        waitFor("the message", () -> "升级完成".equals(toast()));

        // The same row a second time finds the DashCam already on that version, so the app sends
        // nothing and shows the already-latest toast.
        rows(upgrade).getAdapter().getView(1, null, rows(upgrade)).findViewById(R.id.file_sync_updata_btn).performClick();
        waitFor("already the latest", () -> "已是最新版本".equals(toast()));
    }

    /**
     * Returns -1 while the adapter is null or no FileBean has that name; non-FileBean items, such
     * as the extra views around the rows, are skipped.
     */
    private static int index(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof FileBean && ((FileBean) item).fileInfo.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
