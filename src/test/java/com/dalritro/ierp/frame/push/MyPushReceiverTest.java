/*
 * Checks how a push broadcast receiver routes two kinds of broadcast. An opened notification
 * starts the splash screen with the notification's extra when no user is stored, and starts the
 * main screen once a user is stored. A registration broadcast stores its id. setUp clears the
 * stored user before each test. openNotification sends the broadcast, drains the main looper so
 * the receiver runs, and returns the activity it started.
 */
package com.dalritro.ierp.frame.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalritro.ierp.AppTestRunner;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.SplashActivity;
import com.dalritro.ierp.bean.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;

@RunWith(AppTestRunner.class)
public class MyPushReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppPreferences.init(app);
        // Clearing the user makes the first opened notification take the signed-out path to the
        // splash screen.
        AppPreferences.getInstance().setUser(null);
    }

    private Intent openNotification() {
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.putExtra("cn.jpush.android.EXTRA", "{\"jpushType\":\"1\"}");
        app.sendBroadcast(opened);
        // The broadcast is only delivered when the main looper runs, so without this idle the
        // receiver would not have run and no activity would be queued.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationStartsTheAppWithItsDataAndTheRegistrationIdIsKept() {
        Intent started = openNotification();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"jpushType\":\"1\"}", started.getStringExtra(MyPushReceiver.PUSH_DATA_KEY));

        // Storing any user switches the next opened notification to the main screen.
        AppPreferences.getInstance().setUser(new UserBean());
        assertEquals(IERPActivity.class.getName(), openNotification().getComponent().getClassName());

        Intent registration = new Intent("cn.jpush.android.intent.REGISTRATION");
        registration.putExtra("cn.jpush.android.REGISTRATION_ID", "reg-1");
        app.sendBroadcast(registration);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("reg-1", PreferenceManager.getDefaultSharedPreferences(app).getString("pushId", null));
    }
}
