/*
 * Binds InstructionsActivity's toolbar, instruction list and floating help menu when
 * ButterKnife.bind(this) runs in its onCreate, and nulls them in unbind.
 */
package me.obvolix.ui.instructions;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;

import me.obvolix.R;

public class InstructionsActivity$$ViewBinder<T extends InstructionsActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails on a missing id, and castView fails on a view of the wrong type, each
    // naming the field. A layout change therefore surfaces at bind time rather than as a null
    // field later.
    View view = (View) finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'toolbar\'");
    view = (View) finder.findRequiredView(source, R.id.lst_instructions, "field \'lstInstructions\'");
    target.lstInstructions = (ListView) finder.castView(view, R.id.lst_instructions, "field \'lstInstructions\'");
    view = (View) finder.findRequiredView(source, R.id.fb_help_call, "field \'btnHelpOption\'");
    target.btnHelpOption = (FloatingActionMenu) finder.castView(view, R.id.fb_help_call, "field \'btnHelpOption\'");
  }

  @Override
  public void unbind(T target) {
    // After this, the three fields are null, so no code reading them should run afterwards.
    target.toolbar = null;
    target.lstInstructions = null;
    target.btnHelpOption = null;
  }
}
