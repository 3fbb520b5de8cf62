/*
 * Keeps a module-wide registry of named SQLite helpers and offers callback-style calls to open,
 * check and close a database, run transactions, execute statements and run queries. Each call
 * first rebuilds its options so that complete runs right after success or fail, with the same
 * result. It then looks up the helper by name in sqliteMap. Only openDatabase adds entries and
 * only a successful closeDatabase removes them, so every other call on a name that was not opened
 * fails with 9010003. The ByJs functions copy JSON-object options into typed options and forward
 * to the same calls.
 */
package uts.sdk.modules.limeSqlite

import android.database.Cursor

import io.dcloud.uts.Map
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSRegExp
import io.dcloud.uts.replace
import io.dcloud.uts.utsArrayOf

/**
 * In executeSql, data gets one entry per statement. In selectSql, data gets one positional value
 * array per row, and result gets a matching object keyed by column name.
 */
interface SQLiteSuccess {
	var data: UTSArray<Any>
	var result: UTSArray<UTSJSONObject>
	var errMsg: String
}

/**
 * errMsgs is filled on a failed executeSql with every statement outcome, and on a failed selectSql
 * with one message per failed query.
 */
interface SqliteFail {
    val errCode: Number
	var errMsg: String
	var errMsgs: UTSArray<Any>
}

//定义与UniApp错误处理一致的错误类型
val uniErrorSubject: String = "lime-sqlite"
/**
 * Keys are the codes that the functions below pass to SqliteFailImpl, from 9010001 to 9010007.
 */
val sqliteErrors: Map<Number, String> = Map<Number, String>(
    utsArrayOf(
		utsArrayOf<Any>(9010001, "打开失败"),
		utsArrayOf<Any>(9010002, "未打开"),
		utsArrayOf<Any>(9010003, "数据库不存在"),
		utsArrayOf<Any>(9010004, "begin操作失败"),
        utsArrayOf<Any>(9010005, "commit操作失败"),
		utsArrayOf<Any>(9010006, "commit操作失败"),
        utsArrayOf<Any>(9010007, "操作失败")
    )
)

/**
 * Shared by all calls and keyed by database name. Entries are added by openDatabase and deleted by
 * closeDatabase only after a successful close.
 */
var sqliteMap : Map<String, Sqlite> = Map<String, Sqlite>()

/**
 * The cursor must be positioned on a row. INTEGER becomes Long, FLOAT becomes Double, BLOB becomes
 * a byte array and NULL becomes null. Any other type code falls back to getString.
 */
val getValue = fun(cursor: Cursor, i: Int): Any? {
    when (cursor.getType(i)) {
        Cursor.FIELD_TYPE_NULL -> {
            return null
        }
        Cursor.FIELD_TYPE_INTEGER -> {
            return cursor.getLong(i)
        }
        Cursor.FIELD_TYPE_FLOAT -> {
            return cursor.getDouble(i)
        }
        Cursor.FIELD_TYPE_STRING -> {
            return cursor.getString(i)
        }
        Cursor.FIELD_TYPE_BLOB -> {
            return cursor.getBlob(i)
        }
        else -> {
            return cursor.getString(i)
        }
    }
    
}

/**
 * Wraps a success or fail callback so that complete runs right after it, with the same result.
 */
private fun <T : Any> thenComplete(callback: ((res: T) -> Unit)?, complete: ((res: Any) -> Unit)?): (res: T) -> Unit =
    { res -> callback?.invoke(res); complete?.invoke(res) }

/**
 * 打开数据库
 */
