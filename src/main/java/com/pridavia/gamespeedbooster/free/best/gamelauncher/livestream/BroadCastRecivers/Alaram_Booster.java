/*
 * On any broadcast, stores "booster" = "1" in the "booster_prefs" preferences. It uses commit, so
 * the value is written before onReceive returns.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.BroadCastRecivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class Alaram_Booster extends BroadcastReceiver {

   SharedPreferences sharedpreferences;
   SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {


        sharedpreferences = context.getSharedPreferences("booster_prefs",Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString("booster","1");
        editor.commit();

    }
}
