/*
 * Binds LogoutLayout's two view fields from a view hierarchy and clears them again.
 * ButterKnife.bind on a LogoutLayout finds and runs bind, and unbind reverses it.
 */
package me.obvolix.ui.settings.log_out;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class LogoutLayout$$ViewBinder<T extends LogoutLayout> implements ButterKnife.ViewBinder<T> {
    /**
     * Both lookups are required, so a missing id throws, and the quoted field name appears in the
     * error message.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btn_logout, "field 'btnLogout'");
        target.btnLogout = finder.castView(view, R.id.btn_logout, "field 'btnLogout'");
        view = finder.findRequiredView(source, R.id.tv_logout_message, "field 'tvMessage'");
        target.tvMessage = finder.castView(view, R.id.tv_logout_message, "field 'tvMessage'");
    }

    @Override public void unbind(T target) {
        target.btnLogout = null;
        target.tvMessage = null;
    }
}
