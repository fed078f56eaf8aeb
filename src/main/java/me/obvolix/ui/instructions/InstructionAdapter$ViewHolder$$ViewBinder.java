/*
 * Wires the three views of one instruction row onto an InstructionAdapter.ViewHolder when the
 * holder's constructor calls ButterKnife.bind, and unbind drops those references again.
 */
package me.obvolix.ui.instructions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class InstructionAdapter$ViewHolder$$ViewBinder<T extends InstructionAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each view is looked up as required, so a row layout without one of these ids fails here with
    // the quoted field name in the error, instead of leaving a null field for getView to trip on.
    View view = (View) finder.findRequiredView(source, R.id.iv_instruction_picture, "field \'ivPicture\'");
    target.ivPicture = (ImageView) finder.castView(view, R.id.iv_instruction_picture, "field \'ivPicture\'");
    view = (View) finder.findRequiredView(source, R.id.tv_instruction_title, "field \'tvTitle\'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tv_instruction_title, "field \'tvTitle\'");
    view = (View) finder.findRequiredView(source, R.id.tv_instruction_details, "field \'tvDescription\'");
    target.tvDescription = (TextView) finder.castView(view, R.id.tv_instruction_details, "field \'tvDescription\'");
  }

  @Override
  public void unbind(T target) {
    target.ivPicture = null;
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
