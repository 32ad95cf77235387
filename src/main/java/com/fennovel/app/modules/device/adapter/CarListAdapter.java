/*
 * Fills rows of a car list through the base view-holder adapter. createItemView inflates the row
 * layout. createAndBindViewHolder injects that row's views into a ViewHolder by their ids.
 * bindDataToView then sets the icon, status text, selected marker and plate from one Car. The
 * selected marker compares each car with the car held in GlobalData.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Car;
import com.fennovel.app.modules.BaseViewHolderAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class CarListAdapter extends BaseViewHolderAdapter<Car, CarListAdapter.ViewHolder> {

    public CarListAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        // The layout is inflated with no parent, so it is not attached here.
        return inflater.inflate(R.layout.device_car_list_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vViewHolder = new ViewHolder();
        // Fills each @ViewInject field of the holder by looking up its id inside this row view.
        ViewUtils.inject(vViewHolder, view);
        return vViewHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, Car car, int position) {
        // A status of 0 means offline. Any other value, such as 1 or 2, shows the online icon and
        // text.
        if (car.status == 0) {
            holder.img.setImageResource(R.drawable.device_offline_car);
            holder.state.setText(R.string.device_status_offline);
        } else {
            holder.img.setImageResource(R.drawable.device_online_car);
            holder.state.setText(R.string.device_status_online);
        }
        
        // This runs after the status branch, so a false expirationStr replaces the status text.
        // The online or offline icon stays as set.
        if(!car.expirationStr)
        {
        	holder.state.setText(R.string.status_expiration);
        }
        
        // The marker shows only on the row whose imei equals the current GlobalData car's imei.
        // The null checks keep rows unmarked when no car is selected or it has no imei. INVISIBLE
        // keeps the marker's space in the layout.
        if (GlobalData.getCar() != null && GlobalData.getCar().imei != null
                && GlobalData.getCar().imei.equals(car.imei)) {
            holder.sign.setVisibility(View.VISIBLE);
        } else {
            holder.sign.setVisibility(View.INVISIBLE);
        }
        // A null or empty plate number shows a prompt string instead.
        if (car.plateNum != null && car.plateNum.length() != 0) {
            holder.no.setText(car.plateNum);
        }
        else {
            holder.no.setText(mCtx.getString(R.string.device_input_name_carnums));
        }
    }

    /**
     * Its fields are filled by ViewUtils.inject in createAndBindViewHolder.
     */
    static class ViewHolder {
        @ViewInject(R.id.img)
        public ImageView img;
        @ViewInject(R.id.no)
        public TextView no;
        @ViewInject(R.id.sign)
        public ImageView sign;
        @ViewInject(R.id.state)
        public TextView state;
    }
}
