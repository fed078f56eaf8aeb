/*
 * Wires a SignUpLayout to the views in the tree given as source. Each field is looked up by its
 * resource id, cast to the field's declared type and assigned, and then a click listener is
 * attached to the send button. bind must run before the layout reads any of these fields, and
 * unbind clears them so the target no longer holds the views.
 */
package me.obvolix.ui.intro.sign_up;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obvolix.R;

public class SignUpLayout$$ViewBinder<T extends SignUpLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent, so every
    // view listed here must exist in the inflated layout. castView then converts the view to the
    // field's type.
    view = finder.findRequiredView(source, R.id.sign_up_content, "field 'content'");
    target.content = finder.castView(view, R.id.sign_up_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.sign_up_email, "field 'emailView'");
    target.emailView = finder.castView(view, R.id.sign_up_email, "field 'emailView'");
    view = finder.findRequiredView(source, R.id.sign_up_password, "field 'passwordView'");
    target.passwordView = finder.castView(view, R.id.sign_up_password, "field 'passwordView'");
    view = finder.findRequiredView(source, R.id.sign_up_re_password, "field 'rePasswordView'");
    target.rePasswordView = finder.castView(view, R.id.sign_up_re_password, "field 'rePasswordView'");
    view = finder.findRequiredView(source, R.id.sign_up_phone_number, "field 'phoneNumber'");
    target.phoneNumber = finder.castView(view, R.id.sign_up_phone_number, "field 'phoneNumber'");
    view = finder.findRequiredView(source, R.id.sign_up_terms_check, "field 'termsView'");
    target.termsView = finder.castView(view, R.id.sign_up_terms_check, "field 'termsView'");
    view = finder.findRequiredView(source, R.id.sign_up_email_error, "field 'emailError'");
    target.emailError = finder.castView(view, R.id.sign_up_email_error, "field 'emailError'");
    view = finder.findRequiredView(source, R.id.sign_up_password_error, "field 'passwordError'");
    target.passwordError = finder.castView(view, R.id.sign_up_password_error, "field 'passwordError'");
    view = finder.findRequiredView(source, R.id.sign_up_terms_error, "field 'termsError'");
    target.termsError = finder.castView(view, R.id.sign_up_terms_error, "field 'termsError'");
    view = finder.findRequiredView(source, R.id.sign_up_phone_number_error, "field 'phoneNumberError'");
    target.phoneNumberError = finder.castView(view, R.id.sign_up_phone_number_error, "field 'phoneNumberError'");
    view = finder.findRequiredView(source, R.id.sign_up_terms, "field 'termsOfServices'");
    target.termsOfServices = finder.castView(view, R.id.sign_up_terms, "field 'termsOfServices'");
    // The progress bar is found under the sign_in_progress id, not a sign_up one, so the sign-up
    // layout must contain a view with that id.
    view = finder.findRequiredView(source, R.id.sign_in_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.sign_in_progress, "field 'progress'");
    // The send button is looked up only to attach the listener and no field keeps it, so unbind
    // has nothing of its own to clear for it. The debouncing listener filters out repeated taps
    // that arrive before the previous click has been handled.
    view = finder.findRequiredView(source, R.id.sign_up_send, "method 'signUp'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.signUp();
      }
    });
  }

  /**
   * Nulls only the fields that bind assigned. The click listener set on the send button stays on
   * that view.
   */
  @Override public void unbind(T target) {
    target.content = null;
    target.emailView = null;
    target.passwordView = null;
    target.rePasswordView = null;
    target.phoneNumber = null;
    target.termsView = null;
    target.emailError = null;
    target.passwordError = null;
    target.termsError = null;
    target.phoneNumberError = null;
    target.termsOfServices = null;
    target.progress = null;
  }
}
