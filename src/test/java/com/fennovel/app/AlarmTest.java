/*
 * Domestic alarm tests. The first saves the fence and shake switches with the settings screen's
 * save button. The second pages through the alarm message list until the server has no more. The
 * third delivers a push through the receiver the manifest declares, then opens the message centre
 * from the posted notification.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import androidx.test.platform.app.InstrumentationRegistry;
import cn.jpush.android.api.JPushInterface;
import com.fennovel.app.modules.message.AlarmMessageFragment;
import com.fennovel.app.modules.message.PushReceiver;
import com.fennovel.app.modules.setting.InlandAlarmActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AlarmTest extends AppTest {

    @Test
    public void savesTheFenceAndShakeAlarmSwitches() {
        MainActivity home = logIn();
        menu(home, "设置");
        click(home, R.id.alert_layout);
        InlandAlarmActivity alarms = next(home, InlandAlarmActivity.class);
        CheckBox fence = (CheckBox) alarms.findViewById(R.id.fence_alert_cb);
        CheckBox shake = (CheckBox) alarms.findViewById(R.id.shake_alert_cb);
        // Loaded state is fence on, shake off; clicking both flips them, so the server must end
        // with mirror 1 and geozone 0.
        waitFor("the switches", fence::isChecked);
        assertTrue(!shake.isChecked());
        shake.performClick();
        fence.performClick();
        click(alarms, R.id.nav_right_btn);
        waitFor("the switches saved", alarms::isFinishing);
        assertEquals(1, server.switches.get(CAR).get("rearviewMirrorAlarm").getAsInt());
        assertEquals(0, server.switches.get(CAR).get("geozoneAlarm").getAsInt());
    }

    @Test
    public void readsTheMessagesPageByPageUntilTheLast() {
        MainActivity home = logIn();
        menu(home, "消息中心");
        PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.common_listview);
        ListView list = pull.getRefreshableView();
        // Ten messages plus two rows the list adds around them; that is why position 1, not 0, is
        // the newest message.
        waitFor("the first page", () -> list.getAdapter().getCount() == 10 + 2);
        View newest = list.getAdapter().getView(1, null, list);
        // The server holds 13 alarms and the list shows them newest first, so index 12 is expected
        // at the top.
        assertTrue(text(newest, R.id.tv_msg_time).contains(server.alarms.get(12).get("pushTime").getAsString()));

        pullUp(pull);
        // The second page brings the remaining 3 messages, making 13 plus the 2 extra rows.
        waitFor("the last page", () -> list.getAdapter().getCount() == 13 + 2);
        pullUp(pull);
        // A third pull finds nothing and shows the no-more toast.
        waitFor("the end", () -> "没有更多了".equals(toast()));
    }

    @Test
    public void aPushLightsTheMenuDotAndItsNotificationOpensTheMessages() {
        MainActivity home = logIn();
        Context app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"imei\":\"" + CAR + "\",\"statusName\":\"出围栏\",\"devName\":\"家用车\",\"type\":\"alert\",\"pushTime\":\"2026-12-17 09:00:00\",\"message\":\"车辆驶出围栏\"}");
        // the push service hands the message to the receiver the manifest names for its action
        String receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name;
        assertEquals(PushReceiver.class.getName(), receiver);
        // The receiver is called directly with the intent instead of sending a broadcast.
        new PushReceiver().onReceive(app, push);
        // MainActivity.flag is the static marker that the push sets for the menu dot.
        waitFor("the push", () -> MainActivity.flag);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's intent must carry type 1, the value that leads to the message centre.
        assertEquals(1, open.getIntExtra("type", 0));

        // Delivers the notification intent to the running home activity as a new intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(home, open);
        waitFor("the message centre", () -> home.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof AlarmMessageFragment && f.isVisible()));
        // The marker must clear once the message centre is showing.
        waitFor("the messages read", () -> !MainActivity.flag);
    }
}
