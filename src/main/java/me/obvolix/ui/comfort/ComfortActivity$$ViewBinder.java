/*
 * Butter Knife binder for ComfortActivity. bind finds the toolbar, instruction list and help menu
 * by id in the source and casts each one into its activity field. unbind sets the same three
 * fields back to null.
 */
package me.obvolix.ui.comfort;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

import me.obvolix.R;

public class ComfortActivity$$ViewBinder<T extends me.obvolix.ui.comfort.ComfortActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name when an id is absent, so the layout must
    // contain all three views.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.lst_instructions, "field 'lstInstructions'");
    target.lstInstructions = finder.castView(view, R.id.lst_instructions, "field 'lstInstructions'");
    view = finder.findRequiredView(source, R.id.fb_help_call, "field 'btnHelpOption'");
    target.btnHelpOption = finder.castView(view, R.id.fb_help_call, "field 'btnHelpOption'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.lstInstructions = null;
    target.btnHelpOption = null;
  }
}
