/*
 * Runs the intro screen: a pager with an indicator, plus sign-in and sign-up panels that the two
 * buttons open, switch between and close. At most one panel is visible at a time. The header
 * colour animates to solid when a panel opens and back to transparent when the open panel closes,
 * and isCredentialPanelOpen tracks which state it is in. API results arrive as EventBus events
 * while the screen is resumed. A successful sign-in stores the account and finishes with
 * RESULT_OK; a successful sign-up switches to the sign-in panel and asks the user to wait for
 * confirmation.
 */
package me.obvolix.ui.intro;

import android.animation.AnimatorInflater;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.obvolix.R;
import me.obvolix.api.ApiError;
import me.obvolix.api.ApiServiceResult;
import me.obvolix.manager.AccountManager;
import me.obvolix.model.Account;
import me.obvolix.ui.intro.sign_in.SignInLayout;
import me.obvolix.ui.intro.sign_up.SignUpLayout;
import me.obvolix.utils.Utils;
import me.obvolix.widgets.FlipImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IntroActivity extends AppCompatActivity {

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.pager)
    ViewPager pager;
    @Bind(R.id.pager_indicator)
    PageIndicator indicator;
    @Bind(R.id.sign_up)
    SignUpLayout signUp;
    @Bind(R.id.sign_in)
    SignInLayout signIn;
    @Bind(R.id.sign_up_button)
    Button signUpButton;
    @Bind(R.id.sign_in_button)
    Button signInButton;
    @Bind(R.id.fl_header_section)
    FrameLayout flHeaderSection;
    @Bind(R.id.arrow)
    FlipImageView arrowView;

    /**
     * Loaded once in onCreate and aimed at the header. ArgbEvaluator makes them blend the values
     * as ARGB colours instead of interpolating the raw ints.
     */
    private ObjectAnimator toSolidAnim;
    private ObjectAnimator toTransparentAnim;
    /**
     * True while a sign-in or sign-up panel is showing, so toggleCredentialsPanel starts an
     * animation only on a real change.
     */
    private boolean isCredentialPanelOpen;
    /**
     * Built from the activation preferences; done() stores the signed-in account through it.
     */
    private AccountManager accountManager;
    private Account account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ButterKnife.bind(this);

        setToolbar();
        setPager();

        toSolidAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.to_solid);
        toSolidAnim.setTarget(flHeaderSection);
        toSolidAnim.setEvaluator(new ArgbEvaluator());

        toTransparentAnim = (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.to_transparent);
        toTransparentAnim.setTarget(flHeaderSection);
        toTransparentAnim.setEvaluator(new ArgbEvaluator());

        isCredentialPanelOpen = false;

        accountManager = new AccountManager(Utils.getActivationPreferencesManager(this));
    }

    @Override
    protected void onPause() {
        // Registration pairs with onResume, so results posted while the screen is paused are not
        // delivered here.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        EventBus.getDefault().register(this);
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @OnClick(R.id.sign_up_button)
    public void signUp() {
        // Tapping the button of the open panel closes that panel and fades the header. Otherwise
        // this panel is shown and the other one hidden. For example, with sign-in open, tapping
        // sign-up swaps the panels, and toggleCredentialsPanel(true) changes nothing, so the
        // header stays solid.
        if (signUp.getVisibility() == View.VISIBLE) {
            signUpButton.setActivated(false);
            signUp.setVisibility(View.GONE);

            // The arrow flips back and moves to the front of its parent's drawing order.
            arrowView.flip(true);
            arrowView.bringToFront();

            toggleCredentialsPanel(false);
        } else {
            signUpButton.setActivated(true);
            signInButton.setActivated(false);
            signUp.setVisibility(View.VISIBLE);
            signIn.setVisibility(View.GONE);

            arrowView.flip(false);

            toggleCredentialsPanel(true);
        }
    }

    @OnClick(R.id.sign_in_button)
    public void signIn() {
        if (signIn.getVisibility() == View.VISIBLE) {
            signInButton.setActivated(false);
            signIn.setVisibility(View.GONE);

            arrowView.flip(true);
            arrowView.bringToFront();

            toggleCredentialsPanel(false);
        } else {
            signUpButton.setActivated(false);
            signInButton.setActivated(true);
            signUp.setVisibility(View.GONE);
            signIn.setVisibility(View.VISIBLE);

            arrowView.flip(false);
            arrowView.bringToFront();

            toggleCredentialsPanel(true);
        }
    }

    public void toggleCredentialsPanel(boolean open) {
        // A call with the current state does nothing, so switching straight between panels does
        // not replay the animation.
        if (isCredentialPanelOpen != open) {
            isCredentialPanelOpen = open;

            if (open) {
                toSolidAnim.start();
            } else {
                toTransparentAnim.start();
            }
        }
    }

    private void setToolbar() {
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_logo_toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Elevation is applied to the support action bar, which is this toolbar only after
        // setSupportActionBar above.
        float elevation = getResources().getDimension(R.dimen.toolbar_elevation);
        getSupportActionBar().setElevation(elevation);
    }

    /**
     * The indicator's top margin depends on where the subtitle sits on the first page, which is
     * only known after layout. It is therefore computed in a pre-draw listener. For example, a
     * subtitle bottom of 300px plus a 24px margin dimension gives a topMargin of 324.
     */
    private void setPager() {
        pager.setAdapter(new IntroAdapter(this));
        indicator.setup(pager);
        indicator.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Relies on the pager's first page being its child 0 by the time the indicator
                // first draws.
                View subtitle = ButterKnife.findById(pager.getChildAt(0), R.id.subtitle);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
                layoutParams.topMargin = (int) (subtitle.getBottom() + getResources().getDimension(R.dimen.sign_up_margin_vertical));

                subtitle.requestLayout();
                // Removing the listener here makes the margin run once, not on every frame.
                indicator.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Hides both panels, saves the account built from the sign-in result, and reports RESULT_OK to
     * the caller before finishing.
     */
    private void done() {
        signUp.setVisibility(View.GONE);
        signIn.setVisibility(View.GONE);

        accountManager.setAccount(account);

        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void manageApiResult(ApiServiceResult result) {
        int resCode = result.getResult();

        // 1/2: sign-in success/error, 22: sign-up success, 23/24: sign-up errors
        switch (resCode) {
            // The token comes from the event value, and email and password are read back from the
            // sign-in panel, so the panel must still hold what the user typed.
            case ApiServiceResult.LOGIN_OK:
                signIn.showContent();
                account = new Account(signIn.getEmail(), signIn.getPassword());
                account.setToken((String) result.getValue());
                done();

                break;
            case ApiServiceResult.LOGIN_ERROR:
                signIn.showContent();
                // A null error value falls back to the generic error message.
                ApiError error = (ApiError) result.getValue();

                if (error != null) {
                    signIn.showError(error);
                } else {
                    signIn.showError();
                }
                break;
            case ApiServiceResult.REGISTER_OK:
                signUp.showContent();

                // Since the sign-up panel is visible here, signIn() takes its else branch: it
                // hides sign-up and shows sign-in, and the header stays solid.
                signIn();
                Utils.showMessageWithConfirm(findViewById(R.id.intro_coordinator_layout), getResources().getString(R.string.sign_up_wait_for_confirmation));

                break;
            case ApiServiceResult.REGISTER_ERROR:
                signUp.showContent();
                Utils.showMessageWithConfirm(findViewById(R.id.intro_coordinator_layout), getResources().getString(R.string.sign_up_error));

                break;
            // A failure is reported like an error, and any result code not listed here is ignored.
            case ApiServiceResult.REGISTER_FAILURE:
                signUp.showContent();
                Utils.showMessageWithConfirm(findViewById(R.id.intro_coordinator_layout), getResources().getString(R.string.sign_up_error));
                break;
        }
    }
}
