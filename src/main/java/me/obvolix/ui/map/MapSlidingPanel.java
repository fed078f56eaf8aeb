/*
 * A LinearLayout that inflates its own layout, shows one station's name, address and pin title,
 * and on a tap of the address row hands the station's position to a map app. Each constructor runs
 * init, which inflates the layout into this panel and binds the fields, so they are set before
 * setData can run. Taps do nothing until setData has stored a station.
 */
package me.obvolix.ui.map;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.obvolix.R;
import me.obvolix.data.Station;

public class MapSlidingPanel extends LinearLayout {

    /**
     * Kept to resolve and start the map activity from the click handler.
     */
    private Context context;
    @Bind(R.id.tv_station_name) TextView tvStationName;
    @Bind(R.id.tv_address) TextView tvAddress;
    @Bind(R.id.datil_bikes) TextView detailBikes;
    @Nullable
    private Station data;

    public MapSlidingPanel(Context context) {
        super(context);
        init(context);
    }

    public MapSlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapSlidingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void init(Context context) {
        this.context = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout's views become children of this panel, and the
        // returned root is this panel itself.
        final View root = inflater.inflate(R.layout.map_sliding_panel, this, true);
        ButterKnife.bind(this, root);
    }

    /**
     * Replaces any station shown before and makes the panel visible in case it was hidden.
     */
    public void setData(@NonNull Station data) {
        this.data = data;
        setVisibility(VISIBLE);
        tvStationName.setText(data.getName());
        tvAddress.setText(data.getAddress());
        detailBikes.setText(data.getPinTitle());
    }

    @OnClick(R.id.detail_address_row)
    public void onAddressClicked() {
        // Null until the first setData call, so an early tap is ignored.
        if (data != null) {
            // %f prints six decimals with a dot, e.g. latitude 45.1 becomes 45.100000. The address
            // is the pin's label, in brackets.
            String uri = String.format(Locale.US, "geo:0,0?q=%f,%f(%s)",
                    data.getLatitude(), data.getLongitude(), data.getAddress());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            // resolveActivity returns null when no installed app handles geo URIs; the intent is
            // then skipped rather than started and failing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }
}
