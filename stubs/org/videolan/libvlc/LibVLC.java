// Stand-in for libVLC (org.videolan.libvlc), a video player that isn't rebuilt.
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(ArrayList<String> options) {
    }

    public void release() {
    }
}
