/*
 * JSON-object form of the transaction options, with untyped UTSCallback callbacks; name and
 * operation are lateinit and throw if read before being set.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SqlTransactionOptionsJSONObject : UTSJSONObject() {
    open lateinit var name: String
    open lateinit var operation: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
