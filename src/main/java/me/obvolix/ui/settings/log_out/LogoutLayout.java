/*
 * Settings view that shows which account is signed in and sends a logout request with that
 * account's token when its button is pressed. The owner must call setEmail before the view is
 * attached. onAttachedToWindow formats the stored email into the message, and onClick later passes
 * the stored token to ApiService.logout. Views are bound and the service is created only on
 * attach, so the bound fields stay null until then.
 */
package me.obvolix.ui.settings.log_out;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.obvolix.R;
import me.obvolix.api.ApiService;

public class LogoutLayout extends LinearLayout implements View.OnClickListener {

    @Bind(R.id.btn_logout) Button btnLogout;
    @Bind(R.id.tv_logout_message) TextView tvMessage;

    private String emailAddress;
    private String accessToken;

    private ApiService apiService;

    public LogoutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root adds the layout's children directly into this
        // LinearLayout, which is where ButterKnife.bind finds them on attach.
        LayoutInflater.from(context).inflate(R.layout.layout_logout, this);
    }

    public void setEmail(String emailAddress, String accessToken) {
        this.emailAddress = emailAddress;
        this.accessToken = accessToken;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        apiService = new ApiService();

        ButterKnife.bind(this);

        // If setEmail has not been called yet, emailAddress is null at this point, and the message
        // is formatted with that null.
        tvMessage.setText(getContext().getString(R.string.logout_description, emailAddress));

        btnLogout.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_logout:
                apiService.logout(accessToken);
                break;
            default:
                break;
        }
    }
}
