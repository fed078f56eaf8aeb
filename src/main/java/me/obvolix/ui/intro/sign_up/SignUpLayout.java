/*
 * Shows a sign-up form with email, password and its repeat, phone number and a terms checkbox.
 * Pressing send validates the form, then either marks the invalid fields or hides the form behind
 * a progress indicator and submits the data through ApiService. signUp calls checkData, which
 * tests every field, merges the failures into one code and throws it as an ActivationException;
 * signUp catches it and hands it to showError. Views are inflated at construction, but the
 * annotated fields are bound only in onAttachedToWindow, so they stay null until the view is
 * attached.
 */
package me.obvolix.ui.intro.sign_up;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import me.obvolix.R;
import me.obvolix.api.ApiService;
import me.obvolix.exception.ActivationException;

public class SignUpLayout extends FrameLayout {
  @Bind(R.id.sign_up_content) ViewGroup content;
  @Bind(R.id.sign_up_email) EditText emailView;
  @Bind(R.id.sign_up_password) EditText passwordView;
  @Bind(R.id.sign_up_re_password) EditText rePasswordView;
  @Bind(R.id.sign_up_phone_number) EditText phoneNumber;
  @Bind(R.id.sign_up_terms_check) CheckBox termsView;

  @Bind(R.id.sign_up_email_error) TextView emailError;
  @Bind(R.id.sign_up_password_error) TextView passwordError;
  @Bind(R.id.sign_up_terms_error) TextView termsError;
  @Bind(R.id.sign_up_phone_number_error) TextView phoneNumberError;

  @Bind(R.id.sign_up_terms) TextView termsOfServices;

  @Bind(R.id.sign_in_progress) ProgressBarCircularIndeterminate progress;

  private ApiService apiService;
  private PhoneNumberFormattingTextWatcher phoneNumberWatcher;

  public SignUpLayout(Context context) {
    super(context);
    init(context);
  }

  public SignUpLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SignUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Every constructor ends here, so whichever way the view is built, the layout is inflated into
   * this view and a fresh ApiService is created.
   */
  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.layout_sign_up, this);
    apiService = new ApiService();
  }

  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Binding runs on each attach, after the children exist. Anything that reads the fields before
    // this, such as an early showContent call, would meet null.
    ButterKnife.bind(this);
    termsOfServices.setMovementMethod(LinkMovementMethod.getInstance());
    phoneNumber.setHint(getContext().getString(R.string.sign_up_phone_number_hint, "+390123456789"));
    // A new watcher is made on each attach and kept in a field so onDetachedFromWindow can remove
    // that same instance. Without this, repeated attach and detach cycles would stack formatters
    // on the field.
    phoneNumberWatcher = new PhoneNumberFormattingTextWatcher();
    phoneNumber.addTextChangedListener(phoneNumberWatcher);
  }

  @Override protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    phoneNumber.removeTextChangedListener(phoneNumberWatcher);
  }

  @OnClick(R.id.sign_up_send)
  void signUp() {
    try {
      checkData();
    } catch (ActivationException e) {
      showError(e);
    }
  }

  /**
   * Public so outside code can bring back the form that showProgress hides. It relies on the
   * fields already being bound.
   */
  public void showContent() {
    content.setVisibility(View.VISIBLE);
    progress.setVisibility(View.GONE);
  }

  private void showProgress() {
    // INVISIBLE rather than GONE keeps the form's space in the layout while the spinner is shown.
    content.setVisibility(View.INVISIBLE);
    progress.setVisibility(View.VISIBLE);
  }

  // Error flags: 1 email, 2 password, 4 terms, 8 phone number
  private void showError(@NonNull ActivationException e) {
    // Each of the four blocks both sets and clears its indicator. A field fixed since the last
    // attempt therefore loses its activated state and its error text.
    if (e.hasError(ActivationException.TYPE_INVALID_EMAIL)) {
      emailView.setActivated(true);
      emailError.setVisibility(View.VISIBLE);
    } else {
      emailView.setActivated(false);
      emailError.setVisibility(View.GONE);
    }

    if (e.hasError(ActivationException.TYPE_INVALID_PASSWORD)) {
      passwordView.setActivated(true);
      rePasswordView.setActivated(true);
      passwordError.setVisibility(View.VISIBLE);
    } else {
      passwordView.setActivated(false);
      rePasswordView.setActivated(false);
      passwordError.setVisibility(View.GONE);
    }

    if (e.hasError(ActivationException.TYPE_INVALID_PHONE_NUMBER)) {
      phoneNumber.setActivated(true);
      phoneNumberError.setVisibility(View.VISIBLE);
    } else {
      phoneNumber.setActivated(false);
      phoneNumberError.setVisibility(View.GONE);
    }

    if (e.hasError(ActivationException.TYPE_TERMS)) {
      termsView.setActivated(true);
      termsError.setVisibility(View.VISIBLE);
    } else {
      termsView.setActivated(false);
      termsError.setVisibility(View.GONE);
    }
  }

  private boolean isValidEmail(@Nullable String email) {
    return email != null && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
  }

  private boolean isValidPassword(@Nullable CharSequence pass, @Nullable CharSequence passRepeat) {
    // Both values arrive as Strings, so equals compares contents. For example, "abc"/"abc" passes,
    // "abc"/"abd" fails, and "" with "" fails on the length test.
    return pass != null && pass.equals(passRepeat) && pass.length() > 0;
  }

  private boolean isValidPhoneNumber(@Nullable String number) {
    // The text checked is the field's content after the formatting watcher has changed it.
    return number != null && Patterns.PHONE.matcher(number).matches();
  }

  private void checkData() throws ActivationException {
    // Every check runs, so one press reports all invalid fields together. For example, a bad email
    // with an unchecked box yields TYPE_INVALID_EMAIL | TYPE_TERMS.
    int errorCode = 0;
    if (!isValidEmail(emailView.getText().toString())) errorCode |= ActivationException.TYPE_INVALID_EMAIL;
    if (!isValidPassword(passwordView.getText().toString(), rePasswordView.getText().toString())) errorCode |= ActivationException.TYPE_INVALID_PASSWORD;
    if (!termsView.isChecked()) errorCode |= ActivationException.TYPE_TERMS;
    if (!isValidPhoneNumber(phoneNumber.getText().toString())) errorCode |= ActivationException.TYPE_INVALID_PHONE_NUMBER;
    // Only a code of zero, meaning no check failed, reaches register. showProgress runs first, so
    // the form is hidden before the call is made.
    if (errorCode == 0) {
      showProgress();
      apiService.register(emailView.getText().toString(), passwordView.getText().toString(), phoneNumber.getText().toString());
    } else {
      throw new ActivationException(errorCode, "Registration error");
    }
  }

}
