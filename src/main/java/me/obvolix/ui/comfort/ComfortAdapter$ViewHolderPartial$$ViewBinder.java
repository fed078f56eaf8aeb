/*
 * Butter Knife binder for ComfortAdapter.ViewHolderPartial. It finds the title and description
 * TextViews in the row and stores them on the holder, and unbind sets both to null. The full
 * holder's binder extends this one.
 */
package me.obvolix.ui.comfort;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class ComfortAdapter$ViewHolderPartial$$ViewBinder<T extends me.obvolix.ui.comfort.ComfortAdapter.ViewHolderPartial> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_comfort_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_comfort_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_comfort_details, "field 'tvDescription'");
    target.tvDescription = finder.castView(view, R.id.tv_comfort_details, "field 'tvDescription'");
  }

  @Override public void unbind(T target) {
    target.tvTitle = null;
    target.tvDescription = null;
  }
}
