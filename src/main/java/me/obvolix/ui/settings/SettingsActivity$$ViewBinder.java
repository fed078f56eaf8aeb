/*
 * Binds the three view fields of a SettingsActivity to the views with matching ids in the given
 * source. For each field, bind looks the view up as required, then casts it to the field's type.
 * The quoted field name goes to the finder for its error messages.
 */
package me.obvolix.ui.settings;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import me.obvolix.R;
import me.obvolix.ui.settings.change_password.ChangePasswordLayout;
import me.obvolix.ui.settings.log_out.LogoutLayout;

public class SettingsActivity$$ViewBinder<T extends SettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.logout_section, "field 'logoutLayout'");
    target.logoutLayout = (LogoutLayout) finder.castView(view, R.id.logout_section, "field 'logoutLayout'");
    view = finder.findRequiredView(source, R.id.change_pwd_section, "field 'changePwdLayout'");
    target.changePwdLayout = (ChangePasswordLayout) finder.castView(view, R.id.change_pwd_section, "field 'changePwdLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  /**
   * Nulls every bound field, so the target no longer holds its toolbar or its two section views.
   */
  @Override public void unbind(T target) {
    target.logoutLayout = null;
    target.changePwdLayout = null;
    target.toolbar = null;
  }
}
