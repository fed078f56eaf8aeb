/*
 * Butter Knife binder for ComfortAdapter.ViewHolderFull. It first runs the ViewHolderPartial
 * binder for the title and description, then binds the picture and instruction views. unbind also
 * clears the parent's fields before clearing its own.
 */
package me.obvolix.ui.comfort;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class ComfortAdapter$ViewHolderFull$$ViewBinder<T extends me.obvolix.ui.comfort.ComfortAdapter.ViewHolderFull> extends me.obvolix.ui.comfort.ComfortAdapter$ViewHolderPartial$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    // The super call comes first, so the inherited title and description fields are set as well.
    super.bind(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.iv_comfort_picture, "field 'ivPicture'");
    target.ivPicture = finder.castView(view, R.id.iv_comfort_picture, "field 'ivPicture'");
    view = finder.findRequiredView(source, R.id.tv_comfort_instructions, "field 'tvInstruction'");
    target.tvInstruction = finder.castView(view, R.id.tv_comfort_instructions, "field 'tvInstruction'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    target.ivPicture = null;
    target.tvInstruction = null;
  }
}
