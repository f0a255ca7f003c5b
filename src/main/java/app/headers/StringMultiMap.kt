/*
 * Keeps string values grouped by name, with the backing store held untyped and cast by each method
 * to the list or map shape it needs. Writes go through getOrCreateValues, which creates a name's
 * list on first use and calls the onNewName hook. Every written value first passes validateValue,
 * a no-op that subclasses may override, and subclasses must also supply getBody and getTrailers.
 */
package app.headers

import app.message.MessagePart
import app.values.ValuePart

import t3.d_2
import t3.q_2
import t3.r_2

import java.util.Arrays
import java.util.Collections

/**
 * type only affects toString: 0 prints the store as a value list, while the no-arg constructor
 * sets 3 and the Int one sets 2.
 */
abstract class StringMultiMap(@JvmField val store: Any, @JvmField val type: Int) : ValuesContainer, r_2 {

    constructor() : this(ArrayDeque<Any?>(), 3)

    constructor(i: Int) : this(d_2<MutableList<String>>(), 2)

    override fun getValues(): List<String> {
        return store as List<String>
    }

    override fun getValuesFor(name: String): List<String>? {
        return (store as Map<String, List<String>>)[name]
    }

    override fun isEmpty(): Boolean {
        val items = store as List<*>
        // A one-item list also counts as empty when that item is a ValuePart whose isEmpty() is
        // true.
        return items.isEmpty() || items.size == 1 && (items.get(0) as ValuePart).isEmpty()
    }

    open fun add(name: String, value: String) {
        validateValue(value)
        getOrCreateValues(name).add(value)
    }

    override fun entries(): Set<Map.Entry<String, List<String>>> {
        val set = (store as Map<String, List<String>>).entries
        return Collections.unmodifiableSet<Map.Entry<String, List<String>>>(set)
    }

    open fun appendTo(stringValues: q_2) {
        stringValues.e { name: String, values: List<String> -> addAll(name, values) }
    }

    open fun clear() {
        (store as MutableMap<String, *>).clear()
    }

    /**
     * Each value is checked just before it is added, so if validation throws partway through, the
     * earlier values stay in the list.
     */
    override fun addAll(name: String, values: List<String>) {
        val list = getOrCreateValues(name)
        for (value in values) {
            validateValue(value)
            list.add(value)
        }
    }

    open fun contains(name: String): Boolean {
        return (store as Map<String, *>).containsKey(name)
    }

    open fun getOrCreateValues(name: String): MutableList<String> {
        val map = store as MutableMap<String, MutableList<String>>
        var values: MutableList<String>? = map.get(name)
        if (values == null) {
            values = ArrayList()
            // Called only the first time a name is seen, before its list is put in the map.
            onNewName(name)
            map.put(name, values)
        }
        return values
    }

    abstract fun getBody(): MessagePart

    open fun getFirst(name: String): String? {
        val values = getValuesFor(name)
        // Gives null both when the name is absent and when its list is empty.
        return if (values != null) values.firstOrNull() else null
    }

    abstract fun getTrailers(): MessagePart

    open fun set(name: String, value: String) {
        // Checking before clearing means a rejected value leaves the old values intact.
        validateValue(value)
        val values: MutableList<String> = getOrCreateValues(name)
        values.clear()
        values.add(value)
    }

    override fun names(): Set<String> {
        return (store as Map<String, *>).keys
    }

    open fun onNewName(name: String) {
    }

    open fun validateValue(value: String) {}

    override fun toString(): String {
        if (type != 0) {
            return super.toString()
        }
        return if ((store as List<*>).isEmpty()) {
            ""
        } else StringBuilder()
            .append("values=")
            .append(Arrays.toString((store as List<*>).toTypedArray()))
            .toString()
    }
}
