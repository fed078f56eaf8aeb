/*
 * Finds the four views of a bike list row by id and assigns them to a holder's fields, then clears
 * those fields again. bind looks up each required view in source and casts it to its field's type
 * before storing it. unbind nulls the same four fields so the holder stops referring to the row's
 * views.
 */
package me.obvolix.ui.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class BikesListView$ViewHolder$$ViewBinder<T extends BikesListView.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is passed along so that a missing or wrongly typed view can be traced
    // to its field.
    view = finder.findRequiredView(source, R.id.iv_bike_image, "field 'bikeImage'");
    target.bikeImage = finder.castView(view, R.id.iv_bike_image, "field 'bikeImage'");
    view = finder.findRequiredView(source, R.id.bike_name, "field 'bikeName'");
    target.bikeName = finder.castView(view, R.id.bike_name, "field 'bikeName'");
    view = finder.findRequiredView(source, R.id.bike_gears, "field 'bikeGears'");
    target.bikeGears = finder.castView(view, R.id.bike_gears, "field 'bikeGears'");
    view = finder.findRequiredView(source, R.id.bike_type, "field 'bikeType'");
    target.bikeType = finder.castView(view, R.id.bike_type, "field 'bikeType'");
  }

  @Override public void unbind(T target) {
    target.bikeImage = null;
    target.bikeName = null;
    target.bikeGears = null;
    target.bikeType = null;
  }
}
