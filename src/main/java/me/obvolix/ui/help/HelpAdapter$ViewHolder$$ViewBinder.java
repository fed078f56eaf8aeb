/*
 * Butter Knife view binder for a HelpAdapter row holder: bind looks up the title, arrow button,
 * description and header container in the row view passed as source and stores them in the
 * holder's fields, and unbind nulls all four. The holder's constructor binds right away and then
 * sets click listeners on the arrow and header, so both views must exist in help_row_layout.
 */
package me.obvolix.ui.help;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import me.obvolix.R;

// Generated code from Butter Knife. Do not modify!
public class HelpAdapter$ViewHolder$$ViewBinder<T extends me.obvolix.ui.help.HelpAdapter.ViewHolder> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_help_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_help_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.ib_row_handler, "field 'ibRowHandler'");
    target.ibRowHandler = finder.castView(view, R.id.ib_row_handler, "field 'ibRowHandler'");
    view = finder.findRequiredView(source, R.id.tv_help_description, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_help_description, "field 'tvDescription'");
    view = finder.findRequiredView(source, R.id.ll_help_row_header, "field 'llHelpRowHeader'");
    target.llHelpRowHeader = finder.castView(view, R.id.ll_help_row_header, "field 'llHelpRowHeader'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.ibRowHandler = null;
    target.tvDescription = null;
    target.llHelpRowHeader = null;
  }
}
