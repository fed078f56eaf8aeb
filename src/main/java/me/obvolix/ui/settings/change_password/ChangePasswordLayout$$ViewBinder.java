/*
 * Binds the seven child views of a ChangePasswordLayout (three password inputs, the change button
 * and three error labels) to its fields, and clears them on unbind. For each field, bind finds the
 * view with that id in source as a required view and then casts it to the field's type. The quoted
 * field name is passed along for the finder's error messages.
 */
package me.obvolix.ui.settings.change_password;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obvolix.R;

public class ChangePasswordLayout$$ViewBinder<T extends ChangePasswordLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every id must already be present in the source. ChangePasswordLayout binds from
    // onAttachedToWindow, after its constructor has inflated layout_change_password.
    view = finder.findRequiredView(source, R.id.et_old_password, "field 'etOldPassword'");
    target.etOldPassword = (EditText) finder.castView(view, R.id.et_old_password, "field 'etOldPassword'");
    view = finder.findRequiredView(source, R.id.et_new_password, "field 'etNewPassword'");
    target.etNewPassword = (EditText) finder.castView(view, R.id.et_new_password, "field 'etNewPassword'");
    view = finder.findRequiredView(source, R.id.et_retype_password, "field 'etRetypePassword'");
    target.etRetypePassword = (EditText) finder.castView(view, R.id.et_retype_password, "field 'etRetypePassword'");
    view = finder.findRequiredView(source, R.id.btn_change_password, "field 'btnChange'");
    target.btnChange = (Button) finder.castView(view, R.id.btn_change_password, "field 'btnChange'");
    view = finder.findRequiredView(source, R.id.tv_old_password_error, "field 'tvOldPasswordError'");
    target.tvOldPasswordError = (TextView) finder.castView(view, R.id.tv_old_password_error, "field 'tvOldPasswordError'");
    view = finder.findRequiredView(source, R.id.tv_new_password_error, "field 'tvNewPasswordError'");
    target.tvNewPasswordError = (TextView) finder.castView(view, R.id.tv_new_password_error, "field 'tvNewPasswordError'");
    view = finder.findRequiredView(source, R.id.tv_retype_password_error, "field 'tvRetypePasswordError'");
    target.tvRetypePasswordError = (TextView) finder.castView(view, R.id.tv_retype_password_error, "field 'tvRetypePasswordError'");
  }

  /**
   * After this runs, the target's text watchers and click handler read null fields, so no further
   * input may reach them.
   */
  @Override public void unbind(T target) {
    target.etOldPassword = null;
    target.etNewPassword = null;
    target.etRetypePassword = null;
    target.btnChange = null;
    target.tvOldPasswordError = null;
    target.tvNewPasswordError = null;
    target.tvRetypePasswordError = null;
  }
}
