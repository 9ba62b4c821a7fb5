/*
 * Lists installed apps the user can add or, when the launching intent has an "editPackage" extra,
 * only that one app, in a list whose adapter is built over appsFound. loadApps shows a loading
 * view and runs the scan from dataSource on an io thread. When the scan completes, it hands the
 * filled appsFound to the adapter on the main thread. The loading flag keeps a second pass from
 * starting while one runs, and leaving the screen always returns RESULT_OK.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Adapters.AddAppListAdapter
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativeBannerView
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Database
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities.Global

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_add_game.*

import java.io.File

class AddGameActivity : AppCompatActivity() {

    private var mAdapter: AddAppListAdapter? = null
    /**
     * Filled by the scan on the io thread and given to the adapter only in onComplete; dataSource
     * clears it at the start of each pass.
     */
    private var appsFound = ArrayList<AppInfo>()
    /**
     * Set from the start of a pass until onComplete or onError; while it is set, loadApps returns
     * at once.
     */
    private var loading = false
    var bannerview : NativeBannerView? = null
    private fun loadAd() {
        // The layout activity_add_game must hold R.id.adsview, or the !! below throws.
        bannerview = findViewById(R.id.adsview)

        bannerview!!.apply {
            loadAd(AdsConstant.native_banner_main_Activity,AdsConstant.admob_native,AdsConstant.facebook_banner_native)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_game)
        loadAd()
        // The third argument tells the adapter whether the launching intent carries an
        // "editPackage" extra.
        mAdapter = AddAppListAdapter(this,appsFound,intent.hasExtra("editPackage"))
        appsGamesRecyclerview.adapter = mAdapter
        loadApps()
    }

    override fun onResume() {
        super.onResume()
         // onResume also runs right after onCreate, so the first launch builds the adapter twice;
         // loadApps starts no pass while one is still filling appsFound.
         mAdapter = AddAppListAdapter(this,appsFound,intent.hasExtra("editPackage"))
        appsGamesRecyclerview.adapter = mAdapter
        loadApps()
    }

    fun onback(mView:View)
    {
        onBackPressed()
    }

    override fun onBackPressed() {
        // Every back press reports RESULT_OK with an Intent that has no extras, then closes the
        // screen.
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    fun loadApps() {
        if (loading) return
        loading = true
        // dataSource runs here on the main thread, so appsFound is cleared and the package list
        // read before the io work starts. Because this comes after the loading check, a pass that
        // is still running is never cleared.
        val observable =  Observable.create(dataSource())

        appsGamesRecyclerview.visibility = View.GONE
        loadingLayout.visibility = View.VISIBLE

        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<AppInfo>() {
                    // Items are not used one at a time; the whole list is shown once, in
                    // onComplete.
                    override fun onNext(t: AppInfo) {

                    }

                    override fun onComplete() {
                        loading = false
                        appsGamesRecyclerview.visibility = View.VISIBLE
                        loadingLayout.visibility = View.GONE
                        mAdapter?.updateDataSet(appsFound)

                    }

                    override fun onError(e: Throwable) {
                        loading = false
                        Log.e("AppInfoError", e.message + "")
                    }
                })
    }

    private fun dataSource(): ObservableOnSubscribe<AppInfo> {

        appsFound.clear()

        // Flags 0 ask for no extra package details, and the list is read once per pass.
        var apps = packageManager.getInstalledPackages(0)

        var appDatabase = Database(this)
        return ObservableOnSubscribe<AppInfo> {
            for (i in apps.indices) {
                val p = apps[i]
                Log.d("MyMessage","APP FOUND ; "+p.packageName)
                if (Global.isSystemPackage(p)) continue
                if (p.packageName == packageName) continue
                if (p.packageName.startsWith("com.android")) continue
                // When not editing, skip apps that are already saved
                if(!intent.hasExtra("editPackage")){
                    if(appDatabase.isAppExist(p.packageName)) continue
                }
                // The size stays 0 when the APK file at sourceDir can't be read.
                var appSize : Long = 0
                try {
                    appSize  = File(p.applicationInfo.sourceDir).length()
                }catch (e: Exception){}

                try {
                    var appInfo = AppInfo(p.applicationInfo.loadLabel(packageManager).toString(), p.packageName, p.versionName, p.versionCode, p.applicationInfo.loadIcon(packageManager), appSize, p.firstInstallTime,false)
                    // A package already in appsFound is neither added nor emitted again.
                    if(appsFound.firstOrNull { it.packageName == appInfo.packageName} == null){
                        // In edit mode only the package equal to the extra is stored, marked
                        // expanded; every other app is still emitted through onNext but never
                        // stored.
                        if (intent.hasExtra("editPackage")) {
                            if (intent.getStringExtra("editPackage").equals(p.packageName)) {
                                appInfo.expanded = true
                                appsFound.add(appInfo)
                            }
                        } else {
                            appsFound.add(appInfo)
                        }
                        it.onNext(appInfo)
                    }
                } catch (e: Exception) {
                    throw  e
                }
            }

            // Sorts names in descending order: for "Alpha" and "Zeta", m2.compareTo(m1) puts
            // "Zeta" first.
            appsFound.sortWith(Comparator { m1, m2 -> m2.appName.compareTo(m1.appName) })

            // The first item after sorting is expanded, so in edit mode the single kept app is
            // expanded either way; an empty list is left alone.
            if (appsFound.size > 0) {
                appsFound[0].expanded = true
            }

            it.onComplete()
        }
    }
}
