/*
 * Holds the row views that RemoreNavigationAdapter looks up once and reuses when binding.
 */
package com.fennovel.app.modules.map.adapter;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class RemoreNavigationViewHoder {
    TextView mName;
    TextView mAddress;
    RelativeLayout mItem;
    Button mOk;

}
