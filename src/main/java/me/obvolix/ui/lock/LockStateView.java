/*
 * Shows a lock as locked or unlocked by fading the locked image in or out. setLocked passes a
 * changed state to FadeAnimator, which cancels any running fade, stores the new state and animates
 * the locked image's alpha. Its listener shows both images when the fade starts and hides the one
 * not matching isLocked when it ends.
 */
package me.obvolix.ui.lock;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.obvolix.R;

public class LockStateView extends FrameLayout {

  @Bind(R.id.lock_locked) ImageView lockedView;
  @Bind(R.id.lock_unlocked) ImageView unlockedView;

  private final FadeAnimator animator = new FadeAnimator();
  /**
   * Set at the start of each fade, not when it ends, so it holds the latest requested state.
   */
  boolean isLocked = true;

  public LockStateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    inflate(getContext(), R.layout.layout_lock, this);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setLocked(boolean isLockedNow) {
    if (isLocked != isLockedNow) {
      animator.animateChange(isLockedNow);
    }
  }

  private class FadeAnimator implements Animator.AnimatorListener {

    private ValueAnimator fadeAnimator;

    private void animateChange(boolean isLocked) {
      if (LockStateView.this.isLocked != isLocked) {
        // Cancelling fires onAnimationEnd while isLocked still holds the old target. The old
        // fade's cleanup therefore runs before the new state is stored.
        stopInProgress();
        startAnimation(isLocked);
      }

    }

    private void stopInProgress() {
      if (fadeAnimator != null) {
        fadeAnimator.cancel();
        fadeAnimator = null;
      }
    }

    private void startAnimation(boolean isLocked) {
      LockStateView.this.isLocked = isLocked;
      if (LockStateView.this.isLocked) {
        // Reset to transparent so the fade-in starts from zero even if a cancelled fade-out
        // stopped partway.
        lockedView.setAlpha(0f);
        fadeAnimator = ObjectAnimator.ofFloat(lockedView, "alpha", 1);
      } else {
        fadeAnimator = ObjectAnimator.ofFloat(lockedView, "alpha", 0);
      }
      fadeAnimator.addListener(this);
      fadeAnimator.start();
    }

    @Override public void onAnimationStart(Animator animation) {
      lockedView.setVisibility(View.VISIBLE);
      unlockedView.setVisibility(View.VISIBLE);
    }

    @Override public void onAnimationEnd(Animator animation) {
      if (LockStateView.this.isLocked) {
        unlockedView.setVisibility(View.GONE);
      } else {
        lockedView.setVisibility(View.GONE);
      }
    }

    @Override public void onAnimationCancel(Animator animation) {

    }

    @Override public void onAnimationRepeat(Animator animation) {

    }
  }
}
