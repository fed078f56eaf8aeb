/*
 * Provides the sign-in form as a self-inflating FrameLayout with email and password fields, their
 * error labels, a content group and a progress spinner. Sending, from the send view or the
 * keyboard's Go action on the password field, swaps the content for the spinner. It then passes
 * the raw email and password to ApiService.login. The public showContent and showError methods let
 * a caller restore the form and report the outcome.
 */
package me.obvolix.ui.intro.sign_in;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;

import me.obvolix.R;
import me.obvolix.api.ApiError;
import me.obvolix.api.ApiService;
import me.obvolix.utils.Utils;

public class SignInLayout extends FrameLayout{

    private Context context;
    private ApiService apiService;
    @Bind(R.id.sign_in_email) EditText emailView;
    @Bind(R.id.sign_in_password) EditText passwordView;
    @Bind(R.id.sign_in_content) ViewGroup content;
    @Bind(R.id.sign_in_email_error) TextView emailError;
    @Bind(R.id.sign_in_password_error) TextView passwordError;
    @Bind(R.id.sign_in_progress) ProgressBarCircularIndeterminate progress;

    InputMethodManager inputMethodManager;

    public SignInLayout(Context context) {
        super(context);
        init(context);
    }

    public SignInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignInLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        apiService = new ApiService();
        // Inflating into this FrameLayout places the layout's views under it, so the @Bind fields
        // can only be resolved afterwards, in onAttachedToWindow.
        LayoutInflater.from(context).inflate(R.layout.layout_sign_in, this);
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding here rather than in init means the fields and the Go listener are null until the
        // view is first attached; the editor listener is set again on each attach.
        ButterKnife.bind(this);

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false leaves every other action to the
                // keyboard's default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    signIn();
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void showContent() {
        content.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        // INVISIBLE rather than GONE keeps the form's space reserved, so the layout size does not
        // change while the spinner shows.
        content.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void showError() {
        showError(R.string.sign_in_error_general);

        passwordView.setActivated(true);
        passwordError.setVisibility(View.VISIBLE);
    }

    private void showError(@StringRes int resId) {
        // findViewById searches this layout's own descendants, so the coordinator used as the
        // message target must exist inside layout_sign_in.
        Utils.showMessageWithConfirm(findViewById(R.id.sign_in_coordinator_layout),
                context.getString(resId));
    }

    public void showError(ApiError error) {
        // Field markers are cleared first. Codes 206, 207 and 208 each show only their own message
        // and leave both fields unmarked. Any other code, say 500, goes to showError(), which
        // shows the general message and also marks the password field and shows its error label.
        hideError();
        switch (error.getCode()){
            case 206:
                showError(R.string.sign_in_error_user_blocked);
                break;
            case 207:
                showError(R.string.sign_in_error_user_not_approved);
                break;
            case 208:
                showError(R.string.sign_in_error_password_incorrect);
                break;
            default:
                showError();
                break;
        }
    }

    private void hideError(){
        emailView.setActivated(false);
        emailError.setVisibility(View.GONE);

        passwordView.setActivated(false);
        passwordError.setVisibility(View.GONE);
    }

    public String getEmail() {
        return emailView.getText().toString();
    }

    public String getPassword() {
        return passwordView.getText().toString();
    }

    @OnClick(R.id.sign_in_send)
    void signIn() {
        showProgress();
        apiService.login(emailView.getText().toString(), passwordView.getText().toString());
    }

    @OnClick(R.id.sign_in_forgot)
    void forgotPassword() {
        ForgotPasswordDialog dialog = new ForgotPasswordDialog(context);
        dialog.show();
        String email = getEmail();
        // Prefills the dialog with whatever is typed in the email field, possibly an empty string.
        if (email != null) {
            dialog.setEmail(getEmail());
        }
    }
}
