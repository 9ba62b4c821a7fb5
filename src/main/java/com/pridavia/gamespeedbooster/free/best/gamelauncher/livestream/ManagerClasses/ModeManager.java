/*
 * Keeps the mode list and per-app assignments in memory on top of DatabaseModeManager, and applies
 * a mode's settings to the device. Building the single instance seeds three built-in modes, loads
 * modes and assignments, and orders the list. Each assignment change writes to the database and
 * then reloads both caches. applyMode snapshots the current device settings into the shared
 * defaultmode before applying a package's mode, and applyDefaultMode writes that snapshot back.
 * From Build.VERSION_CODES.M on, both first check the system write-settings permission.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;

import java.util.HashMap;
import java.util.List;

public class ModeManager {

    /**
     * Snapshot of device settings, taken by applyMode and restored by applyDefaultMode. It stays
     * null until applyMode has passed its permission check.
     */
    public static ConfigurationModes defaultmode=null;

    public static ModeManager instance = null;
    Context context;

    public List<ConfigurationModes> modes_list;
    /**
     * Both caches are refreshed by updateLists; getAppMode reads the database directly instead of
     * appModes.
     */
    public HashMap<String, ConfigurationModes> appModes;
    DatabaseModeManager databaseModeManager;

    /**
     * addMode skips names already stored, so running this on every start adds the three modes once
     * and leaves edited versions with the same names alone.
     */
    private void addDefaultModes() {
        ConfigurationModes longPlayMode = new ConfigurationModes();

        longPlayMode.ModeName = "Long Play";
        longPlayMode.Description = "Allow you to play as long as possible.";
        longPlayMode.Mobiledata = false;
        longPlayMode.Bluetooth = false;
        longPlayMode.Brightness = 150;
        longPlayMode.Screenrotation = false;
        longPlayMode.Autoasync = true;
        longPlayMode.Sound = 2;
        longPlayMode.Icon = 0;
        databaseModeManager.addMode(longPlayMode);


        ConfigurationModes powerplaymode = new ConfigurationModes();
        powerplaymode.ModeName = "Power Play";
        powerplaymode.Description = "Enable all features for optimal play.";
        powerplaymode.Mobiledata = true;
        powerplaymode.Bluetooth = false;
        powerplaymode.Brightness = 100;
        powerplaymode.Screenrotation = true;
        powerplaymode.Autoasync = true;
        powerplaymode.Sound = 1;
        powerplaymode.Icon = 1;
        databaseModeManager.addMode(powerplaymode);


        ConfigurationModes offlineplay = new ConfigurationModes();
        offlineplay.ModeName = "Offline Play";
        offlineplay.Description = "Play Offline.";
        offlineplay.Mobiledata = false;
        offlineplay.Bluetooth = false;
        offlineplay.Brightness = 150;
        offlineplay.Screenrotation = true;
        offlineplay.Autoasync = true;
        offlineplay.Sound = 1;
        offlineplay.Icon = 2;
        databaseModeManager.addMode(offlineplay);

    }
    private ModeManager() {
    }
    /**
     * Defaults are inserted before the first read, so they already appear in modes_list on the
     * first run.
     */
    private ModeManager(Context context) {
        this.context = context;
        databaseModeManager = DatabaseModeManager.getDatabaseInstance(context);
        addDefaultModes();
        modes_list = databaseModeManager.getallModes();
        appModes=databaseModeManager.getAllAppsMode();
        sortList();

    }

    public static ModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new ModeManager(context);
        }
        return instance;
    }

    /**
     * Each changeplace moves its mode to the front, so the last one called ends up first. [A, Long
     * Play, Power Play, Offline Play] becomes [Offline Play, Power Play, Long Play, A]. Names not
     * found are skipped.
     */
    public void sortList() {
        changeplace("Long Play");
        changeplace("Power Play");
        changeplace("Offline Play");
    }

    void changeplace(String name) {
        int index = getModeIndex(name);
        if (index >= 0) {
            ConfigurationModes mode = modes_list.get(index);
            modes_list.remove(index);
            modes_list.add(0, mode);
        }
    }

    /**
     * Matches names ignoring case and returns the first hit, or -1 when none matches.
     */
    int getModeIndex(String name) {
        for (int i = 0; i < modes_list.size(); i++) {
            ConfigurationModes modes = modes_list.get(i);
            if (modes.ModeName.equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }


    public void updateLists(){
        modes_list = databaseModeManager.getallModes();
        appModes=databaseModeManager.getAllAppsMode();
        sortList();
    }
    public void setAppMode(String packagename,String modename){
        databaseModeManager.setAppMode(packagename,modename);
        updateLists();
    }
    public void removeAppMode(String packagename){
        databaseModeManager.deleteAppMode(packagename);
        updateLists();
    }

    public ConfigurationModes getAppMode(String packagename){
        return  databaseModeManager.getAppMode(packagename);
    }

    /**
     * Does nothing without permission or while no snapshot exists. Mobile data and applyMode's
     * toast are not part of the restore.
     */
    public void applyDefaultMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context))
                return;
        }
        ConfigurationModes modes = defaultmode;
        if (modes != null) {
            setBluetooth(modes.Bluetooth);
            setBrightness(modes.Brightness);
            setAutoOrientationEnabled(modes.Screenrotation);
            setAutoSyncEnabled(modes.Autoasync);
            setAudioSetting(modes.Sound);
        }
    }

    public void applyMode(String packagename) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(context))
                return;
        }
        // The snapshot must come before the changes below, or it would record the mode's values
        // instead of the device's. It is taken even when the package has no mode.
        defaultmode=getDefaultAppMode();
        // getAppMode returns null for an unassigned package, which then gets no mode applied.
        ConfigurationModes modes = getAppMode(packagename);
        if (modes == null)
            return;
        setBluetooth(modes.Bluetooth);
        setBrightness(modes.Brightness);
        setAutoOrientationEnabled(modes.Screenrotation);
        setAutoSyncEnabled(modes.Autoasync);
        setAudioSetting(modes.Sound);
        Toast.makeText(context, modes.ModeName + " Applied", Toast.LENGTH_SHORT).show();
    }
    /**
     * Returns false without an adapter. When the state differs, it returns the result of the
     * enable or disable request; when the state already matches, it returns true.
     */
    public boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            return false;
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state
        return true;
    }



    /**
     * Screen brightness here spans 0 to 255, so 300 is written as 255 and -20 as 0.
     */
    public void setBrightness(int brightness) {
        // clamping
        if (brightness < 0) {
            brightness = 0;
        } else if (brightness > 255) {
            brightness = 255;
        }
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }


    public void setAutoOrientationEnabled(boolean enabled) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
    }

    public void setAutoSyncEnabled(boolean enabled) {
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    /**
     * Codes are 0 silent, 1 normal and 2 vibrate; other values change nothing. From
     * Build.VERSION_CODES.M on, the method returns at once and the ringer stays as it was.
     */
    public void setAudioSetting(int setting) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return;
        }
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (setting == 0) {
            audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else if (setting == 1) {
            audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else if (setting == 2) {
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        }
    }

    /**
     * Captures the current device state in a new mode. Bluetooth is left unset without an adapter,
     * brightness is -1 when it can't be read, and Sound is left unset for an unmatched ringer
     * mode. Mobile data is not read.
     */
    public ConfigurationModes getDefaultAppMode() {
        ConfigurationModes modes=new ConfigurationModes();

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            modes.Bluetooth=bluetoothAdapter.isEnabled();
        }
        modes.Brightness=Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        modes.Screenrotation=Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)!=0;
        switch (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                modes.Sound =0;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                modes.Sound = 2;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                modes.Sound = 1;
                break;
        }
        // Auto sync is read from the device, so the restore brings back the user's setting.
        modes.Autoasync=ContentResolver.getMasterSyncAutomatically();
        return modes;
    }


}
