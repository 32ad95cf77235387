// Stand-in for the TUTK IOTC camera SDK (a device, not rebuilt): the live picture is a plain view, dark until
// the attached camera shows its channel when drawn.
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class Monitor extends View {
    public boolean mEnableDither;
    private float maxZoom = 1f;
    private Camera camera;
    private int channel;

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void attachCamera(Camera camera, int channel) {
        this.camera = camera;
        this.channel = channel;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean live = camera != null && camera.showing.contains(channel);
        canvas.drawColor(live ? 0xFF37474F : 0xFF000000);
    }
}
