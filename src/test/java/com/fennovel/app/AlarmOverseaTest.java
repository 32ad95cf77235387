/*
 * Oversea-build alarm test. With the mirror alarm off, turning on video upload is refused with a
 * toast and the switch is put back. After the mirror alarm is turned on, the upload switch reaches
 * the test server as 1 in CAR's switch record.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import com.fennovel.app.modules.setting.AlarmActivity;
import org.junit.Test;

/** The oversea build's three alarm switches: a video upload needs the mirror alarm on. */
public class AlarmOverseaTest extends AppTest {

    @Test
    public void uploadsVideoOnlyWhileTheMirrorAlarmIsOn() {
        MainActivity home = logIn();
        menu(home, "设置");
        click(home, R.id.alert_layout);
        AlarmActivity alarms = next(home, AlarmActivity.class);
        CheckBox mirror = (CheckBox) alarms.findViewById(R.id.shake_alert_cb);
        CheckBox upload = (CheckBox) alarms.findViewById(R.id.upload_video_cb);
        // The fence switch turning checked shows the switches have been loaded from the server.
        waitFor("the switches", () -> ((CheckBox) alarms.findViewById(R.id.fence_alert_cb)).isChecked());

        upload.performClick();
        waitFor("the refusal", () -> "请先开启后视镜告警".equals(toast()));
        waitFor("the switch put back", () -> !upload.isChecked());

        mirror.performClick();
        // Each switch here is saved on its own click, with no save button; AlarmTest's screen
        // saves through its nav button instead.
        waitFor("the mirror alarm", () -> server.switches.get(CAR).get("rearviewMirrorAlarm").getAsInt() == 1);
        upload.performClick();
        waitFor("the upload", () -> server.switches.get(CAR).get("uploadVideo").getAsInt() == 1);
        assertEquals(1, server.switches.get(CAR).get("uploadVideo").getAsInt());
    }
}
