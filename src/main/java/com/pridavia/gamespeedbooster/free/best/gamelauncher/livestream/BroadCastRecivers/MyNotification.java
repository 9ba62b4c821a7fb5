/*
 * Receives broadcasts and does nothing with them, because onReceive has an empty body.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BroadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
