/*
 * Dialog where the user types a problem report about a lock and sends it through ApiService. The
 * constructor inflates the layout, binds the views, attaches a watcher that hides the error label
 * on any text change, prefills the text and routes both buttons to onClick. Send passes the access
 * token, lockId and the current text to reportProblem and closes the dialog. The public error,
 * progress and success methods let callers update the error label, toast and spinner from outside.
 */
package me.obvolix.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import me.obvolix.R;
import me.obvolix.api.ApiService;
import me.obvolix.services.UserReportingService;

public class ReportProblemDialog extends Dialog implements View.OnClickListener {
    @Bind(R.id.tv_report_problem_message_error)
    TextView tvReportProblemError;
    @Bind(R.id.et_report_problem_message)
    EditText etReportProblem;
    @Bind(R.id.btn_send)
    Button btnSend;
    @Bind(R.id.btn_cancel)
    Button btnCancel;
    @Bind(R.id.report_message_progress)
    ProgressBar pbReportProgress;

    /**
     * Identifies the lock the report is about and is sent along with the text.
     */
    private long lockId;
    private long bikeId;
    private ApiService apiService;
    private final UserReportingService userReportingService;
    private String accessToken;

    public ReportProblemDialog(Context context, String problemDescription, ApiService apiService, String accessToken, long lockId) {
        super(context);
        this.apiService = apiService;
        this.accessToken = accessToken;
        this.lockId = lockId;
        setContentView(R.layout.dialog_report_problem);
        // Must follow setContentView, because binding looks views up in the inflated layout and
        // the watcher and listeners below use the bound fields.
        ButterKnife.bind(this);
        this.etReportProblem.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                ReportProblemDialog.this.tvReportProblemError.setVisibility(View.GONE);
            }
        });
        // This runs after the watcher is attached, so prefilling with problemDescription also hides
        // the error label.
        this.etReportProblem.setText(problemDescription);
        this.userReportingService = new UserReportingService();
        btnSend.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.forgot_password_network_error, Toast.LENGTH_SHORT).show();
        // Each of the three error methods also hides the progress bar, so the spinner stops when
        // an error is shown.
        setProgressBarVisibility(false);
    }

    public void showInputError() {
        tvReportProblemError.setText(R.string.report_problem_empty_report);
        tvReportProblemError.setVisibility(View.VISIBLE);
        setProgressBarVisibility(false);
    }

    public void showError(String error) {
        tvReportProblemError.setText(error);
        tvReportProblemError.setVisibility(View.VISIBLE);
        setProgressBarVisibility(false);
    }

    public void setProgressBarVisibility(boolean visibility) {
        if (visibility) {
            pbReportProgress.setVisibility(View.VISIBLE);
        } else {
            pbReportProgress.setVisibility(View.GONE);
        }
    }

    public void setBikeId(long bikeId) {
        this.bikeId = bikeId;
    }

    public void successfullyReported() {
        Toast.makeText(getContext(), R.string.report_problem_successfully, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // The request is started and the dialog dismissed at once, without waiting for a
                // result.
                this.apiService.reportProblem(accessToken, this.lockId, this.etReportProblem.getText().toString());
                this.dismiss();
                break;
            case R.id.btn_cancel:
                // cancel() rather than dismiss(), so a cancel listener set on the dialog by its
                // caller also runs.
                this.cancel();
                break;
        }
    }
}
