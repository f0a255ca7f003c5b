/*
 * Wraps one delegate object with an integer type code: each secondary constructor builds a
 * particular delegate and fixes its code, and most methods cast the delegate to the kind they need
 * and forward to it. A method therefore works only on instances built by the matching constructor;
 * any other delegate makes its cast throw ClassCastException. Only get reads the type field, and l
 * and o do nothing.
 */
package app.ui.wrap

import V.z2_2
import android.content.ClipDescription
import android.net.Uri
import android.os.Build
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.compose.ui.unit.Density
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.ConcurrentHashMap

/**
 * Forwards calls to an underlying instance.
 */
class DelegatingWrapper(
        @JvmField val delegate: Any,
        /** Selects which role the wrapped instance plays. */
        @JvmField val type: Int,
) :
        l.z_2,
        l.l_2,
        m.b0_2,
        o3.y_2,
        OnCompleteListener<Any?>,
        t.t_2,
        t.a1_2 {
    constructor(density: Density) :
        this(l1.w0_2(density, s.G0_2.a), 8)

    constructor(encodedParametersBuilder: o3.z_2) : this(encodedParametersBuilder, 6)

    /**
     * Type 13 gets the three-slot array used by shiftInsert, 16 the concurrent map read by lookup,
     * and any other code a v3.a_2 as used by register.
     */
    constructor(type: Int) : this(
            when (type) {
                13 -> arrayOfNulls<z2_2>(3)
                16 -> ConcurrentHashMap<Any, Any>(16)
                else -> v3.a_2()
            },
            type,
    )

    constructor(view: TextView) : this(v0.h_2(view), 15)

    /**
     * Always returns false; the cast only makes a wrong delegate throw.
     */
    override fun a(): Boolean {
        delegate as B1.a_2
        return false
    }

    /**
     * b, e, i and j pass their arguments unchanged to the B1.a_2 delegate built by the type-12
     * constructor.
     */
    override fun b(value: t.s_2, size: t.s_2, index: t.s_2): Long = (delegate as B1.a_2).b(value, size, index)

    override fun e(index: Long, toStart: t.s_2, toEnd: t.s_2, delta: t.s_2): t.s_2 =
            (delegate as B1.a_2).e(index, toStart, toEnd, delta)

    override fun entries(): Set<Map.Entry<String, List<String>>> {
        val decoded = T0.b_2.g(delegate as o3.z_2) as t3.s_2
        return decoded.entries()
    }

    /**
     * Two-level lookup: descriptor picks an inner map, key picks the value; null when either level
     * is missing.
     */
    fun lookup(descriptor: u4.g_2, key: y4.r_2): Any? {
        val map = (delegate as ConcurrentHashMap<*, *>).get(descriptor) as Map<*, *>?
        return map?.get(key)
    }

    constructor(text: EditText) :
        this(t0.m_2(text), 14)

    fun register(definition: B4.o_2) {
        val registry = delegate as v3.a_2
        A2.V1_2.o(registry.a(definition))
    }

    /**
     * Returns false for the presenter's own d item; the !! throws if the item's A is null, and the
     * result is the presenter callback's answer, or false without a callback.
     */
    override fun f(item: l.n_2): Boolean {
        val presenter = delegate as m.k_2
        if (item === presenter.d) return false
        (item as l.G_2).A!!
        val callback = presenter.f
        return callback?.f(item) ?: false
    }

    /**
     * Keys pass through o3.a_2.e before toSet, so keys that map to the same string appear once.
     */
    override fun names(): Set<String> {
        val keys = ((delegate as o3.z_2).c as Map<String, *>).keys
        return keys.map({ name -> o3.a_2.e(name, 0, 0, false, 15) }).toSet()
    }

    /**
     * From SDK 25 the delegate comes from n0.g_2, below it from D0.g_2; both give type 3.
     */
    constructor(
            uri: Uri,
            description: ClipDescription,
            second: Uri,
    ) : this(if (Build.VERSION.SDK_INT >= 25) n0.g_2(uri, description, second) else D0.g_2(uri, description, second, 14), 3)

    /**
     * The index is ignored; type 10 returns the t.F_2 from the two-float constructor.
     */
    override operator fun get(i: Int): t.E_2 {
        return when (type) {
            10 -> delegate as t.F_2
            else -> delegate as t.E_2
        }
    }

    constructor(stream: io.ktor.utils.io.jvm.javaio.i_2) :
        this(y4.h_2(stream, Charsets.UTF_8), 17)

    override fun i(toVolume: t.s_2, fromVolume: t.s_2, index: t.s_2): t.s_2 = (delegate as B1.a_2).i(toVolume, fromVolume, index)

    override fun j(index: Long, toStart: t.s_2, toEnd: t.s_2, delta: t.s_2): t.s_2 =
            (delegate as B1.a_2).j(index, toStart, toEnd, delta)

    /**
     * An exception resumes the continuation with failure first; a cancelled task without one calls
     * j(null), and only otherwise is the task result delivered.
     */
    override fun onComplete(task: Task<Any?>) {
        val exception = task.exception
        val continuation = delegate as h4.l_2<Any?>
        if (exception == null) {
            if (task.isCanceled) {
                continuation.j(null)
            } else {
                continuation.resumeWith(Result.success(task.result))
            }
        } else {
            continuation.resumeWith(Result.failure(exception))
        }
    }

    override fun d(item: l.n_2, closing: Boolean) {
        if (item is l.G_2) {
            item.z.k().c(false)
        }
        val callback = (delegate as m.k_2).f
        callback?.d(item, closing)
    }

    constructor(kinds: IntArray, xs: FloatArray, ys: Array<FloatArray>) :
        this(segments(kinds, xs, ys), 9)

    override fun l(i: Int) {}

    /**
     * Without a vector the delegate wraps a nested type-10 wrapper of the same two floats.
     */
    constructor(first: Float, second: Float, vector: t.s_2?) :
        this(B1.a_2(if (vector != null) Z0.c_2(first, second, vector) else DelegatingWrapper(first, second)), 12)

    constructor(first: Float, second: Float) :
        this(t.F_2(first, second, 0.01f), 10)

    /**
     * Returns false when the view has no listener set.
     */
    override fun k(item: l.n_2, menuItem: MenuItem): Boolean {
        val view = delegate as ActionMenuView
        val listener = view.A
        return if (listener != null) {
            (listener as m.l1_2).b.H.a(menuItem)
        } else {
            false
        }
    }

    override fun o(i: Int) {}

    /** Puts the value at the front of the three slots, moving the others back by one. */
    fun shiftInsert(value: z2_2) {
        // Each step stores the carried value and carries the old one on, so [a, b, c] with v
        // becomes [v, a, b] and c is dropped.
        var extra: z2_2? = value
        for (i in 0..2) {
            val slots = delegate as Array<z2_2?>
            val old = slots[i]
            slots[i] = extra
            extra = old
        }
    }

    override fun h(name: String, values: List<String>) {
        val builder = delegate as o3.z_2
        val encodedName = o3.a_2.f(name, false)
        val encoded = values.map({ e -> o3.a_2.f(e, true) })
        builder.h(encodedName, encoded)
    }

    /**
     * The name is encoded exactly as h encodes it, so lookups match stored keys; null when nothing
     * is stored.
     */
    override fun c(name: String): List<String>? {
        val encodedName = o3.a_2.f(name, false)
        val decoded = (delegate as o3.z_2).c(encodedName)
        return decoded?.map({ value -> o3.a_2.e(value, 0, 0, true, 11) })
    }

    /**
     * Does nothing while the view's v is null.
     */
    override fun g(item: l.n_2) {
        val delegate = delegate as ActionMenuView
        val v = delegate.v
        if (v == null) {
            return
        }
        v.g(item)
    }

    companion object {
        /**
         * Builds xs.size - 1 rows; row i spans xs[i] to xs[i + 1] and holds one t.u_2 per pair of
         * y values taken from ys[i] and ys[i + 1]. pointType persists across rows: kind 3 toggles
         * it between 1 and 2 and uses it as descType, so kinds [3, 3] give descType 2 then 1,
         * while unlisted kinds keep the previous row's types.
         */
        private fun segments(kinds: IntArray, xs: FloatArray, ys: Array<FloatArray>): Array<Array<t.u_2?>?> {
            var pointType = 1
            var descType = 1
            val result = Array<Array<t.u_2?>?>(xs.size - 1) { i ->
                when (kinds[i]) {
                    0 -> descType = 3
                    1 -> { pointType = 1; descType = 1 }
                    2 -> { pointType = 2; descType = 2 }
                    3 -> { pointType = if (pointType == 1) 2 else 1; descType = pointType }
                    4 -> descType = 4
                    5 -> descType = 5
                }
                Array(ys[i].size / 2) { j ->
                    t.u_2(descType, xs[i], xs[i + 1], ys[i][j * 2], ys[i][j * 2 + 1], ys[i + 1][j * 2], ys[i + 1][j * 2 + 1])
                }
            }
            return result
        }
    }
}
