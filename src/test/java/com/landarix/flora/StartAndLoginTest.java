/*
 * Checks application start-up, the route BootActivity takes depending on the stored token, and the
 * login screen's answers to correct, wrong and empty input. bootTo runs BootActivity, waits for
 * the token check, moves the clock on and checks which screen comes next. The token tests store an
 * account and then log out in memory, so any later login state must come from BootActivity's own
 * check against the service. The login tests type into the fields and press the button through
 * typeLogin.
 */
package com.landarix.flora;

import android.widget.EditText;

import com.landarix.flora.activity.BootActivity;
import com.landarix.flora.activity.LoginActivity;
import com.landarix.flora.activity.MainActivity;
import com.landarix.flora.application.MainApplication;
import com.landarix.flora.bean.UserInfoBean;
import com.landarix.flora.util.SharedPrefeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 1 and 2: the start through BootActivity, and logging in. */
public class StartAndLoginTest extends FloraTestBase {

    private LoginActivity bootTo(Class<?> expected) {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
        // When LoginActivity is expected, the condition is true at once, and the sleep below gives
        // the check time to finish.
        waitUntil("the token check", () -> UserInfoBean.getInstance(app).isLogin() || expected == LoginActivity.class);
        sleepIdle(300);
        // Moves the clock on 1000 ms, so any delayed step in BootActivity has run before it is
        // checked.
        advance(1000);
        assertTrue(boot.isFinishing());
        if (expected == MainActivity.class) {
            next(boot, MainActivity.class);
            return null;
        }
        return next(boot, LoginActivity.class);
    }

    @Test
    public void applicationStartsItsServices() {
        // Start-up must have initialised the image loader and push services.
        assertTrue(app instanceof MainApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        assertTrue(JPushInterface.isInitialized());
    }

    @Test
    public void freshInstallOpensLogin() {
        LoginActivity login = bootTo(LoginActivity.class);
        assertEquals("登录", text(login, R.id.tvTitle));
    }

    @Test
    public void liveStoredTokenOpensMain() throws Exception {
        storeAccount();
        // Clears only the in-memory login, so isLogin turning true again means BootActivity
        // accepted the stored token.
        UserInfoBean.getInstance(app).logout();
        bootTo(MainActivity.class);
    }

    @Test
    public void refusedStoredTokenOpensLogin() throws Exception {
        storeAccount();
        UserInfoBean.getInstance(app).logout();
        // After reset the service is expected to refuse the stored token.
        service.reset();
        bootTo(LoginActivity.class);
        assertFalse(UserInfoBean.getInstance(app).isLogin());
    }

    private LoginActivity typeLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void sampleAccountLogsInAndIsStored() {
        LoginActivity login = typeLogin(PHONE, PASSWORD);
        waitUntil("login", login::isFinishing);
        next(login, MainActivity.class);
        UserInfoBean stored = new SharedPrefeUtil(app).getAccount();
        assertEquals(PHONE, stored.getAccount());
        // A stored token must have 36 characters, and the serials must keep the order the service
        // gave.
        assertEquals(36, stored.getToken().length());
        assertEquals(java.util.Arrays.asList(AB, AD, AC), stored.getSN());
    }

    @Test
    public void wrongPasswordShowsServiceMessage() {
        LoginActivity login = typeLogin(PHONE, "wrong");
        waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyFieldSendsNothing() {
        LoginActivity login = typeLogin(PHONE, "");
        // The empty-field toast appears at once, and a single toast after idling means no request
        // went out.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        sleepIdle(300);
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
    }
}
