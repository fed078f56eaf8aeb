/*
 * Supplies a pager with a fixed set of three intro pages, each built from a title string, a
 * subtitle string and a background drawable held in ITEMS. instantiateItem inflates a page, adds
 * it to the container and returns the page view itself as the key. isViewFromObject relies on that
 * by comparing identity, and destroyItem removes that same view. The page count comes straight
 * from the array, so adding an entry to ITEMS adds a page.
 */
package me.obvolix.ui.intro;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class IntroAdapter extends PagerAdapter {

    /**
     * Array order is page order: index 0 is the first page shown.
     */
    private static final IntroItem[] ITEMS = {
            new IntroItem(R.string.intro_find_title, R.string.intro_find_subtitle, R.drawable.intro_bg_find),
            new IntroItem(R.string.intro_monitor_title, R.string.intro_monitor_subtitle, R.drawable.intro_bg_monitor),
            new IntroItem(R.string.intro_explore_title, R.string.intro_explore_subtitle, R.drawable.intro_bg_explore)
    };

    private final LayoutInflater inflater;

    public IntroAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflating with attachToRoot false lets the container's layout params apply while the
        // explicit addView below does the attaching, and keeps the returned object the page itself
        // rather than the container.
        final View view = inflater.inflate(R.layout.item_pager_intro, container, false);
        final IntroItem item = ITEMS[position];

        final ImageView bg = ButterKnife.findById(view, R.id.bg);
        bg.setImageResource(item.image);

        final TextView title = ButterKnife.findById(view, R.id.title);
        title.setText(item.title);

        final TextView subtitle = ButterKnife.findById(view, R.id.subtitle);
        subtitle.setText(item.subtitle);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private static final class IntroItem {

        @StringRes
        private final int title;
        @StringRes
        private final int subtitle;
        @DrawableRes
        private final int image;

        private IntroItem(@StringRes int title, @StringRes int subtitle, @DrawableRes int image) {
            this.title = title;
            this.subtitle = subtitle;
            this.image = image;
        }
    }
}
