package com.melvaza.qqfarm;

import android.os.Handler;

/**
 * Gives the handler through which the client posts its log and state messages to the screen.
 */
public interface HandlerProvider {
    Handler getHandler();
}
