/*
 * Drives the remote photo and remote video screens ("远程拍照", "远程录像") end to end against the test
 * server, checking both the screens and the server's media list. media() tells photos from clips
 * by shootType: the photo tests count 1 and the video test counts 2. Each test ends by selecting
 * everything and confirming a delete entry whose label carries the selected count.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.widget.ListView;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.MsgInfo;
import com.fennovel.app.modules.remote.PhotoBrowse;
import com.fennovel.app.modules.remote.RemotePhotograph;
import com.fennovel.app.modules.remote.RemoteVideo;
import com.fennovel.app.modules.remote.VideoPlayer;
import com.fennovel.app.views.NoScrollGridView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import java.io.File;
import java.util.List;
import org.junit.Test;

public class RemoteMediaTest extends AppTest {

    /**
     * Returns the ListView inside the pull-to-refresh wrapper, one row per day. The counts below
     * are the number of days plus 2, for rows the adapter holds besides the day rows.
     */
    private static ListView days(android.app.Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.common_listview)).getRefreshableView();
    }

    /**
     * Reads server.media on every call, so the conditions passed to waitFor see deletions as they
     * happen.
     */
    private long media(int shootType) {
        return server.media.stream().filter(m -> m.get("shootType").getAsInt() == shootType).count();
    }

    @Test
    public void takesARemotePhotoShowsItAndDeletesThePhotos() {
        MainActivity home = logIn();
        menu(home, "远程拍照");
        RemotePhotograph photos = next(home, RemotePhotograph.class);
        waitFor("the photos by day", () -> days(photos).getAdapter().getCount() == 2 + 2);

        photos.findViewById(1001).performClick();
        chooseMenu(photos, "内置摄像头");
        waitFor("the new photo", () -> shadowNextStarted(photos));
        PhotoBrowse browse = next(photos, PhotoBrowse.class);
        // One shot added to the two photos already on the server gives three.
        assertEquals(3, media(1));
        @SuppressWarnings("unchecked")
        List<String> shown = (List<String>) browse.getIntent().getSerializableExtra("list");
        // The browser opens on the newest record, the last one the server appended.
        assertEquals(server.media.get(server.media.size() - 1).get("url").getAsString(), shown.get(0));

        click(photos, R.id.choose_btn);
        click(photos, R.id.delet_btn);
        // The label "删除(3)" (delete 3) proves that every photo was selected, and the clip with
        // shootType 2 must survive.
        chooseMenu(photos, "删除(3)");
        waitFor("the photos deleted", () -> media(1) == 0);
        assertEquals(1, media(2));
    }

    @Test
    public void deletesThePhotosOfEveryLoadedPage() {
        // Adds 31 copies of the first photo, timed 08:10 through 08:40 with ids 910 to 940, which
        // is enough to spill onto a second page.
        for (int minute = 10; minute < 41; minute++) {
            com.google.gson.JsonObject photo = server.media.get(0).deepCopy();
            photo.addProperty("id", "9" + minute);
            photo.addProperty("createAt", "2026-11-28 08:" + minute + ":00");
            server.media.add(photo);
        }
        MainActivity home = logIn();
        menu(home, "远程拍照");
        RemotePhotograph photos = next(home, RemotePhotograph.class);
        waitFor("the first page", () -> days(photos).getAdapter().getCount() == 3 + 2);
        pullUp((PullToRefreshListView) photos.findViewById(R.id.common_listview));
        // Item 3 is the third day row after one leading row. Once the second page arrives, its
        // copies join that day, and the day's list reaches 31.
        waitFor("the second page joining the last day", () -> ((MsgInfo<?>) days(photos).getAdapter().getItem(3)).result.size() == 31);

        click(photos, R.id.choose_btn);
        click(photos, R.id.delet_btn);
        // 33 is the 2 original photos plus the 31 copies, so the selection spans both loaded
        // pages.
        chooseMenu(photos, "删除(33)");
        waitFor("the photos deleted", () -> media(1) == 0);
    }

    @Test
    public void recordsAClipDownloadsItOnWifiAndPlaysIt() {
        // Set to Wi-Fi before login, because the clip download this test waits for is the Wi-Fi
        // case.
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity home = logIn();
        menu(home, "远程录像");
        RemoteVideo videos = next(home, RemoteVideo.class);
        waitFor("the clips", () -> days(videos).getAdapter().getCount() == 1 + 2);

        click(videos, R.id.img_vedio);
        click(videos, R.id.affirm);
        // A first file in the folder that does not end in .tmp counts as a finished download. Its
        // length must then equal the record's fsize.
        waitFor("the new clip downloaded", () -> media(2) == 2 && new File(C.invariant.VIDEO_DIR).list().length > 0
                && !new File(C.invariant.VIDEO_DIR, new File(C.invariant.VIDEO_DIR).list()[0]).getName().endsWith(".tmp"));
        String clip = new File(C.invariant.VIDEO_DIR).list()[0];
        assertTrue(clip.endsWith(".mp4"));
        assertEquals(server.media.get(server.media.size() - 1).get("fsize").getAsLong(), new File(C.invariant.VIDEO_DIR, clip).length());

        waitFor("the list with the new clip", () -> days(videos).getAdapter().getCount() >= 1 + 2);
        // Builds the row for position 1, the first day row, and clicks the first clip in its grid,
        // which opens the player on the downloaded file.
        NoScrollGridView grid = (NoScrollGridView) days(videos).getAdapter().getView(1, null, days(videos)).findViewById(R.id.remote_video_media);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        VideoPlayer player = next(videos, VideoPlayer.class);
        assertTrue(player.getIntent().getStringExtra("path").endsWith(clip));

        click(videos, R.id.choose_btn);
        // With every clip selected, the delete button reads "全部删除" (delete all).
        assertEquals("全部删除", text(videos.getWindow().getDecorView(), R.id.delet_btn));
        click(videos, R.id.delet_btn);
        chooseMenu(videos, "删除(2)");
        waitFor("the clips deleted", () -> media(2) == 0);
    }
}
