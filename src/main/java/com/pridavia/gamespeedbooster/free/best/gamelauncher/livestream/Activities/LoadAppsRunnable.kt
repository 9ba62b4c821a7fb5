package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.CustomPagerAdapter_ChooseApps
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo
import com.rd.PageIndicatorView

import java.io.File
import java.util.ArrayList

/**
 * Lists the installed apps the crosshair whitelist can take, off the UI thread, as
 * CustomViews.AppChooseDialouge does: no system apps, not this app, nothing under "com.android",
 * nothing already in the dialog's "GameList", newest install first. On the UI thread it puts them
 * in the dialog's `res`, pages them through `custompagetadapter` on the dialog's ViewPager, hides
 * the progress bar and shows either the pages or the "no app" text.
 */
class LoadAppsRunnable(private val dialog: CrossHairSettingActivity.CrosshairAppChooseDialouge) : Runnable {

    override fun run() {
        val activity = dialog.activity
        // Nothing to fill if the host activity is going away.
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        val packageManager = activity.packageManager
        val apps = ArrayList<AppInfo>()
        // Flags 0 request no extra package data. Only applicationInfo, the version and the install
        // time are read below.
        for (p in packageManager.getInstalledPackages(0)) {
            if (dialog.isSystemPackage(p)) {
                continue
            }
            // A null packagenamelist gives null here, not true, so no package is skipped because
            // of it.
            if (p.packageName == activity.packageName || p.packageName.startsWith("com.android")
                || dialog.packagenamelist?.contains(p.packageName) == true) {
                continue
            }
            // The size falls back to 0 when the APK file cannot be read.
            var size = 0L
            try {
                size = File(p.applicationInfo!!.sourceDir).length()
            } catch (e: Exception) {
            }
            // If the label, icon or applicationInfo throws, only that package is left out and the
            // scan goes on.
            try {
                @Suppress("DEPRECATION")
                apps.add(AppInfo(p.applicationInfo!!.loadLabel(packageManager).toString(), p.packageName,
                    p.versionName, p.versionCode, p.applicationInfo!!.loadIcon(packageManager), size,
                    p.firstInstallTime, false))
            } catch (e: Exception) {
            }
        }
        // Sorted by firstInstallTime in descending order, so the newest install comes first.
        apps.sortWith(Comparator { a, b -> b.dateInstalled.compareTo(a.dateInstalled) })

        activity.runOnUiThread {
            // Cleared first so a second run replaces the list instead of adding to it.
            dialog.res.clear()
            dialog.res.addAll(apps)
            val viewPager = dialog.findViewById<ViewPager>(R.id.viewpager_dialouge)
            val pageIndicator = dialog.findViewById<PageIndicatorView>(R.id.pageIndicatorView_dialouge)
            val noAppFound = dialog.findViewById<TextView>(R.id.noappfoundtextdialouge)
            val addButtonLayout = dialog.findViewById<RelativeLayout>(R.id.addbuttonlayoutdialouge)
            // Built only after res is filled, because the adapter is given that same list.
            dialog.custompagetadapter = CustomPagerAdapter_ChooseApps(activity, dialog.res, dialog)
            viewPager.adapter = dialog.custompagetadapter
            pageIndicator.setViewPager(viewPager)
            // The progress bar is hidden in both outcomes, whether the list is empty or not.
            dialog.progressBar?.visibility = View.GONE
            if (apps.size > 0) {
                viewPager.visibility = View.VISIBLE
                pageIndicator.visibility = View.VISIBLE
                addButtonLayout.visibility = View.VISIBLE
                noAppFound.visibility = View.GONE
            } else {
                noAppFound.text = "You don't have any app in your device"
                noAppFound.visibility = View.VISIBLE
                viewPager.visibility = View.GONE
                pageIndicator.visibility = View.GONE
                addButtonLayout.visibility = View.GONE
            }
        }
    }
}
