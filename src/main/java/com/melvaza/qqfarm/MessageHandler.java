/*
 * Routes each client message by its bundle "type" to the matching MainActivity method, passing
 * along the "msg" string; a missing or unknown type does nothing.
 */
package com.melvaza.qqfarm;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Hands the client's messages to the main screen by their "type": log, loginOk, initSeed, initFish.
 */
final class MessageHandler extends Handler {
    private MainActivity activity;

    MessageHandler(MainActivity instance) {
        activity = instance;
    }

    @Override
    public final void handleMessage(Message message) {
        Bundle data = message.getData();
        String type = data.getString("type");
        String msg = data.getString("msg");
        // Comparing from the constant side keeps a missing type from throwing.
        if ("log".equals(type)) {
            activity.appendLog(msg);
        } else if ("loginOk".equals(type)) {
            activity.onLoginSuccess();
        } else if ("initSeed".equals(type)) {
            activity.loadSeedList(msg);
        } else if ("initFish".equals(type)) {
            activity.loadFishList(msg);
        }
    }
}
