/*
 * Holds the views of one flow row, so binding does not search the view tree again.
 */
package com.fennovel.app.modules.mall.adapter;

import android.widget.ProgressBar;
import android.widget.TextView;

class FlowViewHoder {
    TextView mData;
    TextView mOverplus;
    TextView mUsed;
    TextView mAll;
    TextView mLimitTime;
    TextView mOverplusHint;
    ProgressBar mProgressBar;
}
