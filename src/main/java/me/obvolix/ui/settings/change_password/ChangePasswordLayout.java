/*
 * A compound view that collects the old password and a new password typed twice, then asks
 * ApiService to change the password. The constructor inflates the layout. onAttachedToWindow binds
 * the children, creates the ApiService and installs the click listener and text watchers, so the
 * view reacts to nothing until it is attached. The host must call setAccessToken before a click,
 * since the token goes into the request.
 */
package me.obvolix.ui.settings.change_password;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.obvolix.R;
import me.obvolix.api.ApiService;

public class ChangePasswordLayout extends RelativeLayout implements View.OnClickListener{

    @Bind(R.id.et_old_password)
    EditText etOldPassword;

    @Bind(R.id.et_new_password)
    EditText etNewPassword;

    @Bind(R.id.et_retype_password)
    EditText etRetypePassword;

    @Bind(R.id.btn_change_password)
    Button btnChange;

    @Bind(R.id.tv_old_password_error)
    TextView tvOldPasswordError;

    @Bind(R.id.tv_new_password_error)
    TextView tvNewPasswordError;

    @Bind(R.id.tv_retype_password_error)
    TextView tvRetypePasswordError;

    /**
     * Created in onAttachedToWindow. Each new attach replaces it with a fresh instance.
     */
    ApiService apiService;

    private String accessToken;

    /**
     * Only the XML constructor exists, so this view comes from a layout file. The inflated
     * children are added directly under this RelativeLayout.
     */
    public ChangePasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_change_password, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ButterKnife.bind(this);

        this.apiService = new ApiService();

        this.btnChange.setOnClickListener(this);

        // Only afterTextChanged does work in each watcher. Any edit hides that field's error
        // label, so a message shown by onClick disappears once the user types.
        this.etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvOldPasswordError.setVisibility(View.GONE);
            }
        });

        this.etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvNewPasswordError.setVisibility(View.GONE);
            }
        });

        this.etRetypePassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                tvRetypePasswordError.setVisibility(View.GONE);
            }
        });


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        // Only the change button is given this listener, so no other id reaches the switch.
        switch (v.getId()) {
            case R.id.btn_change_password:

                // All three fields are checked before deciding, so every empty field shows its
                // message in one click. isEmpty does not trim, so a field holding only spaces
                // counts as filled.
                boolean hasEmptyField = false;
                if(this.etOldPassword.getText().toString().isEmpty()){
                    this.tvOldPasswordError.setText(getResources().getString(R.string.change_password_no_old_password));
                    this.tvOldPasswordError.setVisibility(View.VISIBLE);
                    hasEmptyField = true;
                }
                else{
                    this.tvOldPasswordError.setVisibility(View.GONE);
                }

                if(this.etNewPassword.getText().toString().isEmpty()){
                    this.tvNewPasswordError.setText(getResources().getString(R.string.change_password_no_new_password));
                    this.tvNewPasswordError.setVisibility(View.VISIBLE);
                    hasEmptyField = true;
                }
                else{
                    this.tvNewPasswordError.setVisibility(View.GONE);
                }

                if(this.etRetypePassword.getText().toString().isEmpty()){
                    this.tvRetypePasswordError.setText(getResources().getString(R.string.change_password_no_retype_password));
                    this.tvRetypePasswordError.setVisibility(View.VISIBLE);
                    hasEmptyField = true;
                }
                else{
                    this.tvRetypePasswordError.setVisibility(View.GONE);
                }

                // Example: old "a", new "b", retype "c". No field is empty, but "b" and "c"
                // differ, so the retype label shows the mismatch and nothing is sent. With retype
                // "b", the request goes out. The comparison is exact and case-sensitive.
                if(!hasEmptyField) {
                    if (this.etNewPassword.getText().toString().contentEquals(this.etRetypePassword.getText().toString())) {
                        this.tvRetypePasswordError.setVisibility(View.GONE);
                        // This view handles no reply. SettingsActivity handles the CHANGE_PWD
                        // result codes.
                        this.apiService.changePassword(
                                this.accessToken,
                                this.etOldPassword.getText().toString(),
                                this.etNewPassword.getText().toString());
                    }
                    else{
                        // New password and retyped password do not match...
                        this.tvRetypePasswordError.setText(getResources().getString(R.string.change_password_do_not_match));
                        this.tvRetypePasswordError.setVisibility(View.VISIBLE);
                    }
                }

                break;
        }

    }

    /**
     * SettingsActivity.onCreate calls this with the intent's token, which may be null. The stored
     * value is read only when a request is sent.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
