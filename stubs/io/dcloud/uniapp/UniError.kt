/*
 * Stand-in for the uni-app runtime's error type, which no registry serves: the fields this module
 * sets on its errors.
 */
package io.dcloud.uniapp

open class UniError {
    open var errSubject: String = ""
    open var errCode: Number = 0
    open var errMsg: String = ""
}
