package com.fennovel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import com.fennovel.app.modules.remote.MediaSync;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import standin.DashCam;

public class DashCamTest extends AppTest {
    private DashCam cam;

    @Before
    public void startDashCam() throws Exception {
        cam = new DashCam(Files.createTempDirectory("dashcam").toFile());
        cam.start();
    }

    @After
    public void stopDashCam() throws Exception {
        cam.stop();
    }

    /** the phone's Wi-Fi: the car's hotspot (its SSID is the IMEI) can be seen, and the phone joins it when the app asks */
    private static void carHotspotAppears() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance(CAR, "02:00:00:00:00:01", "[WPA2-PSK]", -40, 2412)));
    }

    private static void phoneJoins() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        waitFor("the app to ask for the car's network", () -> wifi.getConfiguredNetworks().stream().anyMatch(c -> c.SSID.contains(CAR)));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("\"" + CAR + "\"");
        shadowOf(wifi).setConnectionInfo(joined);
    }

    /** side menu, media sync, the dash-cam: connected over its Wi-Fi */
    protected MainActivity connected() {
        network(ConnectivityManager.TYPE_WIFI);
        MainActivity home = logIn();
        menu(home, "媒体同步");
        click(home, R.id.btn_remote);
        waitFor("the request to open the hotspot", () -> server.commandLog.contains(CAR + " WIFI,ON"));
        carHotspotAppears();
        phoneJoins();
        waitFor("the dash-cam connected", () -> text(home.getWindow().getDecorView(), R.id.connect_state_tv).equals("已连接"));
        return home;
    }

    @Test
    public void joinsTheDashCamsWifiFindsItAndLogsIn() {
        MainActivity home = connected();
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MediaSync && f.isVisible()));
    }
}
