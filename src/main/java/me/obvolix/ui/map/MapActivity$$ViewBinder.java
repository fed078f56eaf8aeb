/*
 * Wires the six views of the map layout into MapActivity's fields by id when bound, and sets the
 * same six fields back to null when unbound, so the activity no longer holds those views.
 */
package me.obvolix.ui.map;

import android.view.View;

import butterknife.ButterKnife;

import me.obvolix.R;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ButterKnife.ViewBinder<T> {

  /**
   * Each view is looked up in source by id and then cast to its field's type; the quoted field
   * name is the description the finder reports when a required view is absent or has the wrong
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

    View view;
    view = finder.findRequiredView(source, R.id.map_view, "field 'mapView'");
    target.mapView = finder.castView(view, R.id.map_view, "field 'mapView'");

    view = finder.findRequiredView(source, R.id.msp_bike_place_details, "field 'mspBikePlaceDetails'");
    target.mspBikePlaceDetails = finder.castView(view, R.id.msp_bike_place_details, "field 'mspBikePlaceDetails'");

    view = finder.findRequiredView(source, R.id.ib_show_my_location, "field 'ibMyLocation'");
    target.ibMyLocation = finder.castView(view, R.id.ib_show_my_location, "field 'ibMyLocation'");

    view = finder.findRequiredView(source, R.id.fb_help_call, "field 'btnHelpOption'");
    target.btnHelpOption = finder.castView(view, R.id.fb_help_call, "field 'btnHelpOption'");

    view = finder.findRequiredView(source, R.id.cv_my_location_button, "field 'cvMyLocation'");
    target.cvMyLocation = finder.castView(view, R.id.cv_my_location_button, "field 'cvMyLocation'");

    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulls exactly the fields that bind set, in the same order, and touches nothing else on the
   * target.
   */
  @Override public void unbind(T target) {
    target.mapView = null;

    target.mspBikePlaceDetails = null;

    target.ibMyLocation = null;

    target.btnHelpOption = null;

    target.cvMyLocation = null;

    target.toolbar = null;

  }
}
