/*
 * Stores per-game settings in an SQLite table of games (overlay flag, crosshair flag, mode name,
 * block-notification flag) and keeps a second table of package names whose notifications are
 * blocked. Every read and write is keyed by package name. The insert methods first query for an
 * existing row, so a package added through them gets at most one row. Constructing the helper
 * opens a writable database at once, which makes Android run onCreate on a fresh install or
 * onUpgrade when the stored version is lower. Flags are stored as 0 or 1 integers and turned back
 * into booleans by comparing with 1.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.utilities

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.App
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.AppInfo

import java.util.ArrayList

class Database(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    /**
     * Names from which every SQL string below is built at call time; the two table names are var,
     * so assigning either one sends all later queries and writes to a different table.
     */
    var TABLE_NAME_BLOCK_NOTIFICATION = "BlockNotificationsApps"
    var TABLE_NAME = "Games"
    val COLUMN_ID = "id"
    val COLUMN_NAME = "name"
    val COLUMN_OVERLAY = "overlay"
    val CROSSHAIR_ENABLED = "enable_crossHair"
    val COLUMN_PACKAGE_NAME = "packageName"
    val COLUMN_MODE_NAME = "mode_name"
    val COLUMN_BLOCK_NOTIFICATION = "block_notification"
    /**
     * Holds the writable handle opened in the init block at construction; the methods below fetch
     * their own handle through getWritableDatabase or getReadableDatabase instead.
     */
    private var writeableDatabase: SQLiteDatabase

    /**
     * Runs only when the database file does not yet exist. The games table gets every column with
     * a default (overlay 0, crosshair 0, mode 'N/A', block-notification 0), so rows inserted
     * without those values read back as off and 'N/A'.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(
            "create table IF NOT EXISTS " + TABLE_NAME + " (" + COLUMN_ID + " integer primary key," + COLUMN_NAME + " text," + COLUMN_PACKAGE_NAME + " text," + COLUMN_OVERLAY + " integer DEFAULT 0," + CROSSHAIR_ENABLED + " integer DEFAULT 0," + COLUMN_MODE_NAME + " text DEFAULT 'N/A', " + COLUMN_BLOCK_NOTIFICATION + " integer DEFAULT 0" + ")"
        )

        // The block-notification table uses AUTOINCREMENT, so ids of deleted rows are not reused;
        // only name and package are stored.
        db?.execSQL("create table IF NOT EXISTS " + TABLE_NAME_BLOCK_NOTIFICATION + " (" + COLUMN_ID + " integer primary key AUTOINCREMENT," + COLUMN_NAME + " text," + COLUMN_PACKAGE_NAME + " text" + ")")
    }

    /**
     * Each step runs in its own try block and any exception is dropped, because ALTER TABLE ADD
     * COLUMN fails when the column already exists; this lets one path bring any older schema,
     * whichever columns it already has, up to the shape onCreate builds.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldversion: Int, newversion: Int) {
        if (newversion > oldversion) {
            try {
                // Added columns take the same defaults as in onCreate, so rows that existed before
                // the upgrade read as overlay 0, crosshair 0, mode 'N/A' and not blocked.
                db!!.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_OVERLAY + " integer DEFAULT 0")
            } catch (e: Exception) {
            }

            try {
                db!!.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + CROSSHAIR_ENABLED + " integer DEFAULT 0")
            } catch (e: Exception) {
            }
            try {
                db!!.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MODE_NAME + " text DEFAULT 'N/A'")
            } catch (e: Exception) {
            }

            try {
                db!!.execSQL(
                    "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_BLOCK_NOTIFICATION + " integer DEFAULT 0"
                )
            } catch (e: Exception) {
            }

            // IF NOT EXISTS leaves an existing block-notification table untouched.
            try {
                db!!.execSQL("create table IF NOT EXISTS " + TABLE_NAME_BLOCK_NOTIFICATION + " (" + COLUMN_ID + " integer primary key AUTOINCREMENT," + COLUMN_NAME + " text," + COLUMN_PACKAGE_NAME + " text" + ")")
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Adds a game with the overlay switched on (1) and the given crosshair flag; mode name and
     * block flag take the column defaults. Returns true whether or not a row was written, so an
     * existing package is left untouched and the caller cannot tell the two cases apart.
     */
    fun insertApp(name: String, packageName: String, crosshairEnabled: Boolean): Boolean {
        if (!isAppExist(packageName)) {
            val db: SQLiteDatabase = getWritableDatabase()
            val contentValues = ContentValues()

            contentValues.put(COLUMN_NAME, name)
            contentValues.put(COLUMN_PACKAGE_NAME, packageName)
            contentValues.put(COLUMN_OVERLAY, 1)
            contentValues.put(CROSSHAIR_ENABLED, if (crosshairEnabled) 1 else 0)

            db.insert(TABLE_NAME, null, contentValues)
        }
        return true
    }

    /**
     * Adds the package to the block-notification table unless it is already there; like insertApp
     * it always returns true.
     */
    fun insertBlockNotificationApp(name: String, packageName: String): Boolean {
        if (!isBlockNotificationAppExist(packageName)) {
            val db: SQLiteDatabase = getWritableDatabase()
            val contentValues = ContentValues()

            contentValues.put(COLUMN_NAME, name)
            contentValues.put(COLUMN_PACKAGE_NAME, packageName)

            db.insert(TABLE_NAME_BLOCK_NOTIFICATION, null, contentValues)
        }
        return true
    }

    /**
     * Existence is queried twice, once for the log line and once for the check. Unlike the
     * three-argument insertApp, overlay comes from isEnableBoosting and the crosshair column is
     * not set, so a new row gets crosshair 0.
     */
    fun insertApp(appInfo: AppInfo): Boolean {
        Log.d("MyMessage", "ALREADY EXIST : " + isAppExist(appInfo.packageName))
        if (!isAppExist(appInfo.packageName)) {
            val db: SQLiteDatabase = getWritableDatabase()
            val contentValues = ContentValues()

            contentValues.put(COLUMN_NAME, appInfo.appName)
            contentValues.put(COLUMN_PACKAGE_NAME, appInfo.packageName)
            contentValues.put(COLUMN_OVERLAY, if (appInfo.isEnableBoosting) 1 else 0)
            contentValues.put(COLUMN_BLOCK_NOTIFICATION, if (appInfo.enableNotification) 1 else 0)
            contentValues.put(COLUMN_MODE_NAME, appInfo.modeName)

            db.insert(TABLE_NAME, null, contentValues)
            Log.d("MyMessage", "ADDED TO TABLE")

        }
        return true
    }

    /**
     * Writes only when a row for the package exists; an unknown package is not added. Any integer
     * is stored, but the readers below treat only 1 as on.
     */
    fun changeOverlay(packageName: String, overlay: Int) {
        if (isAppExist(packageName)) {
            val db = getWritableDatabase()
            val cv = ContentValues()
            cv.put(COLUMN_OVERLAY, overlay)
            db.update(TABLE_NAME, cv, COLUMN_PACKAGE_NAME + "=?", arrayOf(packageName));
        }
    }

    /**
     * With a null where clause the update touches every row of the games table.
     */
    fun changeAllOverlay(overlay: Int) {
        val db = getWritableDatabase()
        val cv = ContentValues()
        cv.put(COLUMN_OVERLAY, overlay)
        db.update(TABLE_NAME, cv, null, null);
    }

    /**
     * Returns true when at least one row was removed, false when the package had none.
     */
    fun deleteApp(packageName: String): Boolean {
        val db = getWritableDatabase()
        return db.delete(
            TABLE_NAME, COLUMN_PACKAGE_NAME + " = ?", arrayOf(packageName)
        ) > 0
    }

    fun deleteNotificationApp(packageName: String): Boolean {
        val db = getWritableDatabase()
        return db.delete(
            TABLE_NAME_BLOCK_NOTIFICATION, COLUMN_PACKAGE_NAME + " = ?", arrayOf(packageName)
        ) > 0
    }

    /**
     * True when at least one games row has this package; use closes the cursor even if counting
     * throws.
     */
    fun isAppExist(packageName: String): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + COLUMN_PACKAGE_NAME + "=?",
            arrayOf(packageName)
        )
        return cursor.use { it.count > 0 }
    }

    fun isBlockNotificationAppExist(packageName: String): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery(
            "select * from " + TABLE_NAME_BLOCK_NOTIFICATION + " where " + COLUMN_PACKAGE_NAME + "=?",
            arrayOf(packageName)
        )
        return cursor.use { it.count > 0 }
    }

    /**
     * Matches only rows whose overlay is exactly 1.
     */
    fun isAppExistForOverlay(packageName: String): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + COLUMN_PACKAGE_NAME + "=? and " + COLUMN_OVERLAY + "=1",
            arrayOf(packageName)
        )
        return cursor.use { it.count > 0 }
    }

    fun isAnyAppExistForOverlay(): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery(
            "select * from " + TABLE_NAME + " where  " + COLUMN_OVERLAY + "=1",
            null
        )
        return cursor.use { it.count > 0 }
    }

    /**
     * Reads the block_notification column of the games table, not the separate table filled by
     * insertBlockNotificationApp.
     */
    fun isNotificationBlock(packageName: String): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery(
            "select * from " + TABLE_NAME + " where  " + COLUMN_BLOCK_NOTIFICATION + "=1" + " and " + COLUMN_PACKAGE_NAME + "=?",
            arrayOf(packageName)
        )
        return cursor.use { it.count > 0 }
    }

    /**
     * Upsert by package: an existing row only has its crosshair flag changed, while a missing one
     * is created through insertApp, which also turns its overlay on.
     */
    fun addCrossHairOverlay(packageName: String, appName: String, enableCrossHair: Boolean) {
        val writableDatabase = writableDatabase
        if (isAppExist(packageName)) {
            // Update value
            val cv = ContentValues()
            cv.put(CROSSHAIR_ENABLED, if (enableCrossHair) 1 else 0)
            writableDatabase.update(
                TABLE_NAME,
                cv,
                "$COLUMN_PACKAGE_NAME= ?",
                arrayOf(packageName)
            )
        } else {
            // Add new entry
            insertApp(appName, packageName, enableCrossHair)
        }
    }

    /**
     * Same update as addCrossHairOverlay but does nothing when the package has no row.
     */
    fun updateCrossHairValue(packageName: String, crosshairValue: Boolean) {
        val writableDatabase = writableDatabase
        if (isAppExist(packageName)) {
            // Update value
            val cv = ContentValues()
            cv.put(CROSSHAIR_ENABLED, if (crosshairValue) 1 else 0)
            writableDatabase.update(
                TABLE_NAME,
                cv,
                "$COLUMN_PACKAGE_NAME= ?",
                arrayOf(packageName)
            )
        }
    }

    /**
     * On an empty cursor moveToFirst leaves it after the last row, so the name lookup is skipped
     * and the package name itself is returned; for example an unknown "com.example.game" returns
     * "com.example.game". When several rows match, the first row's name is used.
     */
    fun getAppName(packageName: String): String {
        val db = getReadableDatabase()
        val c = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + COLUMN_PACKAGE_NAME + " = ?",
            arrayOf(packageName)
        )
        c.moveToFirst()
        var appName = packageName
        if (!c.isAfterLast) {
            appName = c.getString(c.getColumnIndex(COLUMN_NAME))
        }
        c.close()
        return appName
    }

    /**
     * Returns 0 when the package has no row, the same value as an existing row with overlay off.
     */
    fun getOverlayValue(packageName: String): Int {
        val db = getReadableDatabase()
        val c = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + COLUMN_PACKAGE_NAME + " = ?",
            arrayOf(packageName)
        )
        c.moveToFirst()
        var value = 0
        if (!c.isAfterLast) {
            value = c.getInt(c.getColumnIndex(COLUMN_OVERLAY))
        }
        c.close()
        return value
    }

    /**
     * Like getOverlayValue: 0 both for a missing package and for a row with crosshair off.
     */
    fun getCrosshairValue(packageName: String): Int {
        val db = getReadableDatabase()
        val c = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + COLUMN_PACKAGE_NAME + " = ?",
            arrayOf(packageName)
        )
        c.moveToFirst()
        var value = 0
        if (!c.isAfterLast) {
            value = c.getInt(c.getColumnIndex(CROSSHAIR_ENABLED))
        }
        c.close()
        return value
    }

    /**
     * Returns every games row, not only those with overlay on; isOverLay says which. On an empty
     * table the cursor starts after the last row, so the loop body never runs. Each flag is true
     * only when the stored integer is exactly 1.
     */
    fun getAllAppsForOverlay(): ArrayList<App> {
        val list = ArrayList<App>()
        val db = getReadableDatabase()
        val c = db.rawQuery("select * from " + TABLE_NAME, null)
        c.moveToFirst()

        while (!c.isAfterLast) {
            if (c.count > 0) {
                val app = App()
                app.isOverLay = c.getInt(c.getColumnIndex(COLUMN_OVERLAY)) == 1
                app.app_name = c.getString(c.getColumnIndex(COLUMN_NAME))
                app.packageName = c.getString(c.getColumnIndex(COLUMN_PACKAGE_NAME))
                app.modeName = c.getString(c.getColumnIndex(COLUMN_MODE_NAME))
                app.blockNotification =
                    c.getInt(c.getColumnIndex(COLUMN_BLOCK_NOTIFICATION)) == 1
                app.isCrossHairOverlay = c.getInt(c.getColumnIndex(CROSSHAIR_ENABLED)) == 1

                list.add(app)
                c.moveToNext()
            } else {
                break
            }
        }
        c.close()
        return list
    }

    /**
     * Only name and package are filled in; the other App fields keep whatever App() starts them
     * with.
     */
    fun getAllBlockNotificationApps(): ArrayList<App> {
        val list = ArrayList<App>()
        val db = getReadableDatabase()
        val c = db.rawQuery("select * from " + TABLE_NAME_BLOCK_NOTIFICATION, null)
        c.moveToFirst()

        while (!c.isAfterLast) {
            if (c.count > 0) {
                val app = App()
                app.app_name = c.getString(c.getColumnIndex(COLUMN_NAME))
                app.packageName = c.getString(c.getColumnIndex(COLUMN_PACKAGE_NAME))
                list.add(app)
                c.moveToNext()
            } else {
                break
            }
        }
        c.close()
        return list
    }

    /**
     * Filters on crosshair = 1; mode name and block flag are not read into the returned objects.
     */
    fun getCrosshairEnabledApps(): ArrayList<App> {
        val list = ArrayList<App>()
        val db = getReadableDatabase()
        val c = db.rawQuery(
            "select * from " + TABLE_NAME + " where " + CROSSHAIR_ENABLED + " = 1", null
        )
        c.moveToFirst()
        while (!c.isAfterLast) {
            if (c.count > 0) {
                val app = App()
                app.isOverLay = c.getInt(c.getColumnIndex(COLUMN_OVERLAY)) == 1
                app.app_name = c.getString(c.getColumnIndex(COLUMN_NAME))
                app.packageName = c.getString(c.getColumnIndex(COLUMN_PACKAGE_NAME))
                app.isCrossHairOverlay = c.getInt(c.getColumnIndex(CROSSHAIR_ENABLED)) == 1
                list.add(app)
                c.moveToNext()
            } else {
                break
            }
        }
        c.close()
        return list
    }

    /**
     * Recomputed with a fresh query on each access; lists the package name of every games row, in
     * the order SQLite returns them.
     */
    val allApps: ArrayList<String>
        get() {
            val allApps = ArrayList<String>()
            val db = getReadableDatabase()
            val c = db.rawQuery("select * from " + TABLE_NAME, null)
            c.moveToFirst()
            while (!c.isAfterLast) {
                allApps.add(c.getString(c.getColumnIndex(COLUMN_PACKAGE_NAME)))
                c.moveToNext()
            }
            c.close()
            return allApps
        }

    /**
     * True when the games table holds at least one row, whatever its flags.
     */
    fun any(): Boolean {
        val db = getReadableDatabase()
        val cursor = db.rawQuery("select * from $TABLE_NAME", null)
        return cursor.use { it.count > 0 }
    }

    companion object {
        val DATABASE_NAME = "GameBooster.db"
        /**
         * Raising this number makes Android call onUpgrade on devices holding an older file at the
         * next open.
         */
        private val DATABASE_VERSION = 9
    }


    /**
     * Sits after all property initializers, because Kotlin runs initializers and init blocks in
     * declaration order; opening here may trigger onCreate or onUpgrade, which need the table and
     * column names already set.
     */
    init {
        writeableDatabase = getWritableDatabase()
    }
}
