/*
 * List adapter over a fixed, static list of comfort entries, shown by ComfortActivity. Each
 * entry's picture flag chooses one of two row layouts. The picture layout shows the title,
 * description, image and joined instruction text; the other shows only the title and description
 * and is disabled. getView checks getItemViewType, then either reuses the holder stored in a
 * recycled row's tag or inflates a new row and tags it with a new holder. ListView recycles rows
 * only within their own view type, so a tag always matches its layout.
 */
package me.obvolix.ui.comfort;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.obvolix.R;

public class ComfortAdapter extends BaseAdapter {

    /**
     * ListView recycling needs view type ids that run from 0 to getViewTypeCount() - 1.
     */
    private static final int HAS_PICTURE_INSTRUCTIONS = 0;
    private static final int NO_PICTURE_INSTRUCTIONS = 1;
    /**
     * Number of view types, not a type id; getViewTypeCount returns it.
     */
    private static final int ITEM_VIEW_TYPE = 2;
    /**
     * Shared by all adapters and only ever read. The first two entries have a picture and three
     * instructions each. The last entry has picture id 0, no instructions and a false flag, so it
     * uses the short layout and its 0 id is never loaded.
     */
    private static final List<ComfortElement> LIST_COMFORT = new ArrayList<>(Arrays.asList(

            new ComfortItem(R.drawable.seat, R.string.comfort_seat_level, R.string.comfort_seat_level_description,
                    new int[]{R.string.comfort_seat_level_first,
                            R.string.comfort_seat_level_second,
                            R.string.comfort_seat_level_third
                    }, true),
            new ComfortItem(R.drawable.handle, R.string.comfort_level_handlebar, R.string.comfort_level_handlebar_description,
                    new int[]{R.string.comfort_level_handlebar_first,
                            R.string.comfort_level_handlebar_second,
                            R.string.comfort_level_handlebar_third
                    }, true),
            new ComfortItem(0, R.string.comfort_rear_basket, R.string.comfort_rear_basket_description, new int[]{},
                    false)));

    private LayoutInflater inflater;
    private Context context;

    @Override
    public int getItemViewType(int position) {
        // For example, position 2 (the last entry, with flag false) returns
        // NO_PICTURE_INSTRUCTIONS.
        return getItem(position).getHasPicture() ?
                HAS_PICTURE_INSTRUCTIONS : NO_PICTURE_INSTRUCTIONS;
    }

    public ComfortAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LIST_COMFORT.size();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE;
    }

    @Override
    public ComfortElement getItem(int position) {
        return LIST_COMFORT.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which holds because the list never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case HAS_PICTURE_INSTRUCTIONS:
                convertView = getItemView(convertView, parent, position);
                break;
            case NO_PICTURE_INSTRUCTIONS:
                convertView = getItemViewNoPictureDetails(convertView, parent, position);
                break;
        }
        return convertView;
    }

    private View getItemView(View convertView, ViewGroup parent, int position) {
        ViewHolderFull holder;
        // A null convertView means there is no recycled row of this type, so a row is inflated
        // without attaching it and ListView adds it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_comfort, parent, false);
            holder = new ViewHolderFull(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderFull) convertView.getTag();
        }
        ComfortElement item = getItem(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());
        // Picasso loads the drawable by resource id into the reused image view.
        Picasso.with(context).load(item.getPictureId()).into(holder.ivPicture);
        // The instruction text is rebuilt from string resources each time the row is bound.
        holder.tvInstruction.setText(item.getInstructionsText(context));
        return convertView;
    }

    private View getItemViewNoPictureDetails(View convertView, ViewGroup parent, int position) {
        ViewHolderPartial holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_comfort_no_pic_inst, parent, false);
            // Rows without a picture are made inert, with no click listener and disabled.
            convertView.setOnClickListener(null);
            convertView.setEnabled(false);
            holder = new ViewHolderPartial(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderPartial) convertView.getTag();
        }
        ComfortElement item = getItem(position);
        holder.tvTitle.setText(item.getTitle());
        holder.tvDescription.setText(item.getDescription());
        return convertView;
    }

    static class ViewHolderPartial {
        @Bind(R.id.tv_comfort_title)
        TextView tvTitle;
        @Bind(R.id.tv_comfort_details)
        TextView tvDescription;

        public ViewHolderPartial(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Inherits the title and description fields, so the full layout must also contain those ids.
     */
    static class ViewHolderFull extends ViewHolderPartial {
        @Bind(R.id.iv_comfort_picture)
        ImageView ivPicture;
        @Bind(R.id.tv_comfort_instructions)
        TextView tvInstruction;

        public ViewHolderFull(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

}
