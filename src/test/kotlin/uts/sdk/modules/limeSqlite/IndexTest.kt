/*
 * Checks each ...ByJs entry point by recording every callback into calls as a kind and its first
 * argument, then asserting on the first recorded entry. Each test opens a database under its own
 * name before issuing SQL. The assertions pin down the errMsg texts, the error codes 9010001,
 * 9010003, 9010005 and 9010007, the per-statement flags in data and errMsgs, and complete
 * following success or fail with the same object.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.utsArrayOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    /**
     * Every callback appends to this list in call order, and first clears it beforehand, so it
     * holds only the latest call's callbacks.
     */
    private val calls = mutableListOf<Pair<String, Any?>>()

    private fun callback(kind: String) = UTSCallback { args -> calls.add(kind to args[0]) }

    private fun database(name: String) = DatabaseOptionsJSONObject().also {
        it.name = name; it.success = callback("success"); it.fail = callback("fail"); it.complete = callback("complete")
    }

    private fun sql(name: String, vararg sql: String) = SqlOperationOptionsJSONObject().also {
        it.name = name; it.sql = utsArrayOf(*sql)
        it.success = callback("success"); it.fail = callback("fail"); it.complete = callback("complete")
    }

    private fun transaction(name: String, operation: String) = SqlTransactionOptionsJSONObject().also {
        it.name = name; it.operation = operation
        it.success = callback("success"); it.fail = callback("fail"); it.complete = callback("complete")
    }

    /** Runs one call and returns what its first callback got, checking that callback's kind. */
    private fun first(kind: String, call: () -> Unit): Any? {
        calls.clear()
        call()
        // calls.first() throws NoSuchElementException if the call invoked no callback, so a silent
        // call also fails the test.
        assertEquals(kind, calls.first().first)
        return calls.first().second
    }

    private fun succeeds(call: () -> Unit) = first("success", call) as SQLiteSuccess

    private fun fails(call: () -> Unit) = first("fail", call) as SqliteFail

    /**
     * Returns the first data entry of SELECT COUNT(*): a one-element list such as listOf(3L) when
     * the table has three rows.
     */
    private fun count(name: String, table: String) =
        succeeds { selectSqlByJs(sql(name, "SELECT COUNT(*) FROM $table")) }.data[0] as List<*>

    @Before
    fun setUp() {
        UTSAndroid.context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun openAndIsOpen() {
        assertEquals("openDatabase:ok", succeeds { openDatabaseByJs(database("open")) }.errMsg)
        assertEquals("isOpenDatabase:ok", succeeds { isOpenDatabaseByJs(database("open")) }.errMsg)
        // A name containing a slash cannot be opened, giving errCode 9010001 with a non-empty
        // message.
        val failure = fails { openDatabaseByJs(database("no/such")) }
        assertEquals(9010001, failure.errCode)
        assertTrue(failure.errMsg.isNotEmpty())
    }

    @Test
    fun closeForgetsTheDatabase() {
        succeeds { openDatabaseByJs(database("close")) }
        assertEquals("closeDatabase:ok", succeeds { closeDatabaseByJs(database("close")) }.errMsg)
        // After close the name is unknown, so is-open, a second close and SQL on it all fail with
        // 9010003.
        for (call in listOf({ isOpenDatabaseByJs(database("close")) }, { closeDatabaseByJs(database("close")) },
                { executeSqlByJs(sql("close", "SELECT 1")) })) {
            val failure = fails(call)
            assertEquals(9010003, failure.errCode)
            assertEquals("数据库不存在", failure.errMsg)
        }
    }

    @Test
    fun executeSqlReportsEachStatement() {
        succeeds { openDatabaseByJs(database("execute")) }
        // The leading spaces do not stop the insert, and data holds one true per statement.
        val created = succeeds { executeSqlByJs(sql("execute", "CREATE TABLE t (v INTEGER)", "  INSERT INTO t VALUES (1)")) }
        assertEquals(listOf(true, true), created.data)
        // Traced: the first insert succeeds (true), the empty string is reported as false, the
        // missing table gives a message naming none, and the last insert still runs (true). The
        // count of 3 is values 1, 2 and 4, so the failure undoes neither the earlier insert nor
        // the later one.
        val failure = fails { executeSqlByJs(sql("execute", "INSERT INTO t VALUES (2)", "", "INSERT INTO none VALUES (3)", "INSERT INTO t VALUES (4)")) }
        assertEquals(9010007, failure.errCode)
        assertEquals("操作失败", failure.errMsg)
        assertEquals(listOf(true, false), failure.errMsgs.subList(0, 2))
        assertTrue((failure.errMsgs[2] as String).contains("none"))
        assertEquals(true, failure.errMsgs[3])
        assertEquals(listOf(3L), count("execute", "t"))
    }

    @Test
    fun selectSqlReturnsRowsAsArraysAndObjects() {
        succeeds { openDatabaseByJs(database("select")) }
        succeeds {
            executeSqlByJs(sql("select", "CREATE TABLE a (i INTEGER, r REAL, s TEXT, n TEXT)", "INSERT INTO a VALUES (1700000000000, 1.5, 'x', NULL)",
                "CREATE TABLE b (k TEXT)", "INSERT INTO b VALUES ('y')"))
        }
        // The empty string adds nothing: two queries give two row arrays in data and two
        // column-keyed objects in result, with the large INTEGER as a Long and NULL as null.
        val rows = succeeds { selectSqlByJs(sql("select", "SELECT * FROM a", "", " SELECT k FROM b")) }
        assertEquals(listOf(listOf(1700000000000L, 1.5, "x", null), listOf("y")), rows.data)
        assertEquals(2, rows.result.size)
        assertEquals(1700000000000L, rows.result[0]["i"])
        assertEquals(1.5, rows.result[0]["r"])
        assertEquals("x", rows.result[0]["s"])
        assertEquals(null, rows.result[0]["n"])
        assertEquals("y", rows.result[1]["k"])
        // Although the first query succeeds, errMsgs holds only the failing query's message.
        val failure = fails { selectSqlByJs(sql("select", "SELECT * FROM a", "SELECT * FROM none")) }
        assertEquals(9010007, failure.errCode)
        assertEquals(1, failure.errMsgs.size)
        assertTrue((failure.errMsgs[0] as String).contains("none"))
    }

    @Test
    fun transactionBeginsCommitsAndRollsBack() {
        succeeds { openDatabaseByJs(database("transaction")) }
        succeeds { executeSqlByJs(sql("transaction", "CREATE TABLE t (v INTEGER)")) }
        succeeds { transactionByJs(transaction("transaction", "begin")) }
        succeeds { executeSqlByJs(sql("transaction", "INSERT INTO t VALUES (1)")) }
        assertEquals("transaction:ok", succeeds { transactionByJs(transaction("transaction", "rollback")) }.errMsg)
        // The rolled-back insert leaves the table empty, so the count is 0.
        assertEquals(listOf(0L), count("transaction", "t"))
        succeeds { transactionByJs(transaction("transaction", "begin")) }
        succeeds { executeSqlByJs(sql("transaction", "INSERT INTO t VALUES (1)")) }
        succeeds { transactionByJs(transaction("transaction", "commit")) }
        assertEquals(listOf(1L), count("transaction", "t"))
        // With no transaction open, a second commit fails with 9010005 and a message other than
        // the generic commit text.
        val failure = fails { transactionByJs(transaction("transaction", "commit")) }
        assertEquals(9010005, failure.errCode)
        assertNotEquals("commit操作失败", failure.errMsg)
        assertTrue(failure.errMsg.isNotEmpty())
        // savepoint is also accepted as an operation.
        succeeds { transactionByJs(transaction("transaction", "savepoint")) }
    }

    @Test
    fun completeFollowsSuccessAndFailWithTheSameResult() {
        val ok = succeeds { openDatabaseByJs(database("complete")) }
        // Two entries are recorded: success first, then complete with the identical object.
        assertEquals(2, calls.size)
        assertEquals("complete", calls[1].first)
        assertSame(ok, calls[1].second)
        // not-open was never opened, so the select fails, and complete again receives the same
        // failure object.
        val failure = fails { selectSqlByJs(sql("not-open", "SELECT 1")) }
        assertEquals(2, calls.size)
        assertEquals("complete", calls[1].first)
        assertSame(failure, calls[1].second)
    }
}
