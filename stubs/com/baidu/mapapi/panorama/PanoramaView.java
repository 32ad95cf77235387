// Stand-in for the Baidu street-view (panorama) renderer (not rebuilt): a plain solid view in place of the
// pictures. A panorama exists where the position lies inside mainland China's bounding box, latitude 18 to 54
// and longitude 73 to 135, and nowhere else.
package com.baidu.mapapi.panorama;

import android.content.Context;
import android.view.View;

public class PanoramaView extends View {

    public PanoramaView(Context context) {
        super(context);
        setBackgroundColor(0xFF8D6E63);
    }

    public static boolean hasPanorama(double lat, double lng) {
        return lat >= 18 && lat <= 54 && lng >= 73 && lng <= 135;
    }
}
