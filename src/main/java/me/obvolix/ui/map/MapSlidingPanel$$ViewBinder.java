/*
 * Connects the sliding panel's three text fields to their views by id, and sends clicks on the
 * address row to onAddressClicked; unbind clears the fields again.
 */
package me.obvolix.ui.map;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obvolix.R;

public class MapSlidingPanel$$ViewBinder<T extends MapSlidingPanel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_station_name, "field 'tvStationName'");
    // findRequiredView fails with the quoted field name if the layout lacks the id, so a renamed
    // view id breaks binding at once instead of leaving a null field.
    target.tvStationName = finder.castView(view, R.id.tv_station_name, "field 'tvStationName'");
    view = finder.findRequiredView(source, R.id.tv_address, "field 'tvAddress'");
    target.tvAddress = finder.castView(view, R.id.tv_address, "field 'tvAddress'");
    view = finder.findRequiredView(source, R.id.datil_bikes, "field 'detailBikes'");
    target.detailBikes = finder.castView(view, R.id.datil_bikes, "field 'detailBikes'");
    view = finder.findRequiredView(source, R.id.detail_address_row, "method 'onAddressClicked'");
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap starts the map intent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddressClicked();
      }
    });
  }

  /**
   * Only the three fields are cleared; the click listener stays on the address row view.
   */
  @Override public void unbind(T target) {
    target.tvStationName = null;
    target.tvAddress = null;
    target.detailBikes = null;
  }
}
