/*
 * Butter Knife view binder for HelpActivity: bind stores the required toolbar and help
 * RecyclerView into the activity's fields, failing with the field name if either id is absent, and
 * unbind sets both to null.
 */
package me.obvolix.ui.help;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import me.obvolix.R;

// Generated code from Butter Knife. Do not modify!
public class HelpActivity$$ViewBinder<T extends me.obvolix.ui.help.HelpActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.rv_help, "field 'rcHelp'");
    target.rcHelp = finder.castView(view, R.id.rv_help, "field 'rcHelp'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.rcHelp = null;
  }
}
