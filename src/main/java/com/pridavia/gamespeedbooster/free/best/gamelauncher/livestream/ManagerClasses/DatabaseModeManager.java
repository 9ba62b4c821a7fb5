/*
 * Stores configuration modes and per-app mode assignments in a private SQLite database, reached
 * through one shared instance. The constructor opens or creates the database and both tables.
 * modestable holds one row per mode name, with every field kept as text. appstable links a package
 * name to a mode name. Writers turn booleans into "1"/"0" and numbers into strings, and readers
 * parse them back. App lookups resolve the stored mode name through getSingleMode, so an
 * assignment whose mode row is gone yields null.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class
DatabaseModeManager {
    public static DatabaseModeManager instance = null;
    SQLiteDatabase sqLiteDatabase;
    public Context context;
    private String modes_table = "modestable";
    private String app_table = "appstable";
    private String database_name = "GameBoosterDatabase";

    private DatabaseModeManager(Context context) {
        this.context = context;
        OpenCreateDatabse();
    }

    /**
     * Builds the instance on the first call only; that call's context is kept, and the contexts
     * passed on later calls are ignored.
     */
    public static DatabaseModeManager getDatabaseInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseModeManager(context);
        }
        return instance;
    }

    public void OpenCreateDatabse() {
        sqLiteDatabase = context.openOrCreateDatabase(database_name, Context.MODE_PRIVATE, null, null);
        // IF NOT EXISTS keeps the rows of earlier runs. modename is the primary key, and addMode
        // checks the name before inserting.
        String modestable = "CREATE TABLE IF NOT EXISTS " + modes_table + " (modename VAR PRIMARY KEY,mobiledata VAR,bluetooth VAR,brightness VAR,autosync VAR,screenrotation VAR,sounds VAR,icon VAR,description var)";
        sqLiteDatabase.execSQL(modestable);
        // This table has no key. One row per package holds only because setAppMode deletes the old
        // row before inserting.
        String appstable = "CREATE TABLE IF NOT EXISTS " + app_table + " (modename VAR,apppackagename VAR)";
        sqLiteDatabase.execSQL(appstable);
    }

    /**
     * Returns false without writing when the name already exists, for example when "Long Play" is
     * added a second time. ModeName must be non-null, since the name check calls replace on it.
     */
    public boolean addMode(ConfigurationModes modes) {

        if (isNameAlreadyTaken(modes)) {
            return false;
        }

        String sql = "INSERT INTO " + modes_table + " (modename, mobiledata,bluetooth,brightness,autosync,screenrotation,sounds,icon,description) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);

        statement.bindString(1, modes.ModeName);
        statement.bindString(2, modes.Mobiledata ? "1" : "0");
        statement.bindString(3, modes.Bluetooth ? "1" : "0");
        statement.bindString(4, modes.Brightness + "");
        // Screenrotation is bound to the autosync column and Autoasync to the screenrotation
        // column. Both readers take each flag from that same column, so values come back
        // unchanged. Changing only the binding or only the readers would swap the two flags.
        statement.bindString(5, modes.Screenrotation ? "1" : "0");
        statement.bindString(6, modes.Autoasync ? "1" : "0");
        statement.bindString(7, modes.Sound + "");
        statement.bindString(8, modes.Icon + "");
        // If Description is null, concatenation stores the text null, and readers get that text
        // back.
        statement.bindString(9, modes.Description + "");
        statement.executeInsert();
        return true;

    }

    /**
     * Replaces a mode by deleting its row and inserting the new values. The delete matches the
     * same escaped name that addMode's check uses, so the check finds no row and the insert goes
     * ahead. A changed ModeName instead leaves the row under the old name in place.
     */
    public boolean updateMode(ConfigurationModes modes) {
        // Doubling single quotes keeps the name inside the SQL literal: Kid's Mode becomes 'Kid''s
        // Mode'.
        String modename = modes.ModeName.replace("'", "''");
        sqLiteDatabase.execSQL("delete from " + modes_table + " where modename = '" + modename + "'");
        return addMode(modes);
    }


    /**
     * Reads every mode row in table order into new objects, and an empty table yields an empty
     * list. Any flag text other than "0" reads as true. Integer.parseInt throws on brightness,
     * sounds or icon text that is not numeric.
     */
    public List<ConfigurationModes> getallModes() {

        List<ConfigurationModes> list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + modes_table;
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {

            ConfigurationModes configurationModes = new ConfigurationModes();

            configurationModes.ModeName = cursor.getString(cursor.getColumnIndex("modename"));
            configurationModes.Description = cursor.getString(cursor.getColumnIndex("description"));
            configurationModes.Mobiledata = !cursor.getString(cursor.getColumnIndex("mobiledata")).equals("0");
            configurationModes.Bluetooth = !cursor.getString(cursor.getColumnIndex("bluetooth")).equals("0");
            configurationModes.Brightness = Integer.parseInt(cursor.getString(cursor.getColumnIndex("brightness")));
            configurationModes.Screenrotation = !cursor.getString(cursor.getColumnIndex("autosync")).equals("0");
            configurationModes.Autoasync = !cursor.getString(cursor.getColumnIndex("screenrotation")).equals("0");
            configurationModes.Sound = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sounds")));
            configurationModes.Icon = Integer.parseInt(cursor.getString(cursor.getColumnIndex("icon")));
            list.add(configurationModes);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when no mode has this name, such as a mode an app is still assigned to after
     * clearDataBase.
     */
    public ConfigurationModes getSingleMode(String name) {

        List<ConfigurationModes> list = new ArrayList<>();
        String mode_name = name.replace("'", "''");
        String selectQuery = "SELECT  * FROM " + modes_table + " where modename = '" + mode_name + "'";

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {

            ConfigurationModes configurationModes = new ConfigurationModes();

            configurationModes.ModeName = cursor.getString(cursor.getColumnIndex("modename"));
            configurationModes.Description = cursor.getString(cursor.getColumnIndex("description"));
            configurationModes.Mobiledata = !cursor.getString(cursor.getColumnIndex("mobiledata")).equals("0");
            configurationModes.Bluetooth = !cursor.getString(cursor.getColumnIndex("bluetooth")).equals("0");
            configurationModes.Brightness = Integer.parseInt(cursor.getString(cursor.getColumnIndex("brightness")));
            configurationModes.Screenrotation = !cursor.getString(cursor.getColumnIndex("autosync")).equals("0");
            configurationModes.Autoasync = !cursor.getString(cursor.getColumnIndex("screenrotation")).equals("0");
            configurationModes.Sound = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sounds")));
            configurationModes.Icon = Integer.parseInt(cursor.getString(cursor.getColumnIndex("icon")));
            list.add(configurationModes);
        }
        cursor.close();
        // modename is the primary key, so at most one row matches and the list holds zero or one
        // entry.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Compares the escaped name exactly. SQLite's default comparison is case-sensitive, so "long
     * play" does not collide with "Long Play" here.
     */
    public boolean isNameAlreadyTaken(ConfigurationModes modes) {
        String mode_name = modes.ModeName.replace("'", "''");
        String selectQuery = "SELECT  * FROM " + modes_table + " where modename = '" + mode_name + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        int c = cursor.getCount();
        cursor.close();
        if (c > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps each package name to its full mode. A row naming a deleted mode maps to null.
     */
    public HashMap<String, ConfigurationModes> getAllAppsMode() {
        HashMap<String, ConfigurationModes> list = new HashMap<String, ConfigurationModes>();
        String selectQuery = "SELECT  * FROM " + app_table;

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // Each appstable row costs one getSingleMode query. A package with two rows keeps the one
        // read last, because put replaces the earlier value.
        while (cursor.moveToNext()) {
            String packageName = cursor.getString(cursor.getColumnIndex("apppackagename"));
            ConfigurationModes configurationModes = getSingleMode(cursor.getString(cursor.getColumnIndex("modename")));
            list.put(packageName, configurationModes);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns null when the package has no row. Otherwise the loop runs at least once, so the
     * object created on the first line is replaced by the mode of the last matching row. That mode
     * is null when its row was deleted.
     */
    public ConfigurationModes getAppMode(String packagename) {
        ConfigurationModes configurationModes = new ConfigurationModes();
        String selectQuery = "SELECT  * FROM " + app_table + " where apppackagename = ?";

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{packagename});
        int c = cursor.getCount();
        if (c <= 0) {
            cursor.close();
            return null;
        }

        while (cursor.moveToNext()) {
            configurationModes = getSingleMode(cursor.getString(cursor.getColumnIndex("modename")));
        }
        cursor.close();
        return configurationModes;
    }

    /**
     * Keeps at most one row per package by removing any existing assignment and then inserting.
     * The mode name is not checked against modestable, so an unknown name is stored and later
     * resolves to null.
     */
    public void setAppMode(String packagename, String modename) {
        if (isAppModeAlreadySet(packagename)) {
            deleteAppMode(packagename);
        }
        addMode(packagename, modename);
    }

    public void deleteAppMode(String packagename) {
        String sql = "delete from " + app_table + " where apppackagename = ?";
        sqLiteDatabase.execSQL(sql, new Object[]{packagename});
    }

    /**
     * Inserts with no duplicate check; setAppMode removes the old row first.
     */
    private void addMode(String packagename, String modename) {
        String sql = "INSERT INTO " + app_table + " (modename, apppackagename) VALUES (?, ?)";
        SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);
        statement.bindString(1, modename);
        statement.bindString(2, packagename);
        statement.executeInsert();

    }

    public boolean isAppModeAlreadySet(String packagename) {
        String selectQuery = "SELECT  * FROM " + app_table + " where apppackagename = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{packagename});
        int c = cursor.getCount();
        cursor.close();
        if (c > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Empties modestable only; appstable keeps its rows.
     */
    public void clearDataBase() {
        String sql = "delete from " + modes_table;
        sqLiteDatabase.execSQL(sql);
    }
}
