/*
 * Renders a list of LocationResult rows, each showing the result's keywords and address, and marks
 * one row as selected with a coloured background and a visible OK button. The selected row is read
 * from RemoteNavigationActivity.mInstance.mPosition on every bind. One click listener supplied
 * through setmListener is attached to every OK button.
 */
package com.fennovel.app.modules.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.fennovel.app.modules.map.RemoteNavigationActivity;
import com.fennovel.map.LocationResult;

public class RemoreNavigationAdapter extends BaseViewHolderAdapter<LocationResult, RemoreNavigationViewHoder> {

    /**
     * Shared by every row's OK button; it stays null until setmListener is called, so rows bound
     * before that get a null listener.
     */
    private View.OnClickListener mListener;

    public RemoreNavigationAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    public void setmListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {

        View inflate = inflater.inflate(R.layout.map_remotenavigation_item, null);
        return inflate;
    }

    @Override
    public RemoreNavigationViewHoder createAndBindViewHolder(View view, int position) {
        RemoreNavigationViewHoder remoreNavigationViewHolder = new RemoreNavigationViewHoder();
        remoreNavigationViewHolder.mItem = (RelativeLayout) view.findViewById(R.id.rl_item);
        remoreNavigationViewHolder.mOk = (Button) view.findViewById(R.id.ok);
        remoreNavigationViewHolder.mName = (TextView) view.findViewById(R.id.name);
        remoreNavigationViewHolder.mAddress = (TextView) view.findViewById(R.id.address);

        return remoreNavigationViewHolder;
    }

    @Override
    public void bindDataToView(RemoreNavigationViewHoder holder, LocationResult locationResult, int position) {
        holder.mName.setText(locationResult.keywords);

        // The address text is set in both cases below; an address containing the substring "null"
        // anywhere is only hidden, not cleared.
        if(locationResult.address.indexOf("null") == -1){
            holder.mAddress.setVisibility(View.VISIBLE);
        }else{
            holder.mAddress.setVisibility(View.GONE);
        }
        holder.mAddress.setText(locationResult.address);
        // Both branches set the background and the button visibility, so a row's look always
        // follows the current selection; with mPosition 2, only row 2 is highlighted and shows the
        // OK button.
        if(RemoteNavigationActivity.mInstance.mPosition == position){
            holder.mItem.setBackgroundResource(R.color.btn_p);
            holder.mOk.setVisibility(View.VISIBLE);
        }else{
            holder.mItem.setBackgroundResource(R.color.white);
            holder.mOk.setVisibility(View.GONE);
        }

        holder.mOk.setOnClickListener(mListener);


    }
}
