/*
 * Checks the first launch after a fresh install: the launcher lands on IntroActivity, whose pager
 * adapter holds three pages, with both the Sign up and Sign in labels on screen.
 */
package me.obvolix;

import android.support.v4.view.ViewPager;

import me.obvolix.ui.intro.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends OnPhone {

    @Test
    public void freshInstallOpensIntro() throws Exception {
        assertTrue(phone.launch() instanceof IntroActivity);
        assertEquals(3, ((ViewPager) phone.view(R.id.pager)).getAdapter().getCount());
        assertTrue(phone.shows("Sign up"));
        assertTrue(phone.shows("Sign in"));
    }
}
