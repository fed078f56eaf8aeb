/*
 * Attaches IntroActivity's toolbar, pager, page indicator, header, two buttons, two credential
 * panels and arrow to its fields. It also routes clicks on the buttons to its signIn and signUp
 * methods. This runs when IntroActivity calls ButterKnife.bind after setContentView, so the layout
 * must already hold every id. unbind clears the fields but leaves the click listeners on the
 * views.
 */
package me.obvolix.ui.intro;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import me.obvolix.R;
import me.obvolix.ui.intro.sign_in.SignInLayout;
import me.obvolix.ui.intro.sign_up.SignUpLayout;
import me.obvolix.widgets.FlipImageView;

public class IntroActivity$$ViewBinder<T extends IntroActivity> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.toolbar, "field \'toolbar\'");
    target.toolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field \'toolbar\'");
    view = (View) finder.findRequiredView(source, R.id.pager, "field \'pager\'");
    target.pager = (ViewPager) finder.castView(view, R.id.pager, "field \'pager\'");
    view = (View) finder.findRequiredView(source, R.id.pager_indicator, "field \'indicator\'");
    // PageIndicator has no import here, so it resolves within this package.
    target.indicator = (PageIndicator) finder.castView(view, R.id.pager_indicator, "field \'indicator\'");
    view = (View) finder.findRequiredView(source, R.id.fl_header_section, "field \'flHeaderSection\'");
    target.flHeaderSection = (FrameLayout) finder.castView(view, R.id.fl_header_section, "field \'flHeaderSection\'");
    // The error text names both the field and the click method, because this one view serves both.
    view = (View) finder.findRequiredView(source, R.id.sign_in_button, "field \'signInButton\' and method \'signIn\'");
    target.signInButton = (Button) finder.castView(view, R.id.sign_in_button, "field \'signInButton\'");
    // DebouncingOnClickListener drops any further click until the current one has been handled and
    // posted through. A rapid double tap therefore calls signIn once, instead of opening the panel
    // and closing it again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.signIn();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.sign_up_button, "field \'signUpButton\' and method \'signUp\'");
    target.signUpButton = (Button) finder.castView(view, R.id.sign_up_button, "field \'signUpButton\'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.signUp();
      }
    });
    // These are the panel layouts, separate from the buttons bound above and from the click
    // methods that share their names.
    view = (View) finder.findRequiredView(source, R.id.sign_in, "field \'signIn\'");
    target.signIn = (SignInLayout) finder.castView(view, R.id.sign_in, "field \'signIn\'");
    view = (View) finder.findRequiredView(source, R.id.sign_up, "field \'signUp\'");
    target.signUp = (SignUpLayout) finder.castView(view, R.id.sign_up, "field \'signUp\'");
    view = (View) finder.findRequiredView(source, R.id.arrow, "field \'arrowView\'");
    target.arrowView = (FlipImageView) finder.castView(view, R.id.arrow, "field \'arrowView\'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.pager = null;
    target.indicator = null;
    target.flHeaderSection = null;
    target.signInButton = null;
    target.signUpButton = null;
    target.signIn = null;
    target.signUp = null;
    target.arrowView = null;
  }
}
