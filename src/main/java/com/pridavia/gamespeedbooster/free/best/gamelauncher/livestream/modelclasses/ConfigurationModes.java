/*
 * Groups the device settings that make up one named mode: brightness, sound, rotation, mobile
 * data, Bluetooth and auto-sync, plus an icon resource. All fields are public and are read and
 * written directly, with no setters or checks.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses;

import android.util.Log;

public class ConfigurationModes {


    public String Description = "Custom";
    public int Brightness;
    public boolean Screenrotation;
    public int Sound;
    public String ModeName;
    public boolean Mobiledata = false;
    public boolean Bluetooth = false;
    public boolean Autoasync = true;
    public int Icon;



    /**
     * Writes one debug line per setting under the tag "MyMessage"; Description is the only field
     * left out.
     */
    public void printconfiguration(){
        Log.d("MyMessage", "ModeName : " + ModeName );
        Log.d("MyMessage", "Mobiledata : " + Mobiledata );
        Log.d("MyMessage", "Bluetooth : " + Bluetooth );
        Log.d("MyMessage", "Brightness : " + Brightness );
        Log.d("MyMessage", "Screenrotation : " + Screenrotation );
        Log.d("MyMessage", "Autoasync : " + Autoasync );
        Log.d("MyMessage", "Sound : " + Sound );
        Log.d("MyMessage", "Icon : " + Icon );
    }
}
