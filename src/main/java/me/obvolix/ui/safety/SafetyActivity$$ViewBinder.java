/*
 * Fills SafetyActivity's toolbar, instruction list and help menu fields from views found by id,
 * failing with the quoted field name if one is absent; unbind sets the three fields back to null.
 */
package me.obvolix.ui.safety;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

import me.obvolix.R;

public class SafetyActivity$$ViewBinder<T extends SafetyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.lst_safety_instructions, "field 'lstInstructions'");
    target.lstInstructions = finder.castView(view, R.id.lst_safety_instructions, "field 'lstInstructions'");
    view = finder.findRequiredView(source, R.id.fb_help_call, "field 'btnHelpOption'");
    // castView casts to the field's type, so this view must be a FloatingActionMenu in the layout.
    target.btnHelpOption = finder.castView(view, R.id.fb_help_call, "field 'btnHelpOption'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.lstInstructions = null;
    target.btnHelpOption = null;
  }
}
