/*
 * Wires the lock screen's views into a LockActivity instance. bind looks up each view by its
 * layout id in the given source, casts it to the field's type and stores it on the target. unbind
 * sets the same twelve fields back to null. The lock_state view also gets the only click listener,
 * which calls the target's unlock().
 */
package me.obvolix.ui.lock;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obvolix.R;

public class LockActivity$$ViewBinder<T extends me.obvolix.ui.lock.LockActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing from the source. The quoted text names the
    // field and the method the view is needed for, so a missing lock_state view is reported
    // against both lockState and unlock.
    view = finder.findRequiredView(source, R.id.lock_state, "field 'lockState' and method 'unlock'");
    target.lockState = finder.castView(view, R.id.lock_state, "field 'lockState'");
    // DebouncingOnClickListener drops clicks that arrive before the current one has been
    // dispatched, so rapid taps on the lock view do not call unlock several times.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.unlock();
        }
      });
    view = finder.findRequiredView(source, R.id.lock_progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.lock_progress, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.tv_lock_time, "field 'tvLockTime'");
    target.tvLockTime = finder.castView(view, R.id.tv_lock_time, "field 'tvLockTime'");
    view = finder.findRequiredView(source, R.id.lock_name, "field 'tvLockName'");
    target.tvLockName = finder.castView(view, R.id.lock_name, "field 'tvLockName'");
    view = finder.findRequiredView(source, R.id.ll_alarm_switch, "field 'llAlarmSwitch'");
    target.llAlarmSwitch = finder.castView(view, R.id.ll_alarm_switch, "field 'llAlarmSwitch'");
    view = finder.findRequiredView(source, R.id.tb_alarm, "field 'tbAlarm'");
    target.tbAlarm = finder.castView(view, R.id.tb_alarm, "field 'tbAlarm'");
    view = finder.findRequiredView(source, R.id.tv_lock_alarm, "field 'tvLockAlarm'");
    target.tvLockAlarm = finder.castView(view, R.id.tv_lock_alarm, "field 'tvLockAlarm'");
    view = finder.findRequiredView(source, R.id.ll_home_station, "field 'llHomeStation'");
    target.llHomeStation = finder.castView(view, R.id.ll_home_station, "field 'llHomeStation'");
    view = finder.findRequiredView(source, R.id.ll_cargo_unlock, "field 'llCargoUnlock'");
    target.llCargoUnlock = finder.castView(view, R.id.ll_cargo_unlock, "field 'llCargoUnlock'");
    view = finder.findRequiredView(source, R.id.fl_tap_to_rent, "field 'flTapToUnlock'");
    target.flTapToUnlock = finder.castView(view, R.id.fl_tap_to_rent, "field 'flTapToUnlock'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.fb_help_call, "field 'btnHelpOption'");
    target.btnHelpOption = finder.castView(view, R.id.fb_help_call, "field 'btnHelpOption'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The click listener set in bind stays on the
    // lock_state view itself.
    target.lockState = null;
    target.progressBar = null;
    target.tvLockTime = null;
    target.tvLockName = null;
    target.llAlarmSwitch = null;
    target.tbAlarm = null;
    target.tvLockAlarm = null;
    target.llHomeStation = null;
    target.llCargoUnlock = null;
    target.flTapToUnlock = null;
    target.toolbar = null;
    target.btnHelpOption = null;
  }
}
