/*
 * Shows installed non-system apps, each with a notification-block flag read from Database, and
 * saves the user's choices when the button is pressed. loadApps scans packages on an io thread
 * through dataSource and sends each app to the main thread. There it is appended to appsFound and
 * the adapter is refreshed. The adapter reports flag changes through onBlockStateChange, which,
 * like onComplete, turns the save button on or off. On creation the screen also opens the system
 * settings for the notification listener, accessibility and usage access, once for each of these
 * this app does not yet hold.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.BlockedNotificationAppAdapter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_block_notification_game_list.*

import java.io.File

class BlockNotificationGameListActivity : AppCompatActivity(),BlockedNotificationAppAdapter.BlockNotificationChangeListener{
    /**
     * Touched only on the main thread: onNext adds to it, and it is passed to the adapter both at
     * creation and after each item.
     */
    private var appsFound = ArrayList<App>()
    private var mAdapter: BlockedNotificationAppAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_block_notification_game_list)

        mAdapter = BlockedNotificationAppAdapter(this,appsFound)
        // Registering this activity lets the adapter call onBlockStateChange when a flag is
        // toggled.
        mAdapter?.setNotificationChangeListener(this)
        blockNotificationAppRecyclerView.adapter = mAdapter
        loadApps()

        bockNotificationBtn.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(mAdapter != null) {
                    val appDatabase = Database(this@BlockNotificationGameListActivity)
                    // Each entry of the adapter's list is written back: a cleared flag deletes the
                    // package's row, and a set flag inserts its name and package. After that the
                    // screen closes.
                    mAdapter?.getUpdatedDataset()?.forEach {

                        if(!it.blockNotification){
                            appDatabase.deleteNotificationApp(it.packageName)
                        }else{
                            appDatabase.insertBlockNotificationApp(it.app_name,it.packageName)
                        }
                    }
                    finish()
                }
            }

        })

        // This setting is a list of enabled listener components (null when none). Matching this
        // package name anywhere in it counts as enabled.
        val notificationListener = Settings.Secure.getString(
            this.contentResolver,
            "enabled_notification_listeners"
        )
        // When the setting is missing, the null-safe call yields null, which is not true, so the
        // settings screen opens then too.
        if (notificationListener?.contains(this.packageName) != true) {
            val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
            startActivity(intent)
        }

        // These checks run one after another, so a single onCreate can start up to three settings
        // screens.
        if(!isAccessibilityEnabled()) {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
        if(!isAccessGranted()){
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            startActivity(intent)
        }
    }

    override fun onBlockStateChange(newValue: Boolean) {
        bockNotificationBtn.isEnabled = newValue
    }

    fun onback(mView: View)
    {
        onBackPressed()
    }
    fun loadApps() {
        // dataSource is called here on the main thread, so its clear and package read happen
        // before subscribing.
        val observable =  Observable.create(dataSource())

        blockNotificationAppRecyclerView.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<App>() {
                    override fun onNext(t: App) {
                        // Each item is shown as it arrives, so the list appears with the first app
                        // and grows while the scan runs.
                        appsFound.add(t)
                        blockNotificationAppRecyclerView.visibility = View.VISIBLE
                        loadingLayout.visibility = View.GONE
                        mAdapter?.setUpdateDataSet(appsFound)
                        mAdapter?.notifyDataSetChanged()
                    }

                    override fun onComplete() {
                        // After the full scan, the button is enabled only if at least one listed
                        // app is already blocked; with none blocked it stays disabled.
                        bockNotificationBtn.isEnabled = appsFound.firstOrNull { it.blockNotification } != null
                    }

                    override fun onError(e: Throwable) {
                        Log.e("AppInfoError", e.message + "")
                    }
                })
    }

    private fun dataSource(): ObservableOnSubscribe<App> {

        // Cleared on the calling thread before the io block starts, so a reload starts from an
        // empty list.
        appsFound.clear()

        var apps = packageManager.getInstalledPackages(0)

        var appDatabase = Database(this)
        val found = ArrayList<App>()
        // This block runs on the io thread and keeps its own list. Each app reaches appsFound,
        // the adapter's list, only in onNext on the main thread.
        return ObservableOnSubscribe<App> {
            for (i in apps.indices) {
                val p = apps[i]

                if (Global.isSystemPackage(p)) continue
                if (p.packageName == packageName) continue
                if (p.packageName.startsWith("com.android")) continue

                var appSize : Long = 0
                try {
                    appSize  = File(p.applicationInfo.sourceDir).length()
                }catch (e: Exception){}

                try {

                    var app = App()
                    app.icon =  p.applicationInfo.loadIcon(packageManager)
                    app.app_name = p.applicationInfo.loadLabel(packageManager).toString()
                    app.packageName = p.packageName
                    // The stored flag comes from one database lookup per package, done on the io
                    // thread.
                    app.blockNotification = appDatabase.isBlockNotificationAppExist(app.packageName)
                    // The check uses found, not appsFound, so a package is never emitted twice
                    // within one scan.
                    if(found.firstOrNull{it.packageName == app.packageName} == null){
                        found.add(app)
                        it.onNext(app)
                    }

                } catch (e: Exception) {
                    throw  e
                }
            }

            it.onComplete()
        }
    }

    /**
     * Returns true when the accessibility master switch is 1 and either this package is among the
     * enabled services or that list is null. A missing switch setting, or a value other than 1,
     * returns false.
     */
    private fun isAccessibilityEnabled(): Boolean {
        val accessibilityEnabled: Int
        val service = packageName
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    contentResolver, Settings.Secure.ACCESSIBILITY_ENABLED)
        } catch (e: Settings.SettingNotFoundException) {
            return false
        }

        val mStringColonSplitter = TextUtils.SimpleStringSplitter(':')

        if (accessibilityEnabled == 1) {

            val settingValue = Settings.Secure.getString(
                    contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue)
                while (mStringColonSplitter.hasNext()) {
                    val accessibilityService = mStringColonSplitter.next()
                    // Each colon-separated entry ("package/service") is compared by its package
                    // with this package name, ignoring case.
                    if (accessibilityService.substringBefore('/').equals(service, ignoreCase = true)) {
                        return true
                    }
                }
                // A non-null list without this package gives false; for example,
                // "com.x/.A:com.y/.B" checked against package "com.z" tests both entries and ends
                // here.
                return false
            }

            // Reached when the switch is 1 but the services string is null.
            return true
        }

        return false
    }

    /**
     * Asks AppOpsManager about the usage-stats op for this app's own uid and package. Only
     * MODE_ALLOWED counts, so any other mode, such as MODE_DEFAULT, gives false, as does a
     * NameNotFoundException for this package.
     */
    private fun isAccessGranted(): Boolean {
        try {
            val packageManager = packageManager
            val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
            val appOpsManager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
}
