/*
 * Builds a success result whose data and result arrays start empty and whose message is the name
 * passed in followed by ":ok".
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

/**
 * Android 实现
 */
open class SQLiteSuccessImpl (
  name: String
) : SQLiteSuccess {

  var errSubject: String = uniErrorSubject
  override var data: UTSArray<Any> = UTSArray()
  override var result: UTSArray<UTSJSONObject> = UTSArray()
  /**
   * For example, the name "open" gives "open:ok".
   */
  override var errMsg : String = "${name}:ok"
}
