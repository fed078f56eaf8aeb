/*
 * Shows a dialog that asks for an email address and requests a password reset for it. Sending
 * checks the address locally, shows a progress overlay and calls ApiService. The outcome arrives
 * asynchronously as an ApiServiceResult event on the main thread. That event either confirms on
 * the owner activity's coordinator layout and dismisses, or shows an error line and hides the
 * progress.
 */
package me.obvolix.ui.intro.sign_in;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.obvolix.R;
import me.obvolix.api.ApiError;
import me.obvolix.api.ApiService;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForgotPasswordDialog extends Dialog implements View.OnClickListener {

    private ApiService apiService;

    @Bind(R.id.tv_forgot_password_email_error) TextView tvEmailError;
    @Bind(R.id.et_forgot_password_email) EditText etEmail;
    @Bind(R.id.btn_send) Button btnSend;
    @Bind(R.id.btn_cancel) Button btnCancel;
    @Bind(R.id.forgot_password_progress) FrameLayout flForgotPasswordProgress;

    public ForgotPasswordDialog(Context context) {
        super(context, R.style.LCTheme_Base_LcDialog);
        // The confirmation is shown on the intro screen, which outlives this dialog.
        setOwnerActivity((Activity) context);
        init(context);
    }

    private void init(Context context){
        setContentView(R.layout.dialog_forgot_password);

        // This registration pairs with the unregister in onDetachedFromWindow; between the two,
        // each ApiServiceResult posted to the default bus reaches manageApiResult.
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        apiService = new ApiService();

        btnCancel.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the previous error, so a message never stays beside text it no
                // longer describes.
                tvEmailError.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                forgotPassword();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void setEmail(String email){
        etEmail.setText(email);
    }

    /**
     * Null, and any string not matching Android's EMAIL_ADDRESS pattern, is rejected; for example
     * "name.example" without an @ fails here.
     */
    private boolean isValidEmail(@Nullable String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void forgotPassword(){
        // An invalid address never reaches the network. The progress overlay appears only once a
        // request is sent and stays until a result event hides it or dismisses the dialog.
        if(isValidEmail(etEmail.getText().toString())) {
            setProgressBarVisibility(true);
            apiService.forgotPassword(etEmail.getText().toString());
        } else {
            showError(R.string.sign_up_error_email_not_valid);
        }
    }

    private void showError(int stringId){
        tvEmailError.setText(stringId);
        tvEmailError.setVisibility(View.VISIBLE);
        setProgressBarVisibility(false);
    }

    private void showError(String message){
        tvEmailError.setText(message);
        tvEmailError.setVisibility(View.VISIBLE);
        setProgressBarVisibility(false);
    }

    private void setProgressBarVisibility(boolean visibility){
        if (visibility)
            flForgotPasswordProgress.setVisibility(View.VISIBLE);
        else
            flForgotPasswordProgress.setVisibility(View.GONE);
    }

    /**
     * Receives every ApiServiceResult on the bus, including ones not meant for this dialog. Codes
     * other than the three forgot-password ones fall through the switch with no effect. On success
     * the message is shown before dismiss().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result){
        int resCode = result.getResult();
        switch (resCode){
            case ApiServiceResult.FORGOT_PWD_OK:
                Utils.showMessageWithConfirm(getOwnerActivity().findViewById(R.id.intro_coordinator_layout),
                        getContext().getString(R.string.forgot_password_send_successfully));
                dismiss();
                break;
            case ApiServiceResult.FORGOT_PWD_ERROR:
                // For the error code, the result's value is cast to ApiError and its value string
                // is shown as-is in the error line.
                ApiError apiError = (ApiError) result.getValue();
                showError(apiError.getValue());
                break;
            case ApiServiceResult.FORGOT_PWD_FAILURE:
                showError(R.string.forgot_password_network_error);
                break;
        }
    }
}
