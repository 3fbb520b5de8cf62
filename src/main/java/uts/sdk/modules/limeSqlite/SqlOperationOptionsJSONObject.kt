/*
 * JSON-object form of the SQL statement options; name and sql are lateinit, so reading either
 * before it is set throws an exception.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SqlOperationOptionsJSONObject : UTSJSONObject() {
    open lateinit var name: String
    open lateinit var sql: UTSArray<String>
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
