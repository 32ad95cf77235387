/*
 * Places the phone, opens remote navigation and adds a searched place to the list. It sends that
 * place to the car and checks the coordinates in the command. A second send right away must be
 * refused on the phone without a new command.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.fennovel.app.modules.map.RemoteNavigationActivity;
import com.fennovel.app.modules.map.SertchNearestActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import org.junit.Test;

public class NavigationTest extends AppTest {

    @Test
    public void sendsAPlaceFoundBySearchToTheCar() {
        phoneAt(22.5300, 114.0400);
        MainActivity home = logIn();
        menu(home, "远程导航");
        RemoteNavigationActivity nav = next(home, RemoteNavigationActivity.class);
        ListView places = ((PullToRefreshListView) nav.findViewById(R.id.common_listview)).getRefreshableView();
        waitFor("the places nearby", () -> places.getAdapter().getCount() > 2);
        // Row 1 must be the phone's current location.
        assertTrue(text(places.getAdapter().getView(1, null, places), R.id.name).contains("当前位置"));

        click(nav, R.id.search_btn);
        SertchNearestActivity search = next(nav, SertchNearestActivity.class);
        type(search, R.id.actv_sertch_text, "公园");
        ListView found = (ListView) search.findViewById(R.id.lv_sertch);
        waitFor("the suggestions", () -> found.getAdapter().getCount() > 0);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        returnTo(nav, search);
        // The picked suggestion is inserted at row 2, just after the current location.
        waitFor("the pick first after the current location", () -> places.getAdapter().getCount() > 3
                && text(places.getAdapter().getView(2, null, places), R.id.name).equals("公园1"));

        places.getAdapter().getView(2, null, places).findViewById(R.id.ok).performClick();
        waitFor("the command", () -> !server.commandLog.isEmpty());
        // The text after "NAVI," is split on commas; its first two fields are latitude and
        // longitude.
        String[] sent = server.commandLog.get(0).split("NAVI,")[1].split(",");
        // the pick lies north-east of the phone (22.53, 114.04 in GPS), sent in GCJ-02
        assertEquals(22.54, Double.parseDouble(sent[0]), 0.01);
        assertEquals(114.05, Double.parseDouble(sent[1]), 0.01);
        waitFor("the reply", () -> "指令已发送".equals(toast()));

        places.getAdapter().getView(2, null, places).findViewById(R.id.ok).performClick();
        // The repeat is refused by a toast alone, so the log still holds one command.
        assertEquals("操作太频繁，请稍后再试", toast());
        assertEquals(1, server.commandLog.size());
    }
}
