/*
 * Feeds a ListView a fixed set of three safety instructions, each shown as a picture, a title and
 * a description. The list is built once in a static block and shared by every adapter instance,
 * and positions double as item ids. getView reuses rows through a ViewHolder kept in the row's
 * tag, so each row inflates and binds its views once and later only has its content replaced.
 */
package me.obvolix.ui.safety;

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
import me.obvolix.ui.instructions.InstructionItem;

public class SafetyAdapter extends BaseAdapter {

    /**
     * Built once when the class loads; positions outside 0 to 2 make getItem throw
     * IndexOutOfBoundsException.
     */
    private static final List<InstructionItem> LIST_SAFETY_INSTRUCTION;

    static {
        LIST_SAFETY_INSTRUCTION = new ArrayList<>(Arrays.asList(
                new InstructionItem(R.drawable.bike_safety, R.string.safety_lock_on_the_way, R.string.safety_lock_on_the_way_description, null),
                new InstructionItem(R.drawable.head_helmet, R.string.safety_watch_your_head, R.string.safety_watch_your_head_description, null),
                new InstructionItem(R.drawable.bike_lights, R.string.safety_lights_on, R.string.safety_lights_on_description, null)));
    }

    private LayoutInflater inflater;
    private Context context;

    public SafetyAdapter(final Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LIST_SAFETY_INSTRUCTION.size();
    }

    @Override
    public InstructionItem getItem(int position) {
        return LIST_SAFETY_INSTRUCTION.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions work as ids because no code here adds, removes or reorders items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // convertView is null when the ListView has no recycled row; a new row gets a holder
        // stored in its tag, and a recycled row takes its holder back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.instruction_row_layout, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final InstructionItem data = getItem(position);
        // Picasso cancels any earlier load aimed at the same ImageView, so a recycled row does not
        // end up with a picture from its old position.
        Picasso.with(context)
                .load(data.getPicture())
                .into(vh.ivPicture);

        vh.tvTitle.setText(data.getTitle());
        vh.tvDescription.setText(data.getDescription());

        return convertView;
    }

    /**
     * Holds one row's three views; being static, it keeps no reference to the adapter.
     */
    static class ViewHolder {
        @Bind(R.id.iv_instruction_picture) ImageView ivPicture;
        @Bind(R.id.tv_instruction_title) TextView tvTitle;
        @Bind(R.id.tv_instruction_details) TextView tvDescription;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
