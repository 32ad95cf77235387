/*
 * Caches the five text views of one track history row.
 */
package com.fennovel.app.modules.map.adapter;

import android.widget.TextView;

class TrackHistoryViewHoder {
    TextView start_text_time;
    TextView start_address;
    TextView end_text_time;
    TextView end_address;
    TextView distance_text;
}
