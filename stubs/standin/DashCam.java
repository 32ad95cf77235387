// Stand-in for the car's dash-cam, a device that can't be had: it answers the app's UDP discovery datagram,
// serves its photos, videos and .dat track files over FTP (admin/admin, Apache FtpServer), answers RTSP OPTIONS
// for the live preview of a file on its card (404 for any other path), and takes firmware on its TCP port in the
// app's frame format.
package standin;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

public class DashCam {
    public static final int UDP_PORT = 1712;
    public static final int FTP_PORT = 10011;
    public static final int RTSP_PORT = 8091;
    public static final int FIR_PORT = 10012;
    public static final String PHOTO_DIR = "/mnt/sdcard/DVRMEDIA/CarRecorder/PHOTO/20261130";
    public static final String VIDEO_DIR = "/mnt/sdcard/DVRMEDIA/CarRecorder/GENERAL/20261130";

    /** the card's root; the firmware version it runs and what it has received of a new one */
    public final File root;
    public volatile String firmwareVersion = "V2.0";
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private String receivingVersion;
    private DatagramSocket udp;
    private FtpServer ftp;
    private ServerSocket rtsp, fir;

    public DashCam(File root) throws IOException {
        this.root = root;
        File photos = new File(root, PHOTO_DIR), videos = new File(root, VIDEO_DIR);
        photos.mkdirs();
        videos.mkdirs();
        for (int i = 1; i <= 2; i++) {
            Files.write(new File(photos, "IMG_000" + i + ".jpg").toPath(), TrackingServer.png(64, 48, 0x3366cc * i));
        }
        Files.write(new File(videos, "VID_0001.mp4").toPath(), TrackingServer.bytes("VID_0001.mp4", 30000));
        StringBuilder dat = new StringBuilder();
        for (int s = 0; s < 5; s++) {
            dat.append(String.format("2026-11-30 08:00:%02d,%.5f,%.5f,%d,%d\n", s, 114.0401 + s * 0.0002, 22.5301 + s * 0.0002, 45, 30 + s));
        }
        Files.write(new File(videos, "VID_0001.dat").toPath(), dat.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void start() throws Exception {
        udp = new DatagramSocket(UDP_PORT);
        thread(() -> {
            byte[] buf = new byte[100];
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if ("jimi".equals(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8))) {
                    byte[] answer = ("{\"port\":\"" + FTP_PORT + "\",\"version\":9,\"fir_port\":\"" + FIR_PORT + "\",\"rtsp_port\":\"" + RTSP_PORT
                            + "\",\"photo_dirs\":\"" + parent(PHOTO_DIR) + "\",\"video_dirs\":\"" + parent(VIDEO_DIR) + "\"}").getBytes(StandardCharsets.UTF_8);
                    udp.send(new DatagramPacket(answer, answer.length, p.getAddress(), p.getPort()));
                }
            }
        });

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(FTP_PORT);
        factory.addListener("default", listener.createListener());
        BaseUser admin = new BaseUser();
        admin.setName("admin");
        admin.setPassword("admin");
        admin.setHomeDirectory(root.getAbsolutePath());
        admin.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        factory.getUserManager().save(admin);
        ftp = factory.createServer();
        ftp.start();

        rtsp = new ServerSocket(RTSP_PORT);
        thread(() -> {
            while (!rtsp.isClosed()) {
                try (Socket s = rtsp.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    String line = in.readLine(), cseq = "1";
                    // the request's path is the file's path on the card in URL-safe Base64
                    String[] request = line == null ? new String[0] : line.split(" ");
                    String path = request.length < 2 ? "" : request[1].replaceFirst("^rtsp://[^/]*/?", "");
                    File file;
                    try {
                        file = new File(root, new String(Base64.getUrlDecoder().decode(path), StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        file = null;
                    }
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        if (line.startsWith("CSeq:")) {
                            cseq = line.substring(5).trim();
                        }
                    }
                    String status = file != null && file.isFile() ? "200 OK" : "404 Not Found";
                    // Every request gets this same reply, whatever its method, with no body, so
                    // DESCRIBE yields no session description and PLAY starts no stream, unlike a
                    // camera that serves the preview over RTSP; only whether the decoded path is a
                    // file on the card changes the status.
                    s.getOutputStream().write(("RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\nPublic: OPTIONS, DESCRIBE, PLAY\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                }
            }
        });

        fir = new ServerSocket(FIR_PORT);
        thread(() -> {
            while (!fir.isClosed()) {
                try (Socket s = fir.accept()) {
                    receiveFirmware(s);
                }
            }
        });
    }

    private static String parent(String dir) {
        return dir.substring(0, dir.lastIndexOf('/'));
    }

    /** frames: '$', type (short), length (short), payload; 1 check, 2 section, 3 done */
    private void receiveFirmware(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        int size = 0;
        while (true) {
            if (in.read() != '$') {
                return;
            }
            int type = in.readShort(), length = in.readShort() & 0xffff;
            byte[] payload = new byte[length];
            in.readFully(payload);
            if (type == 1) {
                size = ByteBuffer.wrap(payload).getInt();
                String version = new String(payload, 4, length - 4, StandardCharsets.UTF_8);
                boolean upgrade = !version.equals(firmwareVersion);
                if (!version.equals(receivingVersion)) {
                    firmware.reset();
                    receivingVersion = version;
                }
                out.write(ByteBuffer.allocate(10).put((byte) '$').putShort((short) 1).putShort((short) 5)
                        .put((byte) (upgrade ? 1 : 0)).putInt(firmware.size()).array());
                out.flush();
                if (!upgrade) {
                    return;
                }
            } else if (type == 2) {
                firmware.write(payload);
            } else if (type == 3) {
                if (firmware.size() == size) {
                    firmwareVersion = receivingVersion;
                }
                return;
            }
        }
    }

    interface Loop {
        void run() throws Exception;
    }

    private static void thread(Loop loop) {
        Thread t = new Thread(() -> {
            try {
                loop.run();
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        udp.close();
        ftp.stop();
        rtsp.close();
        fir.close();
    }
}