fun openDatabase(options: DatabaseOptions) {
	// Shadowing the parameter means the rest of the function sees only the wrapped callbacks, so
	// complete fires once after whichever of success or fail runs.
	@Suppress("NAME_SHADOWING")
	val options = DatabaseOptions(options.name, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
	// An existing helper is reused, so opening the same name twice shares one helper.
	var sqlite = sqliteMap.get(options.name)
	if(sqlite ==null) {
		sqlite = Sqlite(options.name)
		sqliteMap.set(options.name, sqlite)
	}
    try {
        //获取可写实例
        sqlite.getWritableDatabase()
        options.success?.invoke(SQLiteSuccessImpl("openDatabase"))
    } catch (e: Throwable) {
        options.fail?.invoke(SqliteFailImpl(9010001, e.message))
    }
}

/**
 * 检测数据库是否打开
 */
fun isOpenDatabase(options: DatabaseOptions) {
	@Suppress("NAME_SHADOWING")
	val options = DatabaseOptions(options.name, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
	val sqlite = sqliteMap.get(options.name)
	
	// An unknown name means openDatabase was never called for it, or the database was closed
	// since.
	if(sqlite ==null) {
		options.fail?.invoke(SqliteFailImpl(9010003))
		return
	}
    try {
        val database = sqlite.getWritableDatabase()
        // A null or closed handle gives 9010002. An exception while getting the handle is reported
        // as 9010003 instead.
        if (database == null || !database.isOpen) {
            options.fail?.invoke(SqliteFailImpl(9010002))
            return
        }

        options.success?.invoke(SQLiteSuccessImpl("isOpenDatabase"))
    } catch (e: Throwable) {
        options.fail?.invoke(SqliteFailImpl(9010003, e.message))
    }
}

/**
 * 关闭数据库
 */
fun closeDatabase(options: DatabaseOptions) {
	@Suppress("NAME_SHADOWING")
	val options = DatabaseOptions(options.name, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
	val sqlite = sqliteMap.get(options.name)
	if(sqlite !=null) {
        val database = sqlite.getWritableDatabase()
        // If the handle is already closed, the registry entry is kept and 9010002 is reported.
        if (database != null && database.isOpen) {
			database.close()
			options.success?.invoke(SQLiteSuccessImpl("closeDatabase"))
			sqliteMap.delete(options.name)
        }else{
            options.fail?.invoke(SqliteFailImpl(9010002))
        }
    }else {
        options.fail?.invoke(SqliteFailImpl(9010003))
    }
}

/**
 * 事务操作（begin、commit、rollback）
 */
fun transaction(options: SqlTransactionOptions) {
	@Suppress("NAME_SHADOWING")
	val options = SqlTransactionOptions(options.name, options.operation, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
	val sqlite = sqliteMap.get(options.name)
	if(sqlite != null) {
        val operation = options.operation
        // Raw BEGIN, COMMIT and ROLLBACK statements are run on the helper's handle, so begin and a
        // later commit or rollback can come from separate calls.
        val database = sqlite.getReadableDatabase()
        // 9010007 is the fallback for any operation not in this map. Such an operation matches no
        // branch below, runs nothing and still reports success.
        val errCodes = Map<String, Number>(
            utsArrayOf(
                utsArrayOf<Any>("begin", 9010004),
                utsArrayOf<Any>("commit", 9010005),
                utsArrayOf<Any>("rollback", 9010006)
            )
        )
        try {
            when (operation){
                "commit" -> database.execSQL("COMMIT")
                "rollback" -> database.execSQL("ROLLBACK")
                "begin" -> database.execSQL("BEGIN TRANSACTION")
            }
            options.success?.invoke(SQLiteSuccessImpl("transaction"))
        }catch ( error: Throwable) {

            options.fail?.invoke(SqliteFailImpl(errCodes.get(operation) ?: 9010007, error.message))
        }
    }else {
        options.fail?.invoke(SqliteFailImpl(9010003))
    }
}

/**
 * 执行SQL语句
 */
fun executeSql(options: SqlOperationOptions) {
	@Suppress("NAME_SHADOWING")
	val options = SqlOperationOptions(options.name, options.sql, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
    val sqlite = sqliteMap.get(options.name)
    if(sqlite != null) {
        try {
            val database = sqlite.getReadableDatabase()
            val result: SQLiteSuccess = SQLiteSuccessImpl("executeSql")
            var fail = false
            // Entries run in order and independently, so a failing statement does not stop later
            // ones. For example, ["CREATE TABLE t(a)", "   ", "bad"] gives data [true, false,
            // "<error message>"] and sets fail.
            for (s in options.sql) {
                // Leading whitespace is stripped, so a whitespace-only entry counts as empty.
                val ts = s.replace(UTSRegExp("^\\s+", ""), "")
                // 空字符串，push false
                if (ts.length > 0) {
                    try {
                        database.execSQL(ts)
                        result.data.push(true)
                    } catch (e: Throwable) {
                        fail = true
                        // A failed statement records its exception message, or false when there is
                        // none.
                        result.data.push(e.message ?: false)
                    }
                }else  result.data.push(false)
            }
            // On any failure, the full per-statement array goes out as errMsgs with code 9010007.
            // Statements that succeeded earlier are not undone here.
            if (fail) {
                var e = SqliteFailImpl(9010007)
                e.errMsgs = result.data
                options.fail?.invoke(e)
            } else {
                options.success?.invoke(result)
            }
        }catch (e: Throwable) {
            // This catches errors outside the per-statement loop, such as getting the database
            // handle.
            options.fail?.invoke(SqliteFailImpl(9010007, e.message))
        }
    } else {
        options.fail?.invoke(SqliteFailImpl(9010003))
    }
}

/**
 * 查询SQL语句
 */
fun selectSql(options: SqlOperationOptions) {
	@Suppress("NAME_SHADOWING")
	val options = SqlOperationOptions(options.name, options.sql, thenComplete(options.success, options.complete), thenComplete(options.fail, options.complete))
    val sqlite = sqliteMap.get(options.name)
    if(sqlite != null) {
        try {
            val database = sqlite.getReadableDatabase()
            val result: SQLiteSuccess = SQLiteSuccessImpl("selectSql")

            val errMsgs: UTSArray<Any> = utsArrayOf()
            var fail = false
            for (s in options.sql) {
                val rs = s.replace(UTSRegExp("^\\s+", ""), "")
                // Unlike executeSql, blank entries are skipped with no placeholder.
                if(rs.length<=0) continue
                var cursor: Cursor? = null
                try {
                    cursor = database.rawQuery(rs, null);
                    //判断Cursor中是否有数据
                    if (cursor.moveToFirst()) {
                        //遍历Cursor对象
                        do {
                            // Rows from every query go into the same data and result arrays. Two
                            // queries returning 2 and 3 rows give 5 entries, with nothing marking
                            // where one query ends.
                            val cols = cursor.getColumnCount()
                            val names = cursor.getColumnNames();

                            val item = utsArrayOf<Any?>()
                            val obj = UTSJSONObject()
                            for (i in 0 until cols) {
                                val key = names[i]
                                val value = getValue(cursor, i)
                                item.push(value)
                                // If two columns share a name, as a join can produce, item keeps
                                // both values but obj keeps only the later one under that key.
                                obj.set(key, value)
                            }
                            result.data.push(item)
                            result.result.push(obj)
                        }while(cursor.moveToNext())

                    }
                    // The cursor is closed on both the normal path and the error path.
                    cursor.close()
                } catch (error: Throwable) {
                    cursor?.close()
                    // If the error has no message, the text "操作失败：" followed by the query text is
                    // used instead.
                    errMsgs.push(error.message ?: "操作失败："+rs)
                    fail = true
                }
            }
            // On failure, rows collected from queries that succeeded are dropped and only errMsgs
            // is reported.
            if (fail) {
                var e = SqliteFailImpl(9010007)
                e.errMsgs = errMsgs
                options.fail?.invoke(e)
            } else {
                options.success?.invoke(result)
            }
        }catch (e: Throwable) {
            options.fail?.invoke(SqliteFailImpl(9010007, e.message))
        }
    }else {
        options.fail?.invoke(SqliteFailImpl(9010003))
    }
    
}
// open-database
fun openDatabaseByJs(options: DatabaseOptionsJSONObject) {
	// Each lambda forwards to the matching JSON-object callback, which may be null. These lambdas
	// are then wrapped again inside openDatabase.
	openDatabase(DatabaseOptions(
		options.name, 
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}

// is-open-database
fun isOpenDatabaseByJs(options: DatabaseOptionsJSONObject) {
	isOpenDatabase(DatabaseOptions(
		options.name, 
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}

// close-database
fun closeDatabaseByJs(options: DatabaseOptionsJSONObject) {
	closeDatabase(DatabaseOptions(
		options.name, 
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}

// transaction
fun transactionByJs(options: SqlTransactionOptionsJSONObject) {
	// The operation string is passed through unchecked, so an unknown value reports success
	// without running anything.
	transaction(SqlTransactionOptions(
		options.name,
		options.operation,  
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}

// execute-sql
fun executeSqlByJs(options: SqlOperationOptionsJSONObject) {
	// The sql entries pass through unchanged. Trimming, skipping blank entries and per-statement
	// results are all handled by executeSql.
	executeSql(SqlOperationOptions(
		options.name,
		options.sql,  
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}

// select-sql
fun selectSqlByJs(options: SqlOperationOptionsJSONObject) {
	selectSql(SqlOperationOptions(
		options.name,
		options.sql,  
		{ res:SQLiteSuccess -> 
            options.success?.invoke(res)
		},
		{ res:SqliteFail -> 
            options.fail?.invoke(res)
		},
		{ res:Any -> 
            options.complete?.invoke(res)
         }
	))
}
