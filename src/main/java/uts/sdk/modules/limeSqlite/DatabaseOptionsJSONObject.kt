/*
 * Mirrors the database options as a JSON object whose callbacks are untyped UTSCallback values
 * instead of Kotlin function types.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DatabaseOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading name before it is assigned throws, since it is lateinit.
     */
    open lateinit var name: String
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
