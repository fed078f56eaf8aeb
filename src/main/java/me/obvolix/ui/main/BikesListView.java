/*
 * Adapts a list of Bike objects into rows for an AdapterView. setDevices replaces the list and
 * notifies observers, which then call getCount and getView. getView inflates a row only when no
 * recycled view is given. It keeps a ViewHolder in the row's tag so reused rows skip view lookups,
 * and fills the image, name, gears and type from the Bike at that position.
 */
package me.obvolix.ui.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.obvolix.R;
import me.obvolix.data.Bike;

public class BikesListView extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<Bike> bikes;

    public BikesListView(@NonNull Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Until setDevices supplies a list, the adapter reports zero rows.
        return bikes == null ? 0 : bikes.size();
    }

    @Override
    public Bike getItem(int position) {
        // Needs a list from setDevices and a position below getCount, or get throws.
        return bikes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_bike_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            // Reused rows were inflated here, so their tag holds the ViewHolder set by its
            // constructor.
            holder = (ViewHolder) convertView.getTag();
        }

        Bike device = getItem(position);

        String image = "";
        if (device.getImage() != null) {
            // Load images over https
            image = device.getImage().replaceFirst("^http://", "https://");
        }
        if (image.isEmpty()) image = null;
        Picasso.with(context).load(image).into(holder.bikeImage);
        holder.bikeName.setText(device.getName());
        holder.bikeGears.setText(context.getString(R.string.lock_item_gears, device.getGears()));
        // getBikeType must not return null, or this line throws.
        holder.bikeType.setText(context.getString(R.string.lock_item_type, device.getBikeType().getName()));
        return convertView;
    }

    public void setDevices(List<Bike> devices) {
        // The caller's list is stored by reference.
        this.bikes = devices;
        notifyDataSetChanged();
    }

    final class ViewHolder {
        @Bind(R.id.iv_bike_image)
        ImageView bikeImage;
        @Bind(R.id.bike_name)
        TextView bikeName;
        @Bind(R.id.bike_gears)
        TextView bikeGears;
        @Bind(R.id.bike_type)
        TextView bikeType;
        View parent;

        private ViewHolder(View parent) {
            this.parent = parent;
            // The holder is tagged onto the row so that getView can recover it when the row is
            // recycled.
            parent.setTag(this);
            ButterKnife.bind(this, parent);
        }
    }
}
