// Stand-in for libVLC (org.videolan.libvlc), a video player that isn't rebuilt. It decodes nothing: a local
// file that exists plays for a length read from its metadata (or, lacking that, from its size), an rtsp URL
// plays live while its host answers RTSP OPTIONS, anything else is an error. Events arrive on the main thread.
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final long TICK = 250;
    private static final long BYTES_PER_SECOND = 256 * 1024;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private volatile long time;
    private volatile long length;
    private volatile boolean playing;
    private volatile boolean opened;
    private Thread clock;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setMedia(Media media) {
        this.media = media;
        opened = false;
        time = 0;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public synchronized void play() {
        if (media == null || playing) {
            return;
        }
        playing = true;
        final Thread me = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!opened) {
                    send(Event.Opening);
                    long len = open(media.location);
                    if (len < 0) {
                        playing = false;
                        send(Event.EncounteredError);
                        return;
                    }
                    length = len;
                    opened = true;
                }
                send(Event.Playing);
                while (playing && clock == Thread.currentThread()) {
                    try {
                        Thread.sleep(TICK);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (!playing || clock != Thread.currentThread()) {
                        return;
                    }
                    time += TICK;
                    if (length > 0 && time >= length) {
                        time = length;
                        playing = false;
                        send(Event.EndReached);
                        return;
                    }
                    send(Event.TimeChanged);
                }
            }
        });
        clock = me;
        me.start();
    }

    public synchronized void pause() {
        if (playing) {
            playing = false;
            clock = null;
            send(Event.Paused);
        }
    }

    public synchronized void stop() {
        playing = false;
        clock = null;
        opened = false;
        time = 0;
        send(Event.Stopped);
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.max(0, length > 0 ? Math.min(time, length) : time);
    }

    public long getLength() {
        return length;
    }

    public void release() {
        playing = false;
        clock = null;
        listener = null;
    }

    private void send(final int type) {
        main.post(new Runnable() {
            @Override
            public void run() {
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(new Event(type));
                }
            }
        });
    }

    /** the media's length in ms, 0 for a live stream, -1 when it can't be opened */
    private static long open(String location) {
        try {
            if (location.startsWith("rtsp://")) {
                URI uri = URI.create(location);
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 5000);
                    s.setSoTimeout(5000);
                    OutputStream out = s.getOutputStream();
                    out.write(("OPTIONS " + location + " RTSP/1.0\r\nCSeq: 1\r\n\r\n").getBytes("US-ASCII"));
                    out.flush();
                    String status = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII")).readLine();
                    return status != null && status.startsWith("RTSP/1.0 200") ? 0 : -1;
                } finally {
                    s.close();
                }
            }
            File f = new File(location.startsWith("file://") ? location.substring(7) : location);
            if (!f.isFile()) {
                return -1;
            }
            long ms = 0;
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(f.getAbsolutePath());
                String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                ms = d == null ? 0 : Long.parseLong(d);
            } catch (RuntimeException e) {
                ms = 0;
            } finally {
                r.release();
            }
            return ms > 0 ? ms : Math.max(1000, f.length() * 1000 / BYTES_PER_SECOND);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * onNewLayout and onHardwareAccelerationError are never called here, whereas libVLC reports
     * the video's size through onNewLayout once it knows it.
     */
    private class Vout implements IVLCVout {
        private final List<Callback> callbacks = new ArrayList<Callback>();

        /**
         * The view is ignored and no frame is ever drawn, whereas libVLC renders the decoded video
         * onto the given SurfaceView.
         */
        @Override
        public void setVideoView(SurfaceView videoView) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback c : callbacks) {
                c.onSurfacesCreated(this);
            }
        }

        @Override
        public void detachViews() {
            for (Callback c : new ArrayList<Callback>(callbacks)) {
                c.onSurfacesDestroyed(this);
            }
        }
    }
}
