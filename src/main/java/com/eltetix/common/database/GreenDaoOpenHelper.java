/*
 * Opens the greenDAO schema. A new database drops and creates every table, and an upgrade only
 * creates tables that don't exist yet, keeping existing rows. A downgrade drops every table and
 * recreates it empty. The constructor adds the NO_LOCALIZED_COLLATORS open flag to the base
 * helper's open parameters.
 */
package com.eltetix.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltetix.common.database.dao.DaoMaster;

import java.lang.reflect.Field;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

public class GreenDaoOpenHelper extends DaoMaster.OpenHelper {

    public static final String TAG = "GreenDaoDatabase";

    public GreenDaoOpenHelper(Context context, String name) {
        super(context, name);

        // Runs before any getWritableDatabase call, since the flag only takes effect when the
        // database is opened.
        fixOpenFlags();
    }

    // 当指定版本的数据库不存在时 调用创建数据库
    @Override
    public void onCreate(Database db) {
        DaoMaster.dropAllTables(db,true);
        DaoMaster.createAllTables(db,true);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db,true);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Wrapped because DaoMaster's table methods take greenDAO's Database type, not the
        // platform SQLiteDatabase passed here.
        StandardDatabase db = new StandardDatabase(database);
        DaoMaster.dropAllTables(db,true);
        DaoMaster.createAllTables(db,true);
    }

    // Adds an open flag to SQLiteOpenHelper's private params builder via reflection
    private void fixOpenFlags() {

        try {
            Field openParamsBuilderField = SQLiteOpenHelper.class.getDeclaredField("mOpenParamsBuilder");
            openParamsBuilderField.setAccessible(true);
            Object openParamsBuilder = openParamsBuilderField.get(this);

            if (openParamsBuilder instanceof SQLiteDatabase.OpenParams.Builder) {
                ((SQLiteDatabase.OpenParams.Builder) openParamsBuilder).addOpenFlags(SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // If the field is missing or inaccessible, the database opens with its default flags.
            e.printStackTrace();
        }
    }
}
