// Stand-in for the TUTK IOTC camera SDK (a device, not rebuilt).
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
    void receiveFrameData(Camera camera, int channel, Bitmap bitmap);

    void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount);

    void receiveSessionInfo(Camera camera, int result);

    void receiveChannelInfo(Camera camera, int channel, int result);

    void receiveIOCtrlData(Camera camera, int channel, int type, byte[] data);
}
