/*
 * Holds the arguments for running several SQL statements against a named database; name and the
 * sql string array must be present, while the three callbacks are optional and default to null.
 */
package uts.sdk.modules.limeSqlite

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

open class SqlOperationOptions (
  /**
   * 数据库名称
   */
  @JsonNotNull
  open var name: String,
  /**
   * sql操作数组
   */
  @JsonNotNull
  open var sql: UTSArray<String>,
  /**
   * 接口调用成功的回调函数。
   */
  open var success: ((res: SQLiteSuccess) -> Unit)? = null,
  /**
   * 接口调用失败的回调函数。
   */
  open var fail: ((res: SqliteFail) -> Unit)? = null,
  /**
   * 接口调用结束的回调函数（调用成功、失败都会执行）。
   */
  open var complete: ((res: Any) -> Unit)? = null
) : UTSObject()
