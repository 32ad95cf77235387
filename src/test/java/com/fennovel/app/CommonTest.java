package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.map.MyLatLng;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers that every job shares take plain odd input without crashing. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void sharedHelpersTakeOddInput() {
        Context app = RuntimeEnvironment.getApplication();
        // Robolectric's phone is on mobile data with its Wi-Fi off
        assertEquals(Functions.NETWORN_MOBILE, Functions.getNetworkState(app));
        // A date with no time part yields an empty string instead of an exception.
        assertEquals("", Functions.strToHourAndMinStr1("2026-12-18"));
        // An empty point list with a null second argument must return without throwing.
        MapUtil.setLatLngBounds(new ArrayList<MyLatLng>(), null);

        WaitProgressDialog wait = new WaitProgressDialog();
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        wait.show(closing, "登录中", false);
        // Showing on an activity that is already finishing is skipped, so isShow stays false, and
        // the dismiss that follows must not throw on a dialog that never appeared.
        assertFalse(wait.isShow());
        wait.dismiss();
        // The CharSequence overload on a live activity does show the dialog.
        wait.show(Robolectric.buildActivity(Activity.class).setup().get(), new SpannableString("登录中"), false);
        assertTrue(wait.isShow());
    }
}
