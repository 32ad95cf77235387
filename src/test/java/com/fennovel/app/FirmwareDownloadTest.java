/*
 * Drives the firmware-update flow end to end under Robolectric. From the home screen's car list it
 * opens the upgrade screen for one car, then starts, pauses and resumes a download, accepts the
 * update offer and checks that the home activity shows the dash-cam sync fragment. It then deletes
 * the task and makes the server report the car as already on V2.1, so reopening the upgrade screen
 * only toasts and closes. Download progress is read from the files on disk, so each wait depends
 * on the step before it.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import com.fennovel.app.common.C;
import com.fennovel.app.modules.device.CarListActivity;
import com.fennovel.app.modules.device.DownloadFirmwareListActivity;
import com.fennovel.app.modules.remote.MediaSync;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class FirmwareDownloadTest extends AppTest {

    @Test
    public void downloadsTheFirmwareAndOpensTheDashCamSync() {
        // Registers large block counts for external storage in the StatFs shadow, so free-space
        // queries during the download find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity home = logIn();
        click(home, R.id.nav_right_btn);
        CarListActivity list = next(home, CarListActivity.class);
        // The "全部(2)" label shows that the car list has loaded with its two cars.
        waitFor("the cars", () -> text(list.getWindow().getDecorView(), R.id.all).equals("全部(2)"));
        ListView cars = ((PullToRefreshListView) list.findViewById(R.id.common_listview)).getRefreshableView();
        // Row 2 is passed as both position and id; the same tap is repeated at the end to reopen
        // the upgrade screen.
        cars.performItemClick(cars.getAdapter().getView(2, null, cars), 2, 2);
        chooseMenu(list, "系统升级");
        DownloadFirmwareListActivity firmware = next(list, DownloadFirmwareListActivity.class);
        ListView rows = ((PullToRefreshListView) firmware.findViewById(R.id.common_listview)).getRefreshableView();
        // The adapter can still be null before the first load, so it is checked before its count.
        waitFor("the firmware offered", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);

        // Each click fetches a freshly bound row from the adapter; on progress_btn the first click
        // starts, the second pauses and the third resumes.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.progress_btn).performClick();
        // The confirmation dialog may not appear, so a missing or hidden dialog is skipped.
        Dialog ask = ShadowDialog.getLatestDialog();
        if (ask != null && ask.isShowing()) {
            ask.findViewById(R.id.ok).performClick(); // not on Wi-Fi: download all the same
        }
        // A growing .tmp file beside the target counts as progress, and the plain file appearing
        // counts as completion.
        File fw = new File(C.invariant.DOWNLOAD_DIR + "firmware/3@V2.1");
        File part = new File(fw.getPath() + ".tmp");
        waitFor("the download under way", () -> part.length() > 0);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.progress_btn).performClick();
        long paused = part.length();
        // Waits one second of wall time to check that nothing more arrives while paused.
        long until = System.currentTimeMillis() + 1000;
        waitFor("a while paused", () -> System.currentTimeMillis() > until);
        assertTrue("paused midway", part.length() < server.files.get("3@V2.1.bin").length);
        // Up to 16384 bytes of growth are allowed for data already in flight when the pause took
        // effect.
        assertTrue("nothing more while paused", part.length() - paused <= 16384);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.progress_btn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        if (again != null && again.isShowing()) {
            again.findViewById(R.id.ok).performClick();
        }
        waitFor("the download", fw::isFile);
        assertEquals(server.files.get("3@V2.1.bin").length, fw.length());

        waitFor("the offer to update", () -> ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "升级"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Robolectric records started activities instead of launching them, so the intent is
        // delivered to home by hand; type 2 must bring up the sync fragment.
        Intent sync = org.robolectric.Shadows.shadowOf(firmware).getNextStartedActivity();
        assertEquals(2, sync.getIntExtra("type", 0));
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, sync);
        waitFor("the dash-cam sync", () -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MediaSync && f.isVisible()));
        assertTrue(GlobalData.getCar().imei.equals(CAR));

        // The delete button opens a menu, and its "删除" entry removes the task and its file.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.delet).performClick();
        chooseMenu(firmware, "删除");
        waitFor("the task deleted", () -> !fw.exists());
        // the car now runs the latest firmware: nothing to update
        server.firmware.get(0).addProperty("currentVersion", "V2.1");
        cars.performItemClick(cars.getAdapter().getView(2, null, cars), 2, 2);
        chooseMenu(list, "系统升级");
        DownloadFirmwareListActivity none = next(list, DownloadFirmwareListActivity.class);
        // With nothing to offer, the screen finishes itself and toasts instead of listing
        // firmware.
        waitFor("the answer", none::isFinishing);
        assertEquals("暂无可更新的固件", toast());
    }
}
