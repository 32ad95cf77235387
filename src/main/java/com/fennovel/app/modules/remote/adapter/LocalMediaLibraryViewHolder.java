/*
 * Holds one local media row's views; LocalMediaLibraryAdapter fills it through findViewById and
 * uses it when binding a DownloadItem.
 */
package com.fennovel.app.modules.remote.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class LocalMediaLibraryViewHolder {
    TextView mText;

    ImageView mAvatar;

    CheckBox mCheckBox;

    Button mDelete;

    Button mShare;

    LinearLayout mMain;
}
