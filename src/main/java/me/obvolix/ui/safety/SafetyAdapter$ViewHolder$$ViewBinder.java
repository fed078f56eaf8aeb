/*
 * Binds a list row holder's picture and two text fields to the row's views by id, failing with the
 * quoted field name if one is missing; unbind nulls the three fields.
 */
package me.obvolix.ui.safety;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class SafetyAdapter$ViewHolder$$ViewBinder<T extends SafetyAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view that the ViewHolder constructor passes to ButterKnife.bind.
   */
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_instruction_picture, "field 'ivPicture'");
    target.ivPicture = finder.castView(view, R.id.iv_instruction_picture, "field 'ivPicture'");
    view = finder.findRequiredView(source, R.id.tv_instruction_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_instruction_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_instruction_details, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_instruction_details, "field 'tvDescription'");
  }

  @Override public void unbind(T target) {
    target.ivPicture = null;
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
