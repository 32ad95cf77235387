/*
 * Opens live video from the remote-recording menu on Wi-Fi, switches the camera twice, and checks
 * the two commands the server logged, in order. It then turns hands-free on and hangs up.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import com.fennovel.app.modules.remote.RealTimeVideo;
import com.fennovel.app.modules.remote.RemoteVideo;
import java.util.Arrays;
import org.junit.Test;

/** The oversea build: live video from the car's camera, camera switch and talk. */
public class LiveVideoOverseaTest extends AppTest {

    @Test
    public void connectsTheCameraSwitchesItTalksAndHangsUp() {
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity home = logIn();
        menu(home, "远程录像");
        RemoteVideo videos = next(home, RemoteVideo.class);
        click(videos, R.id.img_online_vedio);
        RealTimeVideo live = next(videos, RealTimeVideo.class);
        // The switch button is enabled only once the camera is connected and each switch has
        // finished, so its state marks every step.
        waitFor("the camera connected", () -> live.findViewById(R.id.switchover).isEnabled());

        click(live, R.id.switchover);
        waitFor("the switch", () -> live.findViewById(R.id.switchover).isEnabled());
        click(live, R.id.switchover);
        // Requires two logged commands before comparing, so the second switch's command has
        // arrived.
        waitFor("the switch back", () -> server.commandLog.size() == 2 && live.findViewById(R.id.switchover).isEnabled());
        assertEquals(Arrays.asList(CAR + " RealVideo,in#", CAR + " RealVideo,out#"), server.commandLog);

        click(live, R.id.hands_free);
        assertEquals("开", text(live.getWindow().getDecorView(), R.id.hands_free));
        click(live, R.id.hang_up);
        assertTrue(live.isFinishing());
    }
}
