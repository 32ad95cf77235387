// Stand-in for the TUTK IOTC camera SDK (a device, not rebuilt): a camera's session connects when it is given a
// uid, a channel reports connected once started on a connected session, and show, listen and speak switch their state.
package com.tutk.IOTC;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Camera {
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 6;

    private static boolean initialised;

    public boolean mEnableDither;
    private boolean sessionConnected;
    private final Set<Integer> channels = new HashSet<Integer>();
    final Set<Integer> showing = new HashSet<Integer>();
    private final Set<Integer> listening = new HashSet<Integer>();
    private final Set<Integer> speaking = new HashSet<Integer>();
    private final List<IRegisterIOTCListener> listeners = new ArrayList<IRegisterIOTCListener>();

    /**
     * Only a flag is set and both arguments are ignored; the real SDK starts its IOTC library
     * here.
     */
    public static void init(Context context, int maxSessions) {
        initialised = true;
    }

    public static void uninit() {
        initialised = false;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        return listeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Listeners are told at once, on the calling thread, and no device is reached; the real SDK
     * connects in the background and reports later.
     */
    public void connect(String uid) {
        sessionConnected = initialised && uid != null && uid.length() > 0;
        for (IRegisterIOTCListener l : listeners) {
            l.receiveSessionInfo(this, sessionConnected ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_DISCONNECTED);
        }
    }

    public void disconnect() {
        sessionConnected = false;
        channels.clear();
    }

    public void start(int channel, String user, String password) {
        if (sessionConnected && user != null && password != null) {
            channels.add(channel);
        }
        for (IRegisterIOTCListener l : listeners) {
            l.receiveChannelInfo(this, channel, isChannelConnected(channel) ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_DISCONNECTED);
        }
    }

    public void stop(int channel) {
        channels.remove(channel);
    }

    public void close(int channel) {
        stop(channel);
    }

    public boolean isChannelConnected(int channel) {
        return sessionConnected && channels.contains(channel);
    }

    /**
     * No frames ever arrive, since receiveFrameData is never called, unlike the real SDK, which
     * delivers decoded frames while a channel is shown.
     */
    public void startShow(int channel, boolean receiveAudio, boolean receiveVideo) {
        if (isChannelConnected(channel)) {
            showing.add(channel);
        }
    }

    public void stopShow(int channel) {
        showing.remove(channel);
    }

    public void startListening(int channel) {
        if (isChannelConnected(channel)) {
            listening.add(channel);
        }
    }

    public void stopListening(int channel) {
        listening.remove(channel);
    }

    public void startSpeaking(int channel) {
        if (isChannelConnected(channel)) {
            speaking.add(channel);
        }
    }

    public void stopSpeaking(int channel) {
        speaking.remove(channel);
    }
}
