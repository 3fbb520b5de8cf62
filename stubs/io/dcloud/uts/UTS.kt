/*
 * Stand-in for the uni-app runtime's io.dcloud.uts classes, which no registry serves: just the
 * members this module calls, so that it builds and runs outside the runtime.
 */
package io.dcloud.uts

import android.content.Context

/** The runtime's array: a list that also answers JavaScript's push. */
open class UTSArray<E> : ArrayList<E>() {
    open fun push(item: E): Number {
        add(item)
        return size
    }
}

fun <E> utsArrayOf(vararg items: E): UTSArray<E> {
    val array = UTSArray<E>()
    array.addAll(items)
    return array
}

/** A script's plain object: values set and read back by key. */
open class UTSJSONObject {
    private val values = LinkedHashMap<String, Any?>()

    open operator fun get(key: String): Any? = values[key]

    open operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    override fun toString(): String = values.toString()
}

/** JavaScript's Map, empty or built from an array of [key, value] pairs. */
open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    constructor(pairs: UTSArray<*>) : this() {
        for (pair in pairs) {
            val entry = pair as List<*>
            entries[entry[0] as K] = entry[1] as V
        }
    }

    open operator fun get(key: K): V? = entries[key]

    open operator fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    open fun delete(key: K): Boolean = entries.remove(key) != null
}

/** JavaScript's RegExp; of the flags, g replaces every match, i and m work as in JavaScript. */
open class UTSRegExp(pattern: String, val flags: String) {
    val regex = Regex(pattern, setOfNotNull(
        RegexOption.IGNORE_CASE.takeIf { 'i' in flags },
        RegexOption.MULTILINE.takeIf { 'm' in flags }
    ))
}

/** JavaScript's String.prototype.replace with a RegExp: the first match, or all with the g flag. */
fun String.replace(regExp: UTSRegExp, replacement: String): String =
    if ('g' in regExp.flags) regExp.regex.replace(this, replacement) else regExp.regex.replaceFirst(this, replacement)

open class UTSObject

/** Marks an options field that must be present when the runtime reads the options from JSON. */
@Target(AnnotationTarget.FIELD)
annotation class JsonNotNull

/** What the runtime hands in for a script's function. */
fun interface UTSCallback {
    fun invoke(vararg args: Any?): Any?
}

/** The runtime's hold on Android; the host sets the application context. */
object UTSAndroid {
    var context: Context? = null

    fun getAppContext(): Context? = context
}
