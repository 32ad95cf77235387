// Stand-in for libVLC (org.videolan.libvlc), a video player that isn't rebuilt: what is to be played.
package org.videolan.libvlc;

public class Media {
    final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }
}
