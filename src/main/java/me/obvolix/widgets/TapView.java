/*
 * Shows a tap hint built from layout_tap and fades it in, holds it, then fades it out. The inner
 * FadeAnimator owns the AnimatorSet, and a non-null set marks a fade in progress. The set's start
 * callback makes the view visible, and its end callback hides it and clears the set, so the next
 * show() can play again.
 */
package me.obvolix.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import me.obvolix.R;

public class TapView extends FrameLayout {
   private static final int ANIMATION_DURATION = 3000;
   private final FadeAnimator animator = new FadeAnimator();

   public TapView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Attaching the inflated views to this layout makes them this view's children.
      inflate(getContext(), R.layout.layout_tap, this);
   }

   public void show() {
      animator.animate();
   }

   private class FadeAnimator implements Animator.AnimatorListener {
      private ObjectAnimator fadeInAnimator;
      private ObjectAnimator fadeOutAnimator;
      private AnimatorSet animatorSet;

      private void animate() {
         // Ignored while a fade runs, so repeated show calls don't restart the fade or stack
         // animators.
         if (animatorSet == null) {
            startAnimation();
         }
      }

      // Fades in, stays visible for ANIMATION_DURATION ms, then fades out.
      private void startAnimation() {
         fadeInAnimator = ObjectAnimator.ofFloat(TapView.this, View.ALPHA, 0, 1);
         fadeOutAnimator = ObjectAnimator.ofFloat(TapView.this, View.ALPHA, 1, 0);
         // playSequentially starts the fade-out only after the fade-in ends, so the 3000 ms hold
         // counts from full opacity. Both fades keep the default animator duration.
         fadeOutAnimator.setStartDelay(ANIMATION_DURATION);
         animatorSet = new AnimatorSet();
         animatorSet.addListener(this);
         animatorSet.playSequentially(fadeInAnimator, fadeOutAnimator);
         animatorSet.start();
      }

      @Override
      public void onAnimationStart(Animator animation) {
         // This callback belongs to the whole set, so it runs once before the fade-in, not once
         // for each fade.
         TapView.this.setVisibility(VISIBLE);
         TapView.this.setAlpha(1);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
         // Runs after the fade-out finishes and leaves the view invisible with alpha 0. Clearing
         // animatorSet lets animate() start a new fade.
         TapView.this.setVisibility(INVISIBLE);
         TapView.this.setAlpha(0);
         animatorSet = null;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
   }
}
