/*
 * Wires ForgotPasswordDialog's five view fields to views in its content layout. bind looks up each
 * id, fails with the quoted field name if a required view is absent, and casts the view to the
 * field's type. unbind clears the same five fields so the dialog no longer holds those views.
 */
package me.obvolix.ui.intro.sign_in;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class ForgotPasswordDialog$$ViewBinder<T extends me.obvolix.ui.intro.sign_in.ForgotPasswordDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup must succeed, so bind has to run after the dialog's content view is set; init
    // calls setContentView before ButterKnife.bind for that reason.
    view = finder.findRequiredView(source, R.id.tv_forgot_password_email_error, "field 'tvEmailError'");
    target.tvEmailError = finder.castView(view, R.id.tv_forgot_password_email_error, "field 'tvEmailError'");
    view = finder.findRequiredView(source, R.id.et_forgot_password_email, "field 'etEmail'");
    target.etEmail = finder.castView(view, R.id.et_forgot_password_email, "field 'etEmail'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.forgot_password_progress, "field 'flForgotPasswordProgress'");
    target.flForgotPasswordProgress = finder.castView(view, R.id.forgot_password_progress, "field 'flForgotPasswordProgress'");
  }

  @Override public void unbind(T target) {
    target.tvEmailError = null;
    target.etEmail = null;
    target.btnSend = null;
    target.btnCancel = null;
    target.flForgotPasswordProgress = null;
  }
}
