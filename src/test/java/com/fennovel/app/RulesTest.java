package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennovel.app.common.FileUtil;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.common.PositionUtil;
import com.fennovel.app.common.TimeZoneUtil;
import com.fennovel.app.entitys.Gps;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the jobs rest on: coordinates, paging, file names and the time zone sent at login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RulesTest {

    @Test
    public void baiduCoordinatesGoBackToTheSameMarsCoordinates() {
        Gps gcj = PositionUtil.gps84_To_Gcj02(22.5431, 114.0579);
        Gps bd = PositionUtil.gps84_To_Bd09(22.5431, 114.0579);
        Gps back = PositionUtil.bd09_To_Gcj02(bd.getWgLat(), bd.getWgLon());
        assertEquals(gcj.getWgLat(), back.getWgLat(), 1e-5);
        assertEquals(gcj.getWgLon(), back.getWgLon(), 1e-5);
        assertTrue("China is offset", Math.abs(gcj.getWgLat() - 22.5431) > 1e-4);
        Gps abroad = PositionUtil.gps84_To_Gcj02(48.8584, 2.2945);
        assertEquals("outside China nothing moves", 48.8584, abroad.getWgLat(), 0);
    }

    @Test
    public void pagingStopsAfterAShortPageAndRetriesTheSamePage() {
        PageHelper pages = new PageHelper(1, 10);
        List<Integer> asked = new ArrayList<Integer>();
        pages.setOnPageHelperListener((idx, size) -> asked.add(idx));
        pages.nextPage();
        pages.pageDone(10);
        pages.nextPage();
        pages.pageFail();
        pages.nextPage();
        pages.pageDone(3);
        assertEquals("[1, 2, 2]", asked.toString());
        assertFalse(pages.hasNextPage());
        pages.reset();
        assertTrue(pages.hasNextPage());
        assertEquals(1, pages.getCurPageIdx());
    }

    @Test
    public void mediaFilesAreNamedFromTheirTimeAndKeepTheirKind() {
        assertEquals("20261130091000_m7.mp4", FileUtil.getCacheFileName("2026-11-30 09:10:00", "http://host/files/m7.mp4"));
        assertEquals("", FileUtil.getCacheFileName("not a time", "http://host/files/m7.mp4"));
        assertEquals("", FileUtil.getCacheFileName("2026-11-30 09:10:00", null));
    }

    @Test
    public void theTimeZoneIsSentInHours() {
        assertEquals("8", TimeZoneUtil.cmp("GMT+08:00"));
        assertEquals("-3.5", TimeZoneUtil.cmp("GMT-03:30"));
        assertEquals("0", TimeZoneUtil.cmp("GMT+00:00"));
    }
}
