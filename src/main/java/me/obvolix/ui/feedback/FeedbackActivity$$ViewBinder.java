/*
 * Butter Knife view binder for FeedbackActivity: bind resolves six required views into the
 * activity's fields and attaches a click listener to the send button that calls onSend, while
 * unbind nulls those six fields but leaves the listener on the button. The activity calls
 * ButterKnife.bind after setContentView, which runs this.
 */
package me.obvolix.ui.feedback;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import me.obvolix.R;

// Generated code from Butter Knife. Do not modify!
public class FeedbackActivity$$ViewBinder<T extends me.obvolix.ui.feedback.FeedbackActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_feedback_wellcome_message, "field 'tvWelcomeMessage'");
    target.tvWelcomeMessage = finder.castView(view, R.id.tv_feedback_wellcome_message, "field 'tvWelcomeMessage'");
    view = finder.findRequiredView(source, R.id.tv_distance_travelled, "field 'tvDistanceTravelled'");
    target.tvDistanceTravelled = finder.castView(view, R.id.tv_distance_travelled, "field 'tvDistanceTravelled'");
    view = finder.findRequiredView(source, R.id.tv_time_travelled, "field 'tvTimeTravelled'");
    target.tvTimeTravelled = finder.castView(view, R.id.tv_time_travelled, "field 'tvTimeTravelled'");
    view = finder.findRequiredView(source, R.id.rb_rating, "field 'rbRating'");
    target.rbRating = finder.castView(view, R.id.rb_rating, "field 'rbRating'");
    // The EditText with id et_write_feed_back lands in the field named tvFeedback; the id and the
    // field name differ, so search by id when changing either.
    view = finder.findRequiredView(source, R.id.et_write_feed_back, "field 'tvFeedback'");
    target.tvFeedback = finder.castView(view, R.id.et_write_feed_back, "field 'tvFeedback'");
    view = finder.findRequiredView(source, R.id.btn_send_feedback, "field 'btnSendFeedback' and method 'onSend'");
    target.btnSendFeedback = finder.castView(view, R.id.btn_send_feedback, "field 'btnSendFeedback'");
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap calls onSend once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSend();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvWelcomeMessage = null;
    target.tvDistanceTravelled = null;
    target.tvTimeTravelled = null;
    target.rbRating = null;
    target.tvFeedback = null;
    target.btnSendFeedback = null;
  }
}
