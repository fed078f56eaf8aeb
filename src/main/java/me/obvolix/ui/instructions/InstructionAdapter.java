/*
 * Feeds a ListView from one static list of four instruction entries, so every adapter instance
 * shows the same rows. getView inflates a row only when the list offers no recycled view, and it
 * stores a ViewHolder in the row's tag so later calls reuse the bound views. It then fills the
 * row: Picasso loads the picture, and the title and description are set from string resources.
 */
package me.obvolix.ui.instructions;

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

public class InstructionAdapter extends BaseAdapter {

    /**
     * Order here is the on-screen order and the position passed to item clicks. Only the first
     * entry carries a video link; the others pass null, so hasYoutubeLink reports false for them.
     */
    private static final List<InstructionItem> LIST_INSTRUCTIONS = new ArrayList<>(Arrays.asList(
            new InstructionItem(
                    R.drawable.instruction_first,
                    R.string.instruction_simple_folding,
                    R.string.instruction_simple_folding_description,
                    "https://www.youtube.com/watch?v=aRm_n2yrAc0"
            ),
            new InstructionItem(
                    R.drawable.instruction_second,
                    R.string.instruction_fold_wheel,
                    R.string.instruction_fold_wheel_description,
                    null
            ),
            new InstructionItem(
                    R.drawable.instruction_third,
                    R.string.instruction_battery,
                    R.string.instruction_battery_description,
                    null
            ),
            new InstructionItem(
                    R.drawable.instruction_fourth,
                    R.string.instruction_modes,
                    R.string.instruction_modes_description,
                    null
            )
    ));

    /**
     * Kept for Picasso in getView; the inflater is built once from the same context.
     */
    private Context context;
    private LayoutInflater inflater;

    public InstructionAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LIST_INSTRUCTIONS.size();
    }

    @Override
    public InstructionItem getItem(int position) {
        return LIST_INSTRUCTIONS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, which works because this class only reads the list and never
        // reorders it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled row already carries its ViewHolder in its tag. A fresh row is inflated with
        // attachToRoot false because the ListView attaches rows itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.instruction_row_layout, parent, false);

            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InstructionItem instruction = getItem(position);

        // All three views are set on every call, so a recycled row keeps nothing from the entry it
        // showed before. Picasso is given a drawable resource id here, not a URL.
        Picasso.with(context).load(instruction.getPicture()).into(holder.ivPicture);
        holder.tvTitle.setText(instruction.getTitle());
        holder.tvDescription.setText(instruction.getDescription());

        return convertView;
    }

    /**
     * Holds a row's views so each getView call skips repeated view lookups; the constructor binds
     * them through ButterKnife.
     */
    static class ViewHolder {
        @Bind(R.id.iv_instruction_picture)
        ImageView ivPicture;
        @Bind(R.id.tv_instruction_title)
        TextView tvTitle;
        @Bind(R.id.tv_instruction_details)
        TextView tvDescription;

        public ViewHolder(View convertView) {
            ButterKnife.bind(this, convertView);
        }
    }

}
