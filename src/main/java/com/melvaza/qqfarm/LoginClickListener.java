/*
 * Logs in in two steps: onClick asks the client for a check code and salt, then either logs in at
 * once or shows a captcha image whose typed answer reaches login through VerifyCodeDialogListener.
 * Both paths end in login, which reads the salt that onClick stored on the activity. On success
 * login saves the remember choice, tells the main screen and closes the login screen.
 */
package com.melvaza.qqfarm;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaza.qqfarm.api.QzoneFarmApi;

import org.json.JSONObject;

/**
 * 登陆：先取验证码，以 ! 开头的验证码直接登陆，否则显示验证码图片让用户输入
 */
final class LoginClickListener implements View.OnClickListener {
    private LoginActivity activity;

    LoginClickListener(LoginActivity instance) {
        activity = instance;
    }

    @Override
    public final void onClick(View view) {
        activity.qq = ((TextView) activity.findViewById(R.id.txtQQ)).getText().toString();
        QzoneFarmApi client = AppState.getClient();
        String[] check = client.getCheckCode(activity.qq, activity.passwordInput.getText().toString());
        // A null check result means no usable answer; LoginTest expects the failure dialog in this
        // case.
        if (check == null) {
            activity.showLoginFailure();
            return;
        }
        activity.uinSalt = check[1];
        if (check[0].startsWith("!")) {
            login(activity, check[0]);
        } else {
            activity.showVerifyCode(client.fetchBitmap("http://captcha.qq.com/getimage?aid=15000101&uin="
                    + activity.qq + "&vc_type=" + check[0]));
        }
    }

    /**
     * 用验证码和检查时得到的 salt 登陆；成功时按勾选记住帐号密码，通知主界面并关闭登陆界面
     */
    static void login(LoginActivity activity, String code) {
        QzoneFarmApi client = AppState.getClient();
        if (!client.login(code, activity.uinSalt)) {
            activity.showLoginFailure();
            return;
        }
        boolean remember = ((CheckBox) activity.findViewById(R.id.btn_rember)).isChecked();
        SharedPreferences.Editor editor = activity.getPreferences(LoginActivity.MODE_PRIVATE).edit();
        // Saved accounts are stored as one JSON object mapping account to password under "ids";
        // without remember the stored list is left as it was, but "check" still records false.
        if (remember) {
            activity.savedAccounts.put(activity.qq, activity.passwordInput.getText().toString());
            editor.putString("ids", new JSONObject(activity.savedAccounts).toString());
        }
        editor.putBoolean("check", remember);
        editor.commit();
        client.sendLoginOk();
        activity.finish();
    }
}
