/*
 * Drives one database named example through open, creating a table with two rows, begin, a third
 * insert, commit, select all, is-open and close, in that order. The shared callbacks only print
 * what they get, so the test asserts nothing and fails only if a call or a cast throws.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Plays the uni-app runtime's part for a page's script: fills the options objects and calls the
 * ...ByJs functions in turn, printing what each callback gets. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Casts the first argument, so a success callback handed anything other than SQLiteSuccess
     * throws ClassCastException.
     */
    private val success = UTSCallback { args ->
        val res = args[0] as SQLiteSuccess
        println("success: ${res.errMsg} data=${res.data} result=${res.result}")
    }
    private val fail = UTSCallback { args ->
        val res = args[0] as SqliteFail
        println("fail: ${res.errCode} ${res.errMsg} errMsgs=${res.errMsgs}")
    }

    private fun database() = DatabaseOptionsJSONObject().also {
        it.name = "example"; it.success = success; it.fail = fail
    }

    private fun sql(vararg sql: String) = SqlOperationOptionsJSONObject().also {
        it.name = "example"; it.sql = utsArrayOf(*sql); it.success = success; it.fail = fail
    }

    private fun transaction(operation: String) = SqlTransactionOptionsJSONObject().also {
        it.name = "example"; it.operation = operation; it.success = success; it.fail = fail
    }

    @Test
    fun run() {
        // Robolectric supplies the application, and it is assigned before the first open so that
        // every later call finds a context.
        UTSAndroid.context = RuntimeEnvironment.getApplication()
        openDatabaseByJs(database())
        executeSqlByJs(sql("CREATE TABLE fruit (id INTEGER PRIMARY KEY, name TEXT, price REAL)",
            "INSERT INTO fruit (name, price) VALUES ('apple', 1.5)", "INSERT INTO fruit (name, price) VALUES ('pear', 2.25)"))
        // The insert between begin and commit runs inside the transaction.
        transactionByJs(transaction("begin"))
        executeSqlByJs(sql("INSERT INTO fruit (name, price) VALUES ('plum', 0.75)"))
        transactionByJs(transaction("commit"))
        selectSqlByJs(sql("SELECT * FROM fruit"))
        isOpenDatabaseByJs(database())
        closeDatabaseByJs(database())
    }
}
