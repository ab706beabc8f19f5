package com.melvaza.qqfarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.melvaza.qqfarm.api.QzoneFarmApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen that restores saved accounts and settings from the activity's private preferences.
 * The "ids" JSON object maps each saved account to a stored value; its keys feed the account
 * field's autocomplete, and the pairs fill savedAccounts for the field's listeners. It also shows
 * login-failure and verification-code dialogs and keeps QzoneFarmApi.signKey in step with the
 * "qqkey" preference.
 */
public class LoginActivity extends Activity {
    EditText passwordInput;
    String qq;
    String lastQq;
    /**
     * The uin salt from the last check, kept for a login with the typed captcha code.
     */
    String uinSalt;

    /**
     * Filled in onCreate from the "ids" preference, with account keys mapped to their stored
     * string values.
     */
    Map savedAccounts = new HashMap();


    /**
     * 显示登陆失败
     */
    public final void showLoginFailure() {
        new AlertDialog.Builder(this).setTitle("登陆失败").setMessage("是不是输错qq密码或者验证码了？").setPositiveButton("我知道了", new CloseDialogListener(this)).create()
                .show();
    }


    /**
     * The view is inflated, shown in the dialog, and only then given the bitmap; it stays the same
     * object after show, so the image appears in the open dialog.
     */
    public final void showVerifyCode(Bitmap bitmap) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.verify, null);
        new AlertDialog.Builder(this).setTitle("请输入验证码").setView(view)
                .setPositiveButton("确定", new VerifyCodeDialogListener(this)).create().show();
        ((ImageView) view.findViewById(R.id.imgVerify)).setImageBitmap(bitmap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        Button loginButton = (Button) findViewById(R.id.btn_login_submit);
        loginButton.setOnClickListener(new LoginClickListener(this));
        AutoCompleteTextView qqInput = (AutoCompleteTextView) findViewById(R.id.txtQQ);
        passwordInput = (EditText) findViewById(R.id.txtPwd);
        CheckBox cbrem = (CheckBox) findViewById(R.id.btn_rember);
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        // The empty default means no accounts are saved, and arr stays an empty array.
        String json = p.getString("ids", "");
        String[] arr = new String[]{};
        if (!"".equals(json)) {
            try {
                JSONObject ids = new JSONObject(json);
                // arr is sized from the key count so that each key gets one slot; if getString
                // fails partway, the remaining slots stay null.
                arr = new String[ids.length()];
                int i = 0;
                Iterator iterator = ids.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = ids.getString(key);
                    arr[i] = key;
                    savedAccounts.put(key, value);
                    i++;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // The remember flag can only check the box here; false leaves the layout's default state.
        if (p.getBoolean("check", false)) {
            cbrem.setChecked(true);
        }
        // A stored key overrides QzoneFarmApi.signKey; when none is stored, the current value is
        // saved so later launches reuse it.
        String k = p.getString("qqkey", null);
        if (k != null && !"".equals(k)) {
            QzoneFarmApi.signKey = k;
        } else {
            String key = QzoneFarmApi.signKey;
            SharedPreferences.Editor editor = p.edit();
            editor.putString("qqkey", key);
            editor.commit();
        }
        // The suggestions come from arr, so the dropdown lists the saved account keys in the JSON
        // iteration order.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arr);
        qqInput.setAdapter(arrayAdapter);
        qqInput.setOnFocusChangeListener(new AccountFocusListener(this));
        qqInput.setOnClickListener(new DropDownClickListener(this));
        qqInput.setOnItemClickListener(new AccountItemClickListener(this));
    }
}
