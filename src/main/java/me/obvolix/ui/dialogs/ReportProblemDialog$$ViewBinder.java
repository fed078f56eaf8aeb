/*
 * Butter Knife view binder for ReportProblemDialog: bind looks up five required views in the
 * dialog's layout and stores each, cast to its field type, in the dialog's package-visible fields,
 * and unbind clears the same five fields to null. The dialog's constructor runs this through
 * ButterKnife.bind after setContentView, so the inflated layout must already contain every id.
 */
package me.obvolix.ui.dialogs;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import me.obvolix.R;

// Generated code from Butter Knife. Do not modify!
public class ReportProblemDialog$$ViewBinder<T extends me.obvolix.ui.dialogs.ReportProblemDialog> implements ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a missing id fails at bind time with the quoted
   * field name in the message instead of leaving a null field.
   */
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_report_problem_message_error, "field 'tvReportProblemError'");
    target.tvReportProblemError = finder.castView(view, R.id.tv_report_problem_message_error, "field 'tvReportProblemError'");
    view = finder.findRequiredView(source, R.id.et_report_problem_message, "field 'etReportProblem'");
    target.etReportProblem = finder.castView(view, R.id.et_report_problem_message, "field 'etReportProblem'");
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend'");
    target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    view = finder.findRequiredView(source, R.id.report_message_progress, "field 'pbReportProgress'");
    target.pbReportProgress = finder.castView(view, R.id.report_message_progress, "field 'pbReportProgress'");
  }

  @Override public void unbind(T target) {
    target.tvReportProblemError = null;
    target.etReportProblem = null;
    target.btnSend = null;
    target.btnCancel = null;
    target.pbReportProgress = null;
  }
}
