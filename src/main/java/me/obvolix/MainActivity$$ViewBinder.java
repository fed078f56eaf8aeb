/*
 * Copies the five views that MainActivity's layout must contain into the activity's matching
 * fields, and clears those fields again on unbind.
 */
package me.obvolix;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

public class MainActivity$$ViewBinder<T extends me.obvolix.MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is looked up by id in source and cast to its field's type; findRequiredView throws
   * with the quoted field name when the id is missing, so a layout lacking any of these ids stops
   * binding.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.refresh, "field 'listRefresh'");
    target.listRefresh = finder.castView(view, R.id.refresh, "field 'listRefresh'");
    view = finder.findRequiredView(source, R.id.list, "field 'bikesList'");
    target.bikesList = finder.castView(view, R.id.list, "field 'bikesList'");
    view = finder.findRequiredView(source, R.id.progress_container, "field 'progressContainer'");
    target.progressContainer = finder.castView(view, R.id.progress_container, "field 'progressContainer'");
    view = finder.findRequiredView(source, R.id.scan_time, "field 'progressTime'");
    target.progressTime = finder.castView(view, R.id.scan_time, "field 'progressTime'");
  }

  /**
   * Nulls every bound field so the activity keeps no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.listRefresh = null;
    target.bikesList = null;
    target.progressContainer = null;
    target.progressTime = null;
  }
}
