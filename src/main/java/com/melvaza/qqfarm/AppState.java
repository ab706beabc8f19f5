package com.melvaza.qqfarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melvaza.qqfarm.api.QzoneFarmApi;
import com.melvaza.util.ToastUtils;

/**
 * 程序共享状态：唯一的农场客户端、选中的种子和鱼苗、代理设置
 */
public final class AppState {
    /**
     * Set by ConnectionChangeReciver from the preferred APN; every request of the client goes
     * through this proxy when the host is set.
     */
    public static String proxyHost;
    public static int proxyPort;

    private static HandlerProvider handlerProvider;
    private static QzoneFarmApi client;
    private static String seedId;
    private static String fishId;

    private AppState() {
    }

    public static void setHandlerProvider(HandlerProvider provider) {
        handlerProvider = provider;
    }

    /**
     * The client is made once; it asks the provider registered last for its handler, so a
     * recreated MainActivity gets the messages.
     */
    public static QzoneFarmApi getClient() {
        if (client == null) {
            client = new QzoneFarmApi(() -> handlerProvider.getHandler());
        }
        return client;
    }

    public static void setSeedId(String id) {
        seedId = id;
    }

    public static String getSeedId() {
        return seedId;
    }

    public static void setFishId(String id) {
        fishId = id;
    }

    public static String getFishId() {
        return fishId;
    }

    public static void checkNetwork(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            ToastUtils.show(context, "网络没有连接，请检查网络设置！");
        }
    }
}
