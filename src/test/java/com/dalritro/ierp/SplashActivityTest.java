/*
 * Launches SplashActivity under Robolectric and follows each way out of it: accepting or refusing
 * the agreement dialog, leaving during the launch delay, the guide shown for a new version, the
 * downloaded splash ad and its link, and automatic login with saved credentials. Two preference
 * values steer the path. agreement decides whether the dialog shows, and init_version decides
 * whether the guide or the main screen follows the delay. The splash ad is fetched on another
 * thread on every launch, so the @After method waits for it before the next test starts.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalritro.ierp.home.HomeFragment;
import com.dalritro.ierp.me.guide.GuideActivity;
import com.flyco.tablayout.CommonTabLayout;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppPreferences;
import unnamed.FileManager;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // The stub server is started but not reset here, so its state can persist between these
        // tests.
        server.StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppPreferences.init(app);
        // No user is stored, so the autologin test can tell when the splash has logged in.
        AppPreferences.getInstance().setUser(null);
    }

    /**
     * Each launch downloads the splash ad on its own thread, into the storage of whichever test is
     * current when it gets there; it is let finish in its own test so it cannot race the next one's.
     */
    @After
    public void waitForSplashAd() throws InterruptedException {
        // Polls up to 50 times, 100 ms apart (about 5 s), for splash_id to reach 1, running due
        // looper tasks each round; if it never does, the method returns without failing.
        for (int i = 0; i < 50 && AppPreferences.getPrefInt(app, "splash_id") != 1; i++) {
            Thread.sleep(100);
            idle(0);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Dialog agreement() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void acceptingTheAgreementOpensTheMainScreenOnTheHomeTab() {
        // With init_version at 1 the guide is skipped and the delay leads to the main screen; the
        // guide test leaves it unset.
        AppPreferences.putPref(app, "init_version", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The agreement flag starts false, so the dialog shows; its positive button stores the
        // flag as true.
        agreement().findViewById(R.id.positive).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreement", false));
        // 3000 ms of looper time carries the splash past its delay, so the next screen has been
        // started.
        idle(3000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IERPActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The started intent is fed into a real IERPActivity to check where it lands.
        IERPActivity main = Robolectric.buildActivity(IERPActivity.class, next).setup().get();
        idle(500);
        CommonTabLayout tabs = (CommonTabLayout) main.findViewById(R.id.ierp_home_botton_lay);
        // Five bottom tabs, with the first one selected and its HomeFragment attached and visible.
        assertEquals(5, tabs.getChildCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(main.currentFragment instanceof HomeFragment);
        assertTrue(main.currentFragment.isVisible());
    }

    @Test
    public void refusingTheAgreementClosesTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // The negative button leaves the flag false and finishes the splash with no next screen.
        agreement().findViewById(R.id.negtive).performClick();
        idle(3000);

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("agreement", false));
    }

    @Test
    public void leavingDuringTheDelayOpensNoScreen() {
        AppPreferences.putPref(app, "init_version", 1);
        // Agreement accepted and guide seen beforehand, so nothing but the delay stands between
        // launch and the main screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agreement", true).commit();
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Only 1000 ms pass, short of the 3000 ms the other tests wait, so leaving here falls
        // inside the delay.
        idle(1000);

        controller.get().onBackPressed();
        // The activity is torn down fully and then 3000 ms more pass, which shows the delayed
        // start does not fire after destroy.
        controller.pause().stop().destroy();
        idle(3000);

        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void aNewVersionShowsTheGuideWhoseLastPageEntersTheApp() {
        // No init_version is set, so the launch counts as a new version and the guide follows the
        // delay.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agreement", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement was accepted beforehand, so no dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
        idle(3000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // Jumps without animation to index 3, the fourth page. The loop below then treats the page
        // that has a click listener as the last one.
        pager.setCurrentItem(3, false);
        idle(100);
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.performClick();

        assertEquals(IERPActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Finishing the guide stores init_version 1, the same value the other tests set by hand to
        // skip it.
        assertEquals(1, AppPreferences.getPrefInt(app, "init_version"));
    }

    @Test
    public void theSplashAdIsSavedForTheNextLaunchAndATapOpensItsLink() throws Exception {
        AppPreferences.putPref(app, "init_version", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Called directly so the ad is on disk before the asserts; the @After call then finds
        // splash_id already 1.
        waitForSplashAd();
        assertEquals(1, AppPreferences.getPrefInt(app, "splash_id"));
        // The ad image is kept as splash.png under the app root directory, ready for the next
        // launch.
        assertTrue(new File(new FileManager().getAppRootDir() + "/splash.png").exists());

        // The ad is tapped before the agreement is accepted. Once the delay runs out, the started
        // screen carries the ad's link in its linkUrl extra.
        splash.findViewById(R.id.splash_backgroud).performClick();
        agreement().findViewById(R.id.positive).performClick();
        idle(3000);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("https://www.app-site.example/agreement.html", next.getStringExtra("linkUrl"));
    }

    @Test
    public void autoLoginWithTheSavedPasswordStoresTheUser() throws Exception {
        // A saved login type plus a user name and password are what make the splash log in on its
        // own.
        AppPreferences.getInstance().setConfig("login_type", "common");
        AppPreferences.getInstance().setConfig("local_user_name", "alice");
        AppPreferences.getInstance().setConfig("local_user_pass", "alice123");

        Robolectric.buildActivity(SplashActivity.class).setup();
        // The login completes off the main thread; the loop waits up to about 5 s for a user to be
        // stored.
        for (int i = 0; i < 50 && AppPreferences.getInstance().getUser() == null; i++) {
            Thread.sleep(100);
        }

        assertNotNull(AppPreferences.getInstance().getUser());
        // The nickname and token come from the server reply and are kept on the stored user.
        assertEquals("Alice", AppPreferences.getInstance().getUser().getNickname());
        assertNotNull(AppPreferences.getInstance().getUser().getToken());
    }
}
