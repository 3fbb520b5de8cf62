/*
 * Opens a SQLite database file by name through Android's SQLiteOpenHelper, using the app context,
 * the default cursor factory and schema version 1; create and upgrade do nothing.
 */
package uts.sdk.modules.limeSqlite

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import io.dcloud.uts.UTSAndroid

/**
 * Android 处理sqlite的工具封装
 */
open class Sqlite : SQLiteOpenHelper {
    private var databaseName: String = ""
    /**
     * The !! throws a NullPointerException if the app context is not yet available.
     */
    constructor(name : String) : super(UTSAndroid.getAppContext()!!, name, null, 1) {
        this.databaseName = name
    }

    /**
     * Left empty, so a new database file starts with no tables.
     */
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
