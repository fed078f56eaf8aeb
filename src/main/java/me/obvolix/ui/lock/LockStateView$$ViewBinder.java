/*
 * Assigns LockStateView's two image fields from the source tree by id, failing with the quoted
 * field name if either is missing, and clears both on unbind.
 */
package me.obvolix.ui.lock;

import android.view.View;

import butterknife.ButterKnife;

import me.obvolix.R;

public class LockStateView$$ViewBinder<T extends LockStateView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lock_locked, "field 'lockedView'");
    target.lockedView = finder.castView(view, R.id.lock_locked, "field 'lockedView'");
    view = finder.findRequiredView(source, R.id.lock_unlocked, "field 'unlockedView'");
    target.unlockedView = finder.castView(view, R.id.lock_unlocked, "field 'unlockedView'");
  }

  @Override public void unbind(T target) {
    target.lockedView = null;
    target.unlockedView = null;
  }
}
