/*
 * Caches the two address text views of one nearby-search row.
 */
package com.fennovel.app.modules.map.adapter;

import android.widget.TextView;

class SertchNearestViewHolder {
    TextView mBigAddress;
    TextView mSmallAddress;
}
