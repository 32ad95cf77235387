/*
 * Starts each picker straight from an intent built by with and reads its result through
 * Robolectric's activity shadow. The pickers are a multi-select list, a select-all over 40 items,
 * a text wheel, and a date wheel confirmed at once. The album gets one picture from a MediaStore
 * provider registered in the test. A last check opens the alarm settings and looks for "电子围栏".
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.misc.album.JMAblumActivity;
import com.fennovel.app.modules.misc.ui.SelectListActivity;
import com.fennovel.app.modules.misc.ui.WheelDateActivity;
import com.fennovel.app.modules.misc.ui.WheelViewActivity;
import com.fennovel.app.modules.setting.AlarmSettingActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The pickers nothing in the app opens yet: each opens from its intent and returns its result. */
public class PickersTest extends AppTest {

    /**
     * Builds an explicit intent against the application context, with no extras.
     */
    private static Intent with(Class<?> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    @Test
    public void aListAWheelADateAndAnAlbumReturnWhatWasPicked() throws Exception {
        SelectListActivity select = start(SelectListActivity.class,
                with(SelectListActivity.class).putStringArrayListExtra("selectList", new ArrayList<>(Arrays.asList("甲", "乙", "丙"))));
        ListView rows = (ListView) select.findViewById(R.id.lv_selectlist);
        View row = rows.getAdapter().getView(1, null, rows);
        row.findViewById(R.id.cb_selectlist_item).performClick();
        // Rebinding the checked row's view for position 2 tests that the check follows the
        // position, not the recycled view.
        rows.getAdapter().getView(2, row, rows); // the row scrolls on to show 丙
        click(select, R.id.tv_selectlist_title_commit);
        SerializableMap<?, ?> picked = (SerializableMap<?, ?>) shadowOf(select).getResultIntent().getSerializableExtra("selectListResult");
        // The result maps each picked index to its item, so only index 1, "乙", may remain.
        assertEquals("{1=乙}", picked.getMap().toString());
        ArrayList<String> many = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            many.add("第" + i + "项");
        }
        SelectListActivity all = start(SelectListActivity.class, with(SelectListActivity.class).putStringArrayListExtra("selectList", many));
        // Check-all must select all 40 items, more than the list shows at once.
        click(all, R.id.bt_selectlist_checkall);
        click(all, R.id.tv_selectlist_title_commit);
        assertEquals(40, ((SerializableMap<?, ?>) shadowOf(all).getResultIntent().getSerializableExtra("selectListResult")).getMap().size());

        WheelViewActivity wheel = start(WheelViewActivity.class, with(WheelViewActivity.class).putExtra("type", "颜色")
                .putStringArrayListExtra("selectData", new ArrayList<>(Arrays.asList("红", "绿", "蓝"))));
        ((ViewGroup) ((ViewGroup) wheel.findViewById(R.id.wl_wheelactivity)).getChildAt(0)).getChildAt(1 + 1).performClick();
        click(wheel, R.id.tv_wheel_yes);
        waitFor("the wheel to close", wheel::isFinishing);
        assertEquals("绿", shadowOf(wheel).getResultIntent().getStringExtra("wheelResult"));

        WheelDateActivity date = start(WheelDateActivity.class, with(WheelDateActivity.class));
        // Confirming untouched returns today's date in zero-padded year-month-day form; Calendar
        // months start at 0, hence the +1, so 5 March gives "-03-05".
        click(date, R.id.tv_wheel_yes);
        waitFor("the date to close", date::isFinishing);
        Calendar now = Calendar.getInstance();
        assertEquals(String.format("%d-%02d-%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)),
                shadowOf(date).getResultIntent().getStringExtra("wheelDateResult"));

        // Writes a real three-byte file, so the path the provider returns exists on disk.
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/p1.jpg");
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        // Registers the provider under the MediaStore authority; every query returns one row whose
        // DATA column is the picture's path, whatever the URI or selection.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                c.addRow(new Object[] {picture.getAbsolutePath()});
                return c;
            }

            @Override
            public String getType(Uri uri) {
                return "image/jpeg";
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String s, String[] a) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues v, String s, String[] a) {
                return 0;
            }
        });
        // Reports external storage as mounted before the album starts.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        JMAblumActivity album = start(JMAblumActivity.class, with(JMAblumActivity.class));
        GridView grid = (GridView) album.findViewById(R.id.id_gridView);
        // The grid fills asynchronously, so the test waits for exactly the one registered picture.
        waitFor("the pictures", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        assertEquals(1, shadowOf(album).getResultCode());
        // Tapping the picture sets result code 1 and returns its path under "images".
        assertEquals(picture.getAbsolutePath(), shadowOf(album).getResultIntent().getStringExtra("images"));

        AlarmSettingActivity setting = start(AlarmSettingActivity.class, with(AlarmSettingActivity.class));
        assertTrue(shows(setting.getWindow().getDecorView(), "电子围栏"));
    }
}
