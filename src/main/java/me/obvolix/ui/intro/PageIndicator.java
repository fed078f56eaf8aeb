/*
 * Draws the pager's page dots itself rather than with child views. setup stores the pager and
 * subscribes to page selection, so each new page triggers a redraw. onDraw reads the adapter's
 * page count and current item at draw time.
 */
package me.obvolix.ui.intro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import me.obvolix.R;

/**
 * One dot per page of the pager it is set up with; the current page's dot is filled orange.
 */
public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setup has run and the pager has an adapter.
        if (pager == null || pager.getAdapter() == null) return;
        int count = pager.getAdapter().getCount();
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // Dots are one view height apart and half a height wide, centred as a group. Example:
        // width 200, height 20 and 3 pages give radius 5, step 20, a first centre at (200 - 40) /
        // 2 = 80, so the centres are 80, 100 and 120.
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == pager.getCurrentItem() ? R.color.orange : R.color.white));
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
