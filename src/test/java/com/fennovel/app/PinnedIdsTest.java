/*
 * Checks that fixed resource ids written into the code still resolve, in Robolectric's resource
 * table, to the resources they are meant for. The first test walks the nested classes of four R
 * classes by reflection and compares each field's type and name with what Resources reports for
 * its value. The second pairs each raw click number with its expected entry name by array index.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written R classes and the raw numbers in @OnClick lists name the resources aapt gave those ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinnedIdsTest {

    @Test
    public void handWrittenIdsNameTheirResources() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (Class<?> r : new Class<?>[] {com.fennovel.map.R.class, com.fennovel.version.update.R.class,
                com.ning.app.zxing.R.class, com.wellatec.track.user.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field f : type.getDeclaredFields()) {
                    int id = f.getInt(null);
                    // Expected is the nested class and field, such as id/ok for R.id.ok, compared
                    // with the type and entry name the table gives that number; the message names
                    // the R class and nested type that failed.
                    assertEquals(r.getName() + "." + type.getSimpleName(), type.getSimpleName() + "/" + f.getName(),
                            res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id));
                }
            }
        }
    }

    @Test
    public void rawClickNumbersNameTheHandledViews() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int[] numbers = {2131558551, 2131558556, 2131558700, 2131558675, 2131558541, 2131558671, 2131558669,
                2131558667, 2131558670, 2131558673, 2131558676, 2131558672, 2131558685, 2131558582};
        String[] names = {"nav_back_btn", "nav_right_btn", "back", "search_btn", "ok", "change", "plus", "minus",
                "fence_name", "search_ll", "search_result", "location_search", "changeMapType", "progress_btn"};
        // numbers and names must keep the same length and order; a number with no entry makes
        // getResourceEntryName throw Resources.NotFoundException.
        for (int i = 0; i < numbers.length; i++) {
            assertEquals(names[i], res.getResourceEntryName(numbers[i]));
        }
    }
}
