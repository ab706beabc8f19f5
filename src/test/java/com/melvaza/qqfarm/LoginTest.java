/*
 * Covers login from the user's side: without captcha, with a typed captcha, after a failed try
 * with the account remembered, and when the check gets no answer. It asserts what the main screen
 * shows afterwards: the seed and fish lists, the locked login button, the ongoing notification and
 * which banner appears, as well as how a remembered account refills the password.
 */
package com.melvaza.qqfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class LoginTest extends AppTestBase {
    static final String MY_FARM = "cgi_farm_index.run {" + USER + ",\"farmlandStatus\":[]}";

    @Test
    public void loginWithoutCaptchaFillsTheListsLocksTheButtonAndNotifies() throws Exception {
        // With ad_rate at 100 the banner is of one ad view class; the captcha test leaves ad_rate
        // unset and gets the other.
        System.setProperty("ad_rate", "100");
        start(CHECK, LOGIN_OK, MY_FARM, SEEDS, FISH);
        login();

        assertTrue(log().contains("登陆成功，开始初始化种子列表"));
        // The login request carries a derived p value, not the typed password.
        assertEquals("EC05C47370E85130D2E065E68FC07171", sent("login", "p").get(0));
        // g_tk is the hash of the skey cookie that the login answer set
        assertEquals("787867810", sent("cgi_fish_list", "g_tk").get(0));
        Spinner seeds = (Spinner) main.findViewById(R.id.seedList);
        // Both scripted seeds appear in the spinner.
        assertEquals(2, seeds.getCount());
        Spinner fish = (Spinner) main.findViewById(R.id.fishList);
        assertTrue(fish.isEnabled());
        // Fid 2 has lock 0 and is left out, leaving fids 1 and 3; each label is the name followed
        // by output hours, price and sale, here 12, 50 and 80.
        assertEquals(2, fish.getCount());
        assertEquals("鲫鱼(12小时,50,80)", fish.getItemAtPosition(0).toString());
        assertEquals("3", ((SpinnerItem) fish.getItemAtPosition(1)).getKey());
        Button loginButton = (Button) main.findViewById(R.id.btn_login);
        // After login the login button is disabled and relabelled.
        assertFalse(loginButton.isEnabled());
        assertEquals("已登陆农场，欢迎您使用", loginButton.getText().toString());
        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        // The notification must be marked ongoing.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof com.google.ads.AdView);
        // the banner leaves the farm buttons whole inside the window
        int windowHeight = main.getWindow().getDecorView().getHeight();
        // For each farm button, its height must be above zero and its top offset plus its height
        // must stay within the decor view's height.
        for (int id : new int[] {R.id.btnPlantMyFarm, R.id.btnVisitFriends}) {
            View button = main.findViewById(id);
            int[] xy = new int[2];
            button.getLocationInWindow(xy);
            assertTrue(button.getHeight() > 0 && xy[1] + button.getHeight() <= windowHeight);
        }
    }

    @Test
    public void loginWithCaptchaShowsTheImageAndSendsTheTypedCode() throws Exception {
        // The check code does not start with '!', so a captcha image is fetched with it as
        // vc_type.
        start("check ptui_checkVC('1','abcd','\\x00\\x00\\x00\\x00\\x00\\x00\\x30\\x39');", LOGIN_OK, MY_FARM, SEEDS, FISH);
        LoginActivity login = openLogin();
        submit(login, "12345", "secret");

        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(((ImageView) captcha.findViewById(R.id.imgVerify)).getDrawable());
        assertEquals("abcd", sent("getimage", "vc_type").get(0));
        ((TextView) captcha.findViewById(R.id.txtVerifyCode)).setText("wxyz");
        // Tapping OK logs in with the typed code; idle lets the posted messages reach the main
        // screen.
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("wxyz", sent("login", "verifycode").get(0));
        // A successful login finishes the login screen.
        assertTrue(login.isFinishing());
        // Resuming the main screen and waiting for the buttons mirrors the login helper.
        controller.resume();
        waitForButtons();
        assertTrue(((LinearLayout) main.findViewById(R.id.adLayout)).getChildAt(0) instanceof net.youmi.android.AdView);
    }

    @Test
    public void failedLoginShowsItsDialogAndTheRememberedAccountFillsThePasswordNextTime() throws Exception {
        // The first login answer fails; the next scripted login answer succeeds on the second tap.
        start(CHECK, "login ptuiCB('4','0','','0','您输入的帐号或密码不正确', '');", LOGIN_OK, MY_FARM, SEEDS, FISH);
        LoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.btn_rember)).setChecked(true);
        submit(login, "12345", "secret");

        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登陆失败", shadowOf(failure).getTitle().toString());
        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(failure.isShowing());
        // Closing the dialog leaves the login screen open.
        assertFalse(login.isFinishing());
        login.findViewById(R.id.btn_login_submit).performClick();
        assertTrue(login.isFinishing());
        controller.resume();
        waitForButtons();

        // A fresh login screen reads the saved preferences: the remember box and the account list
        // come back.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.btn_rember)).isChecked());
        AutoCompleteTextView qq = (AutoCompleteTextView) again.findViewById(R.id.txtQQ);
        assertEquals(Arrays.asList("12345"), Arrays.asList(qq.getAdapter().getItem(0)));
        // Clicking the account box opens the drop-down through DropDownClickListener.
        qq.performClick();
        assertTrue(qq.isPopupShowing());
        ((ListPopupWindow) ReflectionHelpers.getField(qq, "mPopup")).performItemClick(0);
        assertEquals("secret", again.passwordInput.getText().toString());

        again.passwordInput.setText("");
        qq.setText("12345");
        qq.requestFocus();
        // Moving focus off the account box while it holds a saved account refills the cleared
        // password through AccountFocusListener.
        again.findViewById(R.id.txtPwd).requestFocus();
        assertEquals("secret", again.passwordInput.getText().toString());
    }

    @Test
    public void checkWithoutAnAnswerShowsTheLoginFailure() throws Exception {
        // No check answer is scripted, so the check yields null and the failure dialog shows.
        start(LOGIN_OK);
        LoginActivity login = openLogin();
        submit(login, "12345", "secret");

        assertEquals("登陆失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(login.isFinishing());
        // The network error shows up in the log only after the main looper runs.
        idle();
        assertTrue(log().contains("网络连接错误"));
    }
}
