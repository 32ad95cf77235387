/*
 * Runs ShowScreen as a standalone program. It first starts the tracking server on port 80, seeded
 * from the fennovel.seed property, and the dash-cam on a temporary directory. It prints each
 * failure's header and trace, stops both services and exits with a status.
 */
package com.fennovel.app;

import java.io.File;
import java.nio.file.Files;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import standin.DashCam;
import standin.TrackingServer;

/** The start: the tracking-server and dash-cam stand-ins, then the app's launcher activity under Robolectric. */
public class Launch {
    public static void main(String[] args) throws Exception {
        TrackingServer server = new TrackingServer(System.getProperty("fennovel.seed"), Constant.DES_KEY);
        server.start(80);
        DashCam cam = new DashCam(Files.createTempDirectory("dashcam").toFile());
        cam.start();
        System.out.println("tracking server on :80, dash-cam on udp:" + DashCam.UDP_PORT + " ftp:" + DashCam.FTP_PORT);
        Result result = JUnitCore.runClasses(ShowScreen.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        server.stop();
        cam.stop();
        // Status 0 only when every test passed, so a calling script can check the outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
