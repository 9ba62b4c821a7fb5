/*
 * Picks the first entry of a shared list whose app is not installed on the device. Callers fill
 * addlist directly. getadd takes the package name from each entry's Appurl and asks the
 * PackageManager given at first construction whether that package exists. An AddDownloadComplete
 * listener can be stored alongside.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses;

import android.content.pm.PackageManager;
import android.util.Log;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Interfaces.AddDownloadComplete;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class RecyclerviewAdManager {
    public PackageManager packageManager;

    public static RecyclerviewAdManager instance = null;
    public List<AppInfo> addlist = new ArrayList<>();
    public AddDownloadComplete addDownloadComplete = null;


    public static RecyclerviewAdManager getinstance(PackageManager pk) {
        if (instance == null) {
            instance = new RecyclerviewAdManager(pk);
        }
        return instance;
    }

    private RecyclerviewAdManager(PackageManager packageManager) {
        Log.d("MyMessage", "RECYCLERVIEW AD MANAGER CONSTRUCTER");
        this.packageManager = packageManager;
    }


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MyMessage", "ERROR IN INSALLATION CHECK "+e.toString());
            return false;
        }
    }

    public AppInfo getadd() {
        for (int i = 0; i <addlist.size() ; i++) {
            // Appurl must contain id=, and the text after it, up to any later id=, is the package
            // name. A url ending in id=com.example.game gives com.example.game.
            String package_name=addlist.get(i).getAppurl().split("id=")[1];
            Log.d("MyMessage",addlist.get(i).getAppName()+" : "+package_name);
            if(!isPackageInstalled(package_name)){
                return addlist.get(i);
            }
        }
        return null;
    }

    public void setAddDownloadComplete(AddDownloadComplete addDownloadComplete) {
        this.addDownloadComplete = addDownloadComplete;
    }
}
