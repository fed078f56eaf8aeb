/*
 * RecyclerView adapter for a fixed list of three help entries, each a title row that expands to
 * show its description. Expansion state lives in the adapter's expanded array, indexed by
 * position, so it survives view recycling. onBindViewHolder records the row position in the holder
 * and restores the open or closed state from the array. Clicking a row's arrow or header toggles
 * that array entry and plays arrow and expand or collapse animations on the holder's views.
 */
package me.obvolix.ui.help;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.obvolix.R;

public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<HelpItem> helpItems;
    /**
     * One flag per item, true while its description is open; its length equals helpItems.size()
     * and is fixed at construction.
     */
    public boolean[] expanded;
    private LayoutInflater inflater;
    /**
     * These three animations are shared by all rows, so each is reset before it starts.
     */
    private Animation fastDownArrow;
    private Animation rotateDownArrow;
    private Animation rotateUpArrow;

    public HelpAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.fastDownArrow = AnimationUtils.loadAnimation(context, R.anim.rotate_animation_down_fast);
        this.rotateDownArrow = AnimationUtils.loadAnimation(context, R.anim.rotate_animation_down);
        this.rotateUpArrow = AnimationUtils.loadAnimation(context, R.anim.rotate_animation_up);

        this.helpItems = new ArrayList<>(Arrays.asList(
                new HelpItem(R.string.help_1_title, context.getString(R.string.help_1_desc)),
                new HelpItem(R.string.help_2_title, context.getString(R.string.help_2_desc)),
                new HelpItem(R.string.help_3_title, context.getString(R.string.help_3_desc, "+15550100000"))
        ));

        this.expanded = new boolean[this.helpItems.size()];
        for (int i = 0; i < helpItems.size(); i++) {
            // Java already starts boolean arrays as false; the loop just makes the all-collapsed
            // start explicit.
            this.expanded[i] = false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        return new ViewHolder(this.inflater.inflate(R.layout.help_row_layout, parent, false));
    }

    private HelpItem getItem(int position) {
        return this.helpItems.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder current = (ViewHolder) viewHolder;
        HelpItem item = getItem(position);
        // The adapter can write the holder's private position because ViewHolder is an inner
        // class; onClick uses it to pick which flag to toggle.
        current.position = position;

        current.tvTitle.setText(item.getTitle());

        // A recycled view may come from a row in the other state, so visibility is set in both
        // branches, and an expanded row also restarts the fast down animation on its arrow.
        if (expanded[position]) {
            this.fastDownArrow.reset();
            current.ibRowHandler.startAnimation(this.fastDownArrow);
            current.tvDescription.setVisibility(View.VISIBLE);
        } else {
            current.tvDescription.setVisibility(View.GONE);
        }

        current.tvDescription.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        return helpItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.tv_help_title)
        TextView tvTitle;
        @Bind(R.id.ib_row_handler)
        ImageButton ibRowHandler;
        @Bind(R.id.tv_help_description)
        TextView tvDescription;
        @Bind(R.id.ll_help_row_header)
        LinearLayout llHelpRowHeader;

        private int position;
        Animation expandAnimation;
        Animation collapseAnimation;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Both the arrow button and the whole header toggle the row through the same onClick.
            ibRowHandler.setOnClickListener(this);
            llHelpRowHeader.setOnClickListener(this);
            // Each holder has its own expand and collapse animations, so rows animate apart.
            this.expandAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.expand_animation);
            this.collapseAnimation = AnimationUtils.loadAnimation(v.getContext(), R.anim.collapse_animation);
        }

        /**
         * Reads the view's actual visibility, which onClick uses to choose between collapsing and
         * expanding.
         */
        public boolean isDescriptionContainerOpen() {
            return tvDescription.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onClick(View view) {
            // The flag is flipped before any animation starts, so a rebind during the animation
            // already sees the new state.
            expanded[position] = !expanded[position];
            boolean visibility = isDescriptionContainerOpen();
            if (visibility) {
                rotateUpArrow.reset();
                ibRowHandler.startAnimation(rotateUpArrow);
                collapseAnimation.reset();
                // The description stays visible during collapse and turns GONE only when it ends.
                collapseAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvDescription.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                tvDescription.startAnimation(collapseAnimation);
            } else {
                rotateDownArrow.reset();
                ibRowHandler.startAnimation(rotateDownArrow);

                expandAnimation.reset();
                expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Shown as soon as the expand animation starts, so the animation plays on
                        // a visible view.
                        tvDescription.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                tvDescription.startAnimation(expandAnimation);
            }
        }
    }
}
