/*
 * Connects SignInLayout's six view fields and two click handlers to views inside its inflated
 * layout. bind finds each required id, fails with the quoted member name if a view is missing, and
 * casts each view to its field's type. It then sets click listeners on the send and forgot views
 * that call signIn and forgotPassword. unbind clears only the six fields; the click listeners stay
 * on their views.
 */
package me.obvolix.ui.intro.sign_in;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import me.obvolix.R;

public class SignInLayout$$ViewBinder<T extends me.obvolix.ui.intro.sign_in.SignInLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_in_email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.sign_in_email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.sign_in_password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.sign_in_password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.sign_in_content, "field 'content'");
    target.content = finder.castView(view, R.id.sign_in_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.sign_in_email_error, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.sign_in_email_error, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.sign_in_password_error, "field 'passwordError'");
    target.passwordError = finder.castView(view, R.id.sign_in_password_error, "field 'passwordError'");
    view = finder.findRequiredView(source, R.id.sign_in_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.sign_in_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.sign_in_send, "method 'signIn'");
    // DebouncingOnClickListener ignores further taps until the main thread has moved on from the
    // first, so a quick double tap starts one login request rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signIn();
      }
    });
    // Because the layout binds on each attach, these listeners replace the earlier ones each time
    // rather than stacking.
    view = finder.findRequiredView(source, R.id.sign_in_forgot, "method 'forgotPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.forgotPassword();
      }
    });
  }

  @Override public void unbind(T target) {
    target.emailView = null;
    target.passwordView = null;
    target.content = null;
    target.emailError = null;
    target.passwordError = null;
    target.progress = null;
  }
}
