package com.melvaza.qqfarm;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.melvaza.util.ToastUtils;

/**
 * Reacts to connectivity broadcasts by setting the shared AppState proxy. On Wi-Fi it clears the
 * proxy. On a mobile connection it reads the preferred APN rows and copies each row's proxy host
 * and port when present. Each outcome is reported in a toast. Any exception, such as a failed APN
 * query or a bad port number, is swallowed and leaves whatever was already assigned.
 */
public class ConnectionChangeReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Cursor cursor = null;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn != null) {
                NetworkInfo networkInfo = conn.getActiveNetworkInfo();
                // Only an active network that is fully connected is handled; a disconnect leaves
                // AppState untouched.
                if ((networkInfo != null) && (networkInfo.isConnected()) && (networkInfo.getState() == NetworkInfo.State.CONNECTED)) {
                    String typeName = networkInfo.getTypeName();
                    // The type name is compared case-sensitively with "WIFI"; every other type,
                    // such as mobile, goes to the APN lookup.
                    if (typeName.equals("WIFI")) {
                        System.out.println("wifi开启");
                        AppState.proxyHost = null;
                        ToastUtils.show(context, "使用wifi网络");
                    } else {
                        Uri uri = Uri.parse("content://telephony/carriers/preferapn");
                        ContentResolver cr = context.getContentResolver();
                        cursor = cr.query(uri, null, null, null, null);
                        // Each returned APN row is applied in turn, so when there are several rows
                        // the last one decides the proxy.
                        while (cursor != null && cursor.moveToNext()) {
                            cursor.getString(cursor.getColumnIndex("_id"));
                            String apn = cursor.getString(cursor.getColumnIndex("apn"));
                            String proxy = cursor.getString(cursor.getColumnIndex("proxy"));
                            String port = cursor.getString(cursor.getColumnIndex("port"));
                            if (proxy != null && !"".equals(proxy)) {
                                // Integer.valueOf throws on a non-numeric port; the outer catch
                                // then stops processing before host or port is assigned.
                                AppState.proxyPort = Integer.valueOf(port);
                                AppState.proxyHost = proxy;
                                ToastUtils.show(context, "使用" + apn + "网络" + "," + proxy + ":" + port);
                            } else {
                                AppState.proxyHost = null;
                                ToastUtils.show(context, "使用" + apn + "网络");
                            }
                            System.out.println("gprs开启.." + apn);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
