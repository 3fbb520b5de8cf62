package uts.sdk.modules.limeSqlite

import io.dcloud.uniapp.UniError
import io.dcloud.uts.UTSArray

/**
 * Android 实现
 */
open class SqliteFailImpl(
    errCode: Number,
    msg: String? = null,
) : UniError(), SqliteFail {
    override var errMsgs: UTSArray<Any> = UTSArray()

    init {
        this.errSubject = uniErrorSubject
        this.errCode = errCode
        var message = msg
        // An explicit msg, even an empty one, wins over the default. An unknown code leaves errMsg
        // empty.
        if (message == null) {
            // fall back to the predefined message for this error code
            message = sqliteErrors[errCode] ?: ""
        }
        this.errMsg = message
    }
}
