/*
 * Animates an ImageView's rotation about the X axis between 0 and 180 degrees. flip(true) turns it
 * to 180 and flip(false) turns it back to 0. The inner FlipAnimator cancels any running
 * ObjectAnimator and starts a new one from the current rotation, so reversing mid-flip continues
 * from where the view stopped.
 */
package me.obvolix.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FlipImageView extends ImageView {
   private static final float FLIP_BY = 180;
   private final FlipAnimator animator = new FlipAnimator();

   public FlipImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public void flip(boolean flip) {
      // Nothing runs once the rotation already equals the target, but a partial value such as 90
      // restarts toward it.
      if ((flip && getRotationX() != FLIP_BY)) {
         animator.animate(FLIP_BY);
      } else if (!flip && getRotationX() != 0) {
         animator.animate(0);
      }
   }

   private class FlipAnimator implements Animator.AnimatorListener {
      private ObjectAnimator animator;
      private float from;
      private float to;

      public void animate(float to) {
         stopRunning();
         // Starting from the live rotation rather than 0 or 180 means a reversal at 90 animates 90
         // to 0 instead of jumping.
         from = getRotationX();
         this.to = to;
         startNew();
      }

      private void stopRunning() {
         if (animator != null) {
            // Cancelling first keeps two animators from driving rotationX at once.
            animator.cancel();
            animator = null;
         }
      }

      private void startNew() {
         animator = ObjectAnimator.ofFloat(FlipImageView.this, "rotationX", from, to);
         animator.addListener(this);
         animator.start();
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
         // With the reference cleared, the next stopRunning has nothing left to cancel.
         animator = null;
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }
   }
}
