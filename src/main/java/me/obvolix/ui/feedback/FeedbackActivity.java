/*
 * Screen shown for a rented bike that displays its name, distance and duration, collects a star
 * rating and text, and sends them through ApiService. The bike comes from the intent, and without
 * it the activity cancels and finishes at once. Sending is asynchronous: onSend only starts the
 * request, and the outcome arrives as an ApiServiceResult on the EventBus, where manageApiResult
 * sets the activity result and finishes. Registration happens in onCreate and is undone in
 * onDestroy.
 */
package me.obvolix.ui.feedback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.obvolix.R;
import me.obvolix.api.ApiService;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.data.Bike;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedbackActivity extends AppCompatActivity implements RatingBar.OnRatingBarChangeListener {
    public static final String EXTRA_BIKE = "extra.bike";
    public static final String ACCESS_TOKEN = "access.token";

    @Bind(R.id.tv_feedback_wellcome_message)
    TextView tvWelcomeMessage;
    @Bind(R.id.tv_distance_travelled)
    TextView tvDistanceTravelled;
    @Bind(R.id.tv_time_travelled)
    TextView tvTimeTravelled;
    @Bind(R.id.rb_rating)
    RatingBar rbRating;
    @Bind(R.id.et_write_feed_back)
    EditText tvFeedback;
    @Bind(R.id.btn_send_feedback)
    Button btnSendFeedback;

    private ApiService apiService;
    private Bike bike;
    private String accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        ButterKnife.bind(this);
        // Registered before the bike check, so the early finish below still relies on the
        // isRegistered guard in onDestroy to unregister.
        EventBus.getDefault().register(this);

        this.apiService = new ApiService();
        this.rbRating.setOnRatingBarChangeListener(this);
        this.bike = getIntent().getParcelableExtra(EXTRA_BIKE);
        this.accessToken = getIntent().getStringExtra(ACCESS_TOKEN);

        if (this.bike == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            populate();
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Send is enabled only for a rating in (0, 5]; clearing the stars back to 0 disables it
        // again.
        btnSendFeedback.setEnabled(rating > 0 && rating <= 5);
    }

    @OnClick(R.id.btn_send_feedback)
    public void onSend() {
        // Sends the bar's progress value, not the float rating, together with the rent id of the
        // bike taken from the intent.
        this.apiService.sendFeedback(accessToken, bike.getRentInfo().getId(), rbRating.getProgress(), tvFeedback.getText().toString());
    }

    public void populate() {
        tvWelcomeMessage.setText(getString(R.string.feedback_welcome_message, bike.getName()));
        tvDistanceTravelled.setText(String.valueOf((int) bike.getRentInfo().getDistance()));
        // The cast applies before the division, so this is whole-number division that drops the
        // remainder: a duration of 125000 shows as 2.
        tvTimeTravelled.setText(String.valueOf((int) bike.getRentInfo().getDuration()/60000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result) {
        int resCode = result.getResult();
        switch (resCode) {
            // feedback sent
            case ApiServiceResult.FEEDBACK_OK:
                setResult(RESULT_OK);
                finish();
                break;
            // feedback failed
            case ApiServiceResult.FEEDBACK_ERROR:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
