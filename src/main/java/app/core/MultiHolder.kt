/*
 * Packs many unrelated roles into one class, chosen by the constructor that sets `kind` and fills
 * the two untyped slots. The roles include a SQL query with bind arguments, Dagger Hilt component
 * builders, an OkHttp callback that resumes a cancellable task, action-mode callbacks, a
 * per-thread object pool, a string accumulator, a JSON writer stack, a kiosk registry with
 * relative-date parsing, RecyclerView bound checks and position tables, and activity theme and
 * splash helpers. Each method casts `primary` and `secondary` to the types it needs, so calling a
 * method on an instance built for another role fails with ClassCastException. Apart from
 * `toString`, no method reads `kind`; keeping calls matched to the constructor is up to the
 * caller.
 */
package app.core

import android.app.Service
import android.content.Context
import android.content.res.Resources
import android.util.SparseIntArray
import android.util.TypedValue
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.K_2
import androidx.recyclerview.widget.M_2
import androidx.recyclerview.widget.b_2
import androidx.recyclerview.widget.c0_2
import androidx.recyclerview.widget.h0_2
import androidx.recyclerview.widget.k0_2
import androidx.recyclerview.widget.l0_2
import async.CancellableTask
import async.CancelledMarker
import bytes.Buffer
import bytes.ByteString
import bytes.Options
import callbacks.ResultCallback
import collection.LongSparseMap
import collection.SimpleMap
import collection.SparseMarkers
import com.albelia.app.MainActivity
import com.albelia.app.RetainedComponentBuilder
import com.albelia.app.RetainedComponentImpl
import com.albelia.app.ServiceBuilder
import com.albelia.app.ServiceComponentImpl
import com.albelia.app.SingletonComponentImpl
import common.ErrorSupplier
import common.MappingFunction
import common.PoolInitializer
import common.PoolThreadLocal
import common.StringUtil
import compat.CallbackWrapper
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.internal.Preconditions
import datetime.DateWrapper
import datetime.EntryFilter
import delegate.CompatDelegate
import delegate.FadeOutListener
import errors.WrappedIOException
import extraction.ExtractionFailure
import extractors.BrowseKioskExtractor
import extractors.DefaultKioskExtractor
import extractors.MoviesKioskExtractor
import extractors.VideosKioskExtractor
import fonts.CallbackExecutor
import fonts.FailureNotifier
import fonts.FetchResult
import graphics.InsetValues
import httperrors.ConnectTimeoutException
import java.io.IOException
import java.lang.ref.SoftReference
import java.net.SocketTimeoutException
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.EnumMap
import java.util.IdentityHashMap
import java.util.Locale
import java.util.Objects
import java.util.Stack
import java.util.function.Supplier
import java.util.regex.Pattern
import json.JsonEscapes
import jsonbuilder.JsonObject
import kiosk.KioskExtractor
import kiosks.KioskLinkFactories
import linkhandler.LinkHandler
import linkhandler.LinkHandlerFactory
import linkhandler.ListLinkHandler
import menu.MenuImpl
import menu.MenuWrapper
import mode.SupportActionMode
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import querybind.QueryBinder
import registry.KioskEntry
import request.RequestData
import service.KioskFactory
import splash.PreDrawHandler
import sqlite.SqlQuery
import sqlite.SqlStatement
import streaming.ServiceDescriptor
import support.HolderInfo
import timeago.PatternsHolder
import timeout.TimeoutConfig
import timeout.TimeoutErrors
import util.CursorUtil
import viewcompat.InsetsHelper
import viewcompat.ViewCompatHelper
import writer.JsonWriterException

/**
 * Holds two untyped slots whose meaning depends on [kind].
 *
 * Each member expects the slots to carry the objects set up by the matching constructor.
 */
@Suppress("UNCHECKED_CAST")
open class MultiHolder : SqlQuery, RetainedComponentBuilder, ServiceBuilder, Callback {

    // region Configuration
    @JvmField
    var kind: Int = 0

    /**
     * First slot; every method casts it to the type its matching constructor stored, and several
     * constructors leave it null until a method fills it.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot; for the builder roles it stays null until `service` or `savedStateHandleHolder`
     * stores the required instance.
     */
    @JvmField
    var secondary: Any? = null
    // endregion

    // region Constructors

    // --- General Purpose ---
    constructor(f: Int, isViewGroup: Boolean) {
        // Both slots stay null here; only `kind` is set.
        this.kind = f
    }

    /**
     * Builder role: `build` or `build_2` reads the component from `primary`, and one of the setter
     * methods must fill `secondary` first.
     */
    constructor(component: SingletonComponentImpl, f: Int) {
        this.kind = f
        this.primary = component
    }

    /**
     * Generic slot filler, used by `createJsonEscaper` with kind 24 and by `createDefaultTracker`
     * with kind 25.
     */
    constructor(f1: Any?, f2: Any?, f: Int) {
        this.kind = f
        this.primary = f1
        this.secondary = f2
    }

    // --- Query ---

    constructor(query: String, bindArgs: Array<Any?>?) {
        // Query role: `getText` returns `primary`, and `executeStatement` binds the arguments held
        // in `secondary`.
        this.kind = 6
        this.primary = query
        this.secondary = bindArgs
    }

    /**
     * With no bind arguments, `executeStatement` passes null to the binder.
     */
    constructor(query: String) : this(query, null)

    // --- Pooling ---

    constructor(factory: Supplier<*>) {
        // Pool role: `getDequeCache` reads the thread-local in `primary`, and `obtainPooled` falls
        // back to the supplier in `secondary` when the cache is empty.
        this.kind = 2
        this.secondary = factory
        this.primary = PoolThreadLocal(PoolInitializer(0), 0)
    }

    // --- Network ---

    constructor(requestData: RequestData, continuation: CancellableTask<*>) {
        // Network role: `onFailure` uses the request data for timeout messages, and both callbacks
        // resume the task held in `secondary`.
        this.kind = 19
        this.primary = requestData
        this.secondary = continuation
    }

    constructor(database: androidx.room.B_2) {
        this.kind = 15
        this.primary = database
        // The set is identity-based, so membership compares references rather than `equals`.
        this.secondary = Collections.newSetFromMap(IdentityHashMap<Any?, Boolean>())
    }

    // --- Registry ---

    constructor(service: ServiceDescriptor) {
        // The service argument is not stored; `primary` starts as an empty type-to-entry map that
        // `registerKiosk` fills and the lookup methods read.
        this.kind = 8
        this.primary = HashMap<Any, Any>()
        this.secondary = null
    }

    // --- Views & UI ---

    constructor(view: View) {
        this.kind = 0
        this.primary = view
        // Resolved on the first `getInputMethodManager` call from the view's context; with mode
        // NONE the lazy is not synchronized, so that first access should stay on one thread.
        this.secondary = lazy(LazyThreadSafetyMode.NONE) {
            (primary as View).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }
    }

    /**
     * `primary` supplies the bounds and `secondary` is a scratch object that `isViewVisible` and
     * `findViewWithCriteria` overwrite on every check.
     */
    constructor(edge: K_2) {
        this.kind = 13
        this.primary = edge
        val k0 = k0_2()
        k0.a = 0
        this.secondary = k0
    }

    constructor(f: Int) {
        this.kind = f
        // Kind 11 gets two SparseIntArrays, the first of which `clearSparseArray` clears. Kind 14
        // gets the holder-to-record map and the long-keyed map that `setInfo`, `consumeFlags`,
        // `clearFlags` and `removeHolder` use. Kind 29 leaves both slots null, and every other
        // value gets two empty LinkedHashMaps.
        when (f) {
            11 -> {
                this.primary = SparseIntArray()
                this.secondary = SparseIntArray()
            }

            14 -> {
                this.primary = SimpleMap<Any?, Any?>(0)
                this.secondary = LongSparseMap<Any?>(null)
            }

            29 -> {
                this.primary = null
                this.secondary = null
            }

            else -> {
                this.primary =
                    LinkedHashMap<Any, Any>()
                this.secondary = LinkedHashMap<Any, Any>()
            }
        }
    }

    constructor(
        intList: ArrayList<Int>,
        floatList: ArrayList<Float>
    ) {
        this.kind = 16
        // The lists are copied into parallel arrays sized by `intList`, so `floatList` must be at
        // least as long or indexing throws. For example, ints [a, b] with floats [0.0, 0.3] give
        // primary [a, b] and secondary [0.0, 0.3].
        val size = intList.size
        this.primary = IntArray(size)
        this.secondary = FloatArray(size)
        for (index in 0 until size) {
            (this.primary as IntArray)[index] = intList[index]
            (this.secondary as FloatArray)[index] = floatList[index]
        }
    }

    constructor(f: Int, f1: Int) {
        this.kind = 16
        // The two values are paired with the positions 0.0 and 1.0.
        this.primary = intArrayOf(f, f1)
        this.secondary = floatArrayOf(0.0f, 1.0f)
    }

    constructor(f: Int, f1: Int, f2: Int) {
        this.kind = 16
        // The three values are spread evenly at 0.0, 0.5 and 1.0.
        this.primary = intArrayOf(f, f1, f2)
        this.secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(activity: MainActivity) {
        this.kind = 23
        this.primary = activity
        // The activity in `primary` serves the theme and splash methods, and
        // `setKeepOnScreenCondition` later replaces `secondary`.
        this.secondary = androidx.media3.extractor.a_2(18)
    }

    constructor(owner: CompatDelegate, wrapper: CallbackWrapper) {
        this.kind = 22
        // The slots are reversed compared with the argument order: the wrapper goes in `primary`
        // and the owner in `secondary`, which is how both action-mode methods read them.
        this.secondary = owner
        this.primary = wrapper
    }

    // endregion

    // region Core Logic

    override fun executeStatement(statement: SqlStatement) {
        // Binds the arguments from `secondary`, which is null when the query was built without
        // them.
        QueryBinder.bind(statement, secondary as Array<Any?>?)
    }

    override fun getText(): String? {
        return primary as String?
    }

    override fun build(): ServiceComponent {
        // Fails when `service` was not called first, so the required order is `service(...)` and
        // then `build()`.
        Preconditions.checkBuilderRequirement(secondary as Service?, Service::class.java)
        return ServiceComponentImpl(primary as SingletonComponentImpl)
    }

    /**
     * Same rule as `build`, except the required value comes from `savedStateHandleHolder`.
     */
    override fun build_2(): ActivityRetainedComponent {
        Preconditions.checkBuilderRequirement(
            secondary as SavedStateHandleHolder?,
            SavedStateHandleHolder::class.java
        )
        return RetainedComponentImpl(primary as SingletonComponentImpl)
    }

    override fun savedStateHandleHolder(holder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        // Rejects null and returns this so the setter can be chained before `build_2`.
        secondary = Preconditions.checkNotNull(holder)
        return this
    }

    override fun service(service: Service): ServiceComponentBuilder {
        // Rejects null and returns this so the setter can be chained before `build`.
        secondary = Preconditions.checkNotNull(service)
        return this
    }

    override fun toString(): String {
        return when (kind) {
            // Kind 4 returns the builder's text if one exists, otherwise the pending single
            // string, otherwise "". Kind 28 formats both slots as lower and upper insets.
            4 -> (secondary as StringBuilder?)?.toString() ?: (primary as String?) ?: ""
            28 -> "Bounds{lower=${primary as InsetValues?} upper=${secondary as InsetValues?}}"
            else -> super.toString()
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        var actualException: Throwable = e
        val cont = secondary as CancellableTask<Response>

        // A task that is already cancelled is not resumed, so a cancelled continuation never
        // receives this failure.
        val state = CancellableTask.STATE.get(cont)
        if (state is CancelledMarker) return

        // Unwraps the wrapper so the continuation sees the underlying cause; if there is no cause,
        // the wrapper itself is passed on.
        if (e is WrappedIOException) {
            val cause = e.cause
            if (cause != null) {
                actualException = cause
            }
        } else if (e is SocketTimeoutException) {
            val message = e.message
            val requestData = primary as RequestData
            // A timeout whose message lacks "connect" (ignoring case) goes to the generic timeout
            // mapping. Otherwise a connect timeout is built with the URL and the configured
            // millis, or "unknown" when no config is set; for example, "Connect timed out" takes
            // the second branch.
            if (message == null || !message.contains("connect", ignoreCase = true)) {
                actualException = TimeoutErrors.mapToTimeout(requestData, e)
            } else {
                val config = requestData.timeoutConfig() as TimeoutConfig?
                val timeout: Any = config?.connectTimeoutMillis ?: "unknown"
                actualException = ConnectTimeoutException(
                    "Connect timeout has expired [url=${requestData.url}, connect_timeout=$timeout ms]",
                    e
                )
            }
        }

        // Any other IOException reaches the continuation unchanged.
        cont.resumeWith(Result.failure(actualException))
    }

    override fun onResponse(call: Call, response: Response) {
        // Responses for cancelled calls are not delivered to the continuation.
        if (!call.isCanceled()) {
            (secondary as CancellableTask<Response>).resumeWith(Result.success(response))
        }
    }

    /**
     * Forwards the destroy to the wrapped platform callback first, then tears down the owner's
     * action-mode UI and notifies the owner last.
     */
    fun onDestroyActionMode(mode: SupportActionMode) {
        val wrapper = primary as CallbackWrapper
        val modeWrapper = wrapper.getActionModeWrapper(mode)
        (wrapper.callback as ActionMode.Callback).onDestroyActionMode(modeWrapper)
        val owner = secondary as CompatDelegate

        if (owner.actionModePopup != null) {
            // Removes the pending show runnable so the popup does not appear after the mode has
            // ended.
            owner.window.decorView.removeCallbacks(owner.showPopupRunnable)
        }
        if (owner.contextView != null) {
            // Cancels any running fade so two animations do not compete over the context view's
            // alpha.
            val previous = owner.fadeAnimation
            if (previous != null) {
                previous.cancel()
            }
            val animator = ViewCompatHelper.animate(owner.contextView)
            animator.alpha(0.0f)
            owner.fadeAnimation = animator
            animator.setListener(FadeOutListener(this, 2))
        }
        // The mode reference is cleared before insets are reapplied and before
        // `afterActionModeDestroyed` runs.
        owner.actionMode = null
        InsetsHelper.requestApplyInsets(owner.subDecor)
        owner.afterActionModeDestroyed()
    }

    /**
     * Requests insets on the owner's sub-decor, then wraps each MenuImpl once and caches the
     * wrapper in `menus`, so repeated prepares hand the same wrapper to the platform callback.
     */
    fun onPrepareActionMode(mode: SupportActionMode, menu: MenuImpl): Boolean {
        val container = (secondary as CompatDelegate).subDecor
        InsetsHelper.requestApplyInsets(container)

        val wrapper = primary as CallbackWrapper
        val modeWrapper = wrapper.getActionModeWrapper(mode)
        val wrapperMap = wrapper.menus as SimpleMap<Any?, Any?>
        var wrappedMenu = wrapperMap.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(wrapper.context as Context, menu)
            wrapperMap.put(menu, wrappedMenu)
        }
        return (wrapper.callback as ActionMode.Callback).onPrepareActionMode(modeWrapper, wrappedMenu)
    }

    /**
     * Hands a fetch result to the callback on the executor: a success for status 0, a failure otherwise.
     */
    fun dispatchResult(result: FetchResult) {
        val status = result.status
        val executor = secondary as CallbackExecutor
        val callback = primary as ResultCallback
        if (status == 0) {
            // Both branches post to the executor, so the callback runs there rather than on the
            // caller's thread.
            executor.execute(com.google.common.util.concurrent.t_2(callback, result.value, 5))
        } else {
            executor.execute(FailureNotifier(callback, status))
        }
    }

    // endregion

    // region Helper Methods

    /**
     * Removes and returns the info stored for the holder under the given flag.
     */
    fun consumeFlags(holder: c0_2, flags: Int): HolderInfo? {
        // Finds the holder's record in the map in `primary` and returns null when the holder is
        // absent. Bit 4 yields field b and bit 8 yields field c, and the consumed bit is cleared.
        // When neither bit 4 nor bit 8 remains (mask 12), the entry is removed and the record is
        // reset and passed to `l0_2.d.e`. For example, a=12 with flags 4 gives a=8, returns b and
        // keeps the entry; then flags 8 gives a=0, returns c and removes it. Any other flags value
        // that overlaps a set bit clears that bit and then throws.
        val infoMap = primary as SimpleMap<Any?, Any?>
        val index = infoMap.indexOfKey(holder)
        if (index < 0) return null

        val info = infoMap.valueAt(index) as l0_2?
        if (info != null && (info.a and flags) != 0) {
            info.a = info.a and flags.inv()
            val processFlags: HolderInfo? = when (flags) {
                4 -> info.b  // PRE
                8 -> info.c  // POST
                else -> throw IllegalArgumentException("Must provide flag PRE or POST")
            }

            // Clean up if no layout flags remain
            if ((info.a and 12) == 0) {
                infoMap.removeAt(index)
                info.a = 0
                info.b = null
                info.c = null
                l0_2.d.e(info)
            }
            return processFlags
        }
        return null
    }

    /**
     * Returns an object to the pool if the pool size is below the threshold.
     */
    fun recycleObject(obj: Any?) {
        val cache = getDequeCache()
        // Each thread keeps at most 12 cached objects; beyond that, recycled objects are simply
        // dropped.
        if (cache.size < 12) {
            cache.push(obj)
        }
    }

    /**
     * Shifts entries from `startIndex` right by `addCount`, marks the opened gap with -1, and
     * moves any record whose position b is at or past `startIndex`. For example, with size 11,
     * [5,6,7,…] and insertRange(1,2) becomes [5,-1,-1,6,7,…]; a record with b=1 becomes b=3.
     * Entries pushed past the end are lost.
     */
    fun insertRange(startIndex: Int, addCount: Int) {
        val array = primary as IntArray? ?: return
        // A start at or beyond the current size has nothing after it to shift.
        if (startIndex >= array.size) return

        val allocatedCount = startIndex + addCount
        ensureCapacity(allocatedCount)
        System.arraycopy(primary as IntArray, startIndex,
            primary as IntArray, allocatedCount,
            (primary as IntArray).size - startIndex - addCount)
        Arrays.fill(primary as IntArray, startIndex, allocatedCount, -1)

        // Without a record list only the array is adjusted.
        val diffs = secondary as ArrayList<h0_2>? ?: return
        for (i in diffs.size - 1 downTo 0) {
            val record = diffs.get(i)
            if (record.b >= startIndex) {
                record.b += addCount
            }
        }
    }

    /**
     * Resets every offset to -1 (the empty marker used by the fill calls) and drops the record
     * list.
     */
    fun clearOffsets() {
        val offsets = primary as IntArray?
        if (offsets != null) {
            Arrays.fill(offsets, -1)
        }
        secondary = null
    }

    /**
     * The first allocation is max(required, 10)+1 so that index `requiredCapacity` is valid.
     * Growth doubles until the size exceeds the requirement; for example, 11 with required 30 goes
     * 11→22→44. New slots are filled with -1.
     */
    fun ensureCapacity(requiredCapacity: Int) {
        val current = primary as IntArray?
        if (current == null) {
            val newArray = IntArray(Math.max(requiredCapacity, 10) + 1)
            primary = newArray
            Arrays.fill(newArray, -1)
        } else if (requiredCapacity >= current.size) {
            var targetSize = current.size
            while (targetSize <= requiredCapacity) targetSize *= 2
            primary = IntArray(targetSize)
            System.arraycopy(current, 0, primary, 0, current.size)
            Arrays.fill(primary as IntArray, current.size, (primary as IntArray).size, -1)
        }
    }

    /**
     * True while either a pending single string or a borrowed builder holds text.
     */
    fun hasContent(): Boolean = secondary != null || primary != null

    /**
     * Moves through three states: empty, then one plain string in `primary`, then a pooled builder
     * in `secondary` once a second piece arrives. For example, append 'a' then 'b' leaves primary
     * null and the builder holding "ab". A single piece never borrows a builder.
     */
    fun appendChar(char: Char) {
        val b = secondary as StringBuilder?
        if (b != null) {
            b.append(char)
        } else if (primary != null) {
            secondary = StringUtil.borrowBuilder()
            (secondary as StringBuilder).append(primary as String)
            primary = null
            (secondary as StringBuilder).append(char)
        } else {
            primary = char.toString()
        }
    }

    /**
     * Uses the same three-state scheme as `appendChar`, with a whole string as the piece.
     */
    fun appendString(str: String) {
        val b = secondary as StringBuilder?
        if (b != null) {
            b.append(str)
        } else if (primary != null) {
            secondary = StringUtil.borrowBuilder()
            (secondary as StringBuilder).append(primary as String)
            primary = null
            (secondary as StringBuilder).append(str)
        } else {
            primary = str
        }
    }

    /**
     * Returns the builder to the pool and stores the result in `primary`, so a repeated call
     * returns the same string and later appends restart from the single-string state.
     */
    fun buildString(): String {
        val b = secondary as StringBuilder?
        return if (b != null) {
            primary = b.toString()
            StringUtil.releaseBuilder(secondary as StringBuilder)
            secondary = null
            primary as String
        } else {
            (primary as String?) ?: ""
        }
    }

    fun resetBuffer() {
        val b = secondary as StringBuilder?
        if (b != null) {
            // Builders longer than 8192 characters are cleared but not pooled; either way
            // `secondary` is emptied, and `primary` is cleared after.
            if (b.length <= 8192) {
                b.delete(0, b.length)
                StringUtil.builderPool.recycleObject(b)
            }
            secondary = null
        }
        primary = null
    }

    // --- Object Pooling Accessors ---

    fun obtainPooled(): Any? {
        // Takes the most recently recycled object, since push and pop both work on the head, and
        // builds a new one from the supplier only when the cache is empty.
        val cache = getDequeCache()
        if (!cache.isEmpty()) {
            return cache.pop()
        }
        return (secondary as Supplier<*>).get()
    }

    /**
     * Each thread's deque is held through a SoftReference, so under memory pressure it can be
     * cleared; a fresh empty deque is then installed and the cached objects are gone.
     */
    fun getDequeCache(): ArrayDeque<Any?> {
        val key = primary as PoolThreadLocal
        var deque = (key.get() as SoftReference<*>).get() as ArrayDeque<Any?>?
        if (deque == null) {
            deque = ArrayDeque()
            key.set(SoftReference(deque))
        }
        return deque
    }

    // --- JSON Writing Helpers ---

    fun startObject(str: String) {
        // Adds the new object under `str` in the current top object, then pushes it so later keyed
        // writes go into it until `endContainer`.
        val obj = JsonObject()
        putValue(obj, str)
        (primary as Stack<Any?>).push(obj)
    }

    fun endContainer() {
        val stack = primary as Stack<*>
        // The bottom of the stack is the root, so a size of 1 means nothing can be closed.
        if (stack.size == 1) {
            throw JsonWriterException("Cannot end the root object or array")
        }
        stack.pop()
    }

    fun putBoolean(str: String, bool: Boolean) {
        // `putValue` takes the value first and the key second.
        putValue(bool, str)
    }

    fun putValue(num: Any?, str: String) {
        val obj: JsonObject
        try {
            // Keyed writes need an object on top of the stack; an array there is reported as a
            // writer error. An empty stack makes `peek` throw its own exception instead.
            obj = (primary as Stack<*>).peek() as JsonObject
        } catch (e: ClassCastException) {
            throw JsonWriterException("Attempted to write a keyed value to a JsonArray")
        }
        obj.put(str, num)
    }

    // --- Kiosk Registry ---

    @Throws(Exception::class)
    fun registerKiosk(factory: KioskFactory, linkHandlerFactory: LinkHandlerFactory, str: String) {
        val map = primary as HashMap<String, KioskEntry>
        // A duplicate type throws and keeps the earlier entry; a key mapped to null counts as
        // absent.
        if (map[str] != null) {
            throw Exception("Kiosk with type $str already exists.")
        }
        map[str] = KioskEntry(factory, linkHandlerFactory)
    }

    /**
     * Equal strings match at once. An empty separator falls back to a case-insensitive substring
     * test. Otherwise the lowered term must sit between start or end of text and the separator.
     * For a space separator the class covers Unicode spaces and digits: "1 day ago" and "1day"
     * match "day", but "2 days ago" does not, because "s" follows.
     */
    fun matchesQuery(str: String, str2: String): Boolean {
        if (str == str2) return true

        val separatorSetting = (primary as PatternsHolder).wordSeparator
        if (separatorSetting.isEmpty()) {
            return str.lowercase(Locale.getDefault()).contains(str2.lowercase(Locale.getDefault()))
        } else {
            // Quoting makes regex metacharacters in the term and the separator match literally.
            val escapedTerm = Pattern.quote(str2.lowercase(Locale.getDefault()))
            val separator = if (separatorSetting == " ") {
                "[ \\t\\xA0\\u1680\\u180e\\u2000-\\u200a\\u202f\\u205f\\u3000\\d]"
            } else {
                Pattern.quote(separatorSetting)
            }
            val regex = "(^|$separator)$escapedTerm(\$|$separator)"

            // Both sides are lowered with the same default locale, so the comparison is consistent
            // under that locale.
            val loweredInput = str.lowercase(Locale.getDefault())
            return CursorUtil.findIn(Pattern.compile(regex), loweredInput)
        }
    }

    @Throws(ExtractionFailure::class)
    fun createKiosk(str: String): KioskExtractor {
        // An unregistered type throws ExtractionFailure.
        val entry = (primary as HashMap<String, KioskEntry?>)[str]
        if (entry == null) {
            val msg = "No kiosk found with the type: $str"
            throw ExtractionFailure(msg)
        }

        val linkFactory = entry.linkHandlerFactory
        Objects.requireNonNull(str, "ID cannot be null")
        // Builds the URL for the id through the entry's link factory and wraps it as a list link;
        // the resulting URL is re-parsed by the variant's link factory below.
        val freshLink = linkFactory.getUrl(str)
        val link = LinkHandler(freshLink, freshLink, str)
        val listLink: LinkHandler = ListLinkHandler(link)
        val factory = entry.factory
        val url = listLink.url
        val kiosk: KioskExtractor
        // The factory's variant picks the extractor class and the fixed identifier strings passed
        // to it; any unlisted variant gets DefaultKioskExtractor.
        when (factory.variant) {
            0 -> {
                val links = KioskLinkFactories.firstChannelKiosk
                val service = factory.service
                val handler = links.fromUrl(url)
                kiosk = BrowseKioskExtractor(service, handler, str, "UC4R8DWoMoI7CAwX8_LjQHig", "EgdsaXZldGFikgEDCKEK")
            }

            1 -> {
                val links = KioskLinkFactories.podcastsKiosk
                val service = factory.service
                val handler = links.fromUrl(url)
                kiosk = BrowseKioskExtractor(service, handler, str, "FEpodcasts_destination", "qgcCCAM%3D")
            }

            2 -> {
                val links = KioskLinkFactories.secondChannelKiosk
                val service = factory.service
                val handler = links.fromUrl(url)
                kiosk = BrowseKioskExtractor(service, handler, str, "UCOpNcN46UbXVtpKMrmU4Abg", "Egh0cmVuZGluZw%3D%3D")
            }

            3 -> {
                val links = KioskLinkFactories.trendingMoviesKiosk
                val service = factory.service
                kiosk = MoviesKioskExtractor(service, links.fromUrl(url), str, "TRENDING_MOVIES")
            }

            4 -> {
                val links = KioskLinkFactories.trendingVideosKiosk
                val service = factory.service
                kiosk = VideosKioskExtractor(service, links.fromUrl(url), str, "TRENDING_VIDEOS")
            }

            else -> {
                val links = KioskLinkFactories.defaultKiosk
                val service = factory.service
                val handler = links.fromUrl(url)
                kiosk = DefaultKioskExtractor(service, handler, str)
            }
        }
        return kiosk
    }

    @Throws(ExtractionFailure::class)
    fun findKioskForUrl(str: String): KioskExtractor {
        // Returns a kiosk for the first entry whose factory accepts the URL. HashMap order is
        // unspecified, so if several accept, which one wins is not fixed. The id that factory
        // extracts must equal a registered type, or `createKiosk` throws.
        for ((_, value) in primary as HashMap<*, *>) {
            val kiosk = value as KioskEntry
            if (kiosk.linkHandlerFactory.acceptUrl(str)) {
                return createKiosk(kiosk.linkHandlerFactory.getId(str))
            }
        }
        val msg = "Could not find a kiosk that fits to the url: $str"
        throw ExtractionFailure(msg)
    }

    /**
     * Tries the exact phrases first, each mapped to a fixed amount in a unit. It then falls back
     * to the digits in the text plus the first unit the filter accepts, taken in enum order from
     * SECONDS to YEARS; when no unit fits, the error supplier's exception is thrown.
     */
    fun parseRelativeDate(str: String): DateWrapper {
        val dateParser = primary as PatternsHolder

        // Try the exact phrases first
        for ((unitKey, phraseMap) in dateParser.specialCases as Map<*, *>) {
            val dynamicUnit = unitKey as ChronoUnit
            for ((phraseKey, amountValue) in phraseMap as Map<*, *>) {
                val phrase = phraseKey as String
                val amount = amountValue as Int
                if (matchesQuery(str, phrase)) {
                    return calculateDate(amount, dynamicUnit)
                }
            }
        }

        // Fall back to the number in the text and the matching unit
        var quantity = 1
        try {
            // All non-digits are stripped; "an hour ago" leaves an empty string, which fails to
            // parse, so the quantity stays 1.
            quantity = str.replace("\\D+".toRegex(), "").toInt()
        } catch (e: NumberFormatException) {
            // keep the default of 1
        }

        val factorUnitMap = EnumMap<ChronoUnit, Any?>(ChronoUnit::class.java)
        factorUnitMap[ChronoUnit.SECONDS] = dateParser.seconds
        factorUnitMap[ChronoUnit.MINUTES] = dateParser.minutes
        factorUnitMap[ChronoUnit.HOURS] = dateParser.hours
        factorUnitMap[ChronoUnit.DAYS] = dateParser.days
        factorUnitMap[ChronoUnit.WEEKS] = dateParser.weeks
        factorUnitMap[ChronoUnit.MONTHS] = dateParser.months
        factorUnitMap[ChronoUnit.YEARS] = dateParser.years

        val unit = factorUnitMap.entries.stream()
            .filter(EntryFilter(this, str, 0))
            .map(MappingFunction(9))
            .findFirst()
            .orElseThrow(ErrorSupplier(str, 2)) as ChronoUnit

        return calculateDate(quantity, unit)
    }

    /**
     * Subtracts from the base time in `secondary`. Years also drop one extra day. Date-based units
     * are truncated to the start of the day and flagged. For example, 3 DAYS gives base minus 3
     * days at midnight with the flag true, while 5 HOURS gives base minus 5 hours with the time
     * kept and the flag false.
     */
    fun calculateDate(quantity: Int, type: ChronoUnit): DateWrapper {
        val baseTime = secondary as LocalDateTime
        val targetTime = if (type == ChronoUnit.YEARS) {
            baseTime.minusYears(quantity.toLong()).minusDays(1)
        } else {
            baseTime.minus(quantity.toLong(), type)
        }

        val isPublishedAtDate = type.isDateBased
        val adjustedTime = if (isPublishedAtDate) {
            targetTime.truncatedTo(ChronoUnit.DAYS)
        } else {
            targetTime
        }

        return DateWrapper(adjustedTime, isPublishedAtDate)
    }

    // endregion

    // region RecyclerView Helpers

    fun isViewVisible(view: View): Boolean {
        // Loads the parent's two bounds and the view's start and end into the scratch object, sets
        // a fixed mode value and returns its check.
        val parent = primary as K_2
        val min = parent.d()
        val max = parent.c()
        val start = parent.b(view)
        val end = parent.a(view)
        val helper = secondary as k0_2

        helper.b = min
        helper.c = max
        helper.d = start
        helper.e = end
        helper.a = 24579
        return helper.a()
    }

    /**
     * Walks from `startIndex` toward `endIndex`, exclusive, one step at a time. The first view
     * passing `acceptCheck1` is returned at once. Otherwise the last view in walk order that
     * passes `acceptCheck2` is returned, or null; a zero check is skipped, and equal indices
     * return null.
     */
    fun findViewWithCriteria(startIndex: Int, endIndex: Int, acceptCheck1: Int, acceptCheck2: Int): View? {
        val parent = primary as K_2
        val minBound = parent.d()
        val maxBound = parent.c()
        val step = if (endIndex > startIndex) 1 else -1
        var partialMatch: View? = null

        var i = startIndex
        while (i != endIndex) {
            val view = when (parent.a) {
                0 -> (parent.b as M_2).t(i)
                else -> (parent.b as M_2).t(i)
            }
            val start = parent.b(view)
            val end = parent.a(view)

            val helper = secondary as k0_2
            helper.b = minBound
            helper.c = maxBound
            helper.d = start
            helper.e = end

            if (acceptCheck1 != 0) {
                helper.a = acceptCheck1
                if (helper.a()) return view
            }
            if (acceptCheck2 != 0) {
                helper.a = acceptCheck2
                if (helper.a()) {
                    partialMatch = view
                }
            }
            i += step
        }
        return partialMatch
    }

    /**
     * Shifts the entries after the range left by `addCount` and fills the freed tail with -1.
     * Records inside the range are dropped and later ones move back. For example, with size 11,
     * [5,6,7,8,…] and removeRange(1,2) gives [5,8,…,-1,-1]; records with b=1 or b=2 are removed,
     * and b=3 becomes 1.
     */
    fun removeRange(startIndex: Int, addCount: Int) {
        val array = primary as IntArray? ?: return
        if (startIndex >= array.size) return

        val allocatedCount = startIndex + addCount
        ensureCapacity(allocatedCount)
        System.arraycopy(primary as IntArray, allocatedCount,
            primary as IntArray, startIndex,
            (primary as IntArray).size - startIndex - addCount)
        Arrays.fill(primary as IntArray, (primary as IntArray).size - addCount, (primary as IntArray).size, -1)

        val diffs = secondary as ArrayList<h0_2>? ?: return
        for (i in diffs.size - 1 downTo 0) {
            val record = diffs.get(i)
            if (record.b >= startIndex) {
                if (record.b < allocatedCount) {
                    diffs.removeAt(i)
                } else {
                    record.b -= addCount
                }
            }
        }
    }

    /**
     * Searches from the end for the holder and marks only the first match as DELETED with the
     * garbage flag set, instead of shifting values. It then removes and resets the holder's record
     * the same way `consumeFlags` does.
     */
    fun removeHolder(holder: c0_2) {
        val order = secondary as LongSparseMap<Any?>
        for (index in order.size() - 1 downTo 0) {
            if (holder !== order.valueAt(index)) continue
            val objects = order.values
            if (objects[index] !== SparseMarkers.DELETED) {
                objects[index] = SparseMarkers.DELETED
                order.garbage = true
            }
            break
        }
        val info = (primary as SimpleMap<Any?, Any?>).remove(holder) as l0_2?
        if (info != null) {
            info.a = 0
            info.b = null
            info.c = null
            l0_2.d.e(info)
        }
    }

    // --- UI Helper Methods ---

    fun setInfo(holder: c0_2, info: HolderInfo?) {
        // Creates the record on first use, stores the info in field c and sets bit 8, which
        // `consumeFlags(holder, 8)` later reads back and clears.
        val infoMap = primary as SimpleMap<Any?, Any?>
        var infoHolder = infoMap.get(holder) as l0_2?
        if (infoHolder == null) {
            infoHolder = l0_2.a()
            infoMap.put(holder, infoHolder)
        }
        infoHolder.c = info
        infoHolder.a = infoHolder.a or 8
    }

    /**
     * Clears only bit 1 of the record; a holder with no record is ignored.
     */
    fun clearFlags(holder: c0_2) {
        val infoMap = primary as SimpleMap<Any?, Any?>
        val info = infoMap.get(holder) as l0_2? ?: return
        info.a = info.a and 1.inv()
    }

    fun clearSparseArray() {
        (primary as SparseIntArray).clear()
    }

    fun getInputMethodManager(): InputMethodManager {
        // The first call triggers the input-method-manager lookup from the view's context.
        return (secondary as Lazy<*>).value as InputMethodManager
    }

    /**
     * Resolves the theme attributes of the activity, then applies the follow-up theme.
     */
    fun applyCurrentTheme() {
        val typedValue = TypedValue()
        val theme = (primary as MainActivity).getTheme()

        // Each resolve call writes into the same TypedValue, overwriting the previous result;
        // resolveRefs=true follows references to the final value.
        theme.resolveAttribute(2130968990, typedValue, true)

        // The drawable is looked up only when this attribute resolves.
        if (theme.resolveAttribute(2130968988, typedValue, true)) {
            theme.getDrawable(typedValue.resourceId)
        }

        theme.resolveAttribute(2130968906, typedValue, true)
        applyThemeAttribute(theme, typedValue)
    }

    /**
     * Switches the activity to the theme the attribute points to, if it is set.
     */
    fun applyThemeAttribute(currentTheme: Resources.Theme, typedValue: TypedValue) {
        // Switches theme only when the attribute resolves to a nonzero resource id, since 0 is not
        // a valid resource id.
        if (currentTheme.resolveAttribute(2130968850, typedValue, true)) {
            val typedResId = typedValue.resourceId
            if (typedResId != 0) {
                (primary as MainActivity).setTheme(typedResId)
            }
        }
    }

    fun setKeepOnScreenCondition(keepOnScreenCondition: androidx.media3.extractor.a_2) {
        // Stores the condition in `secondary`, then registers a pre-draw listener on the content
        // view that receives this holder and that view.
        secondary = keepOnScreenCondition
        val rootView = (primary as MainActivity).findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.addOnPreDrawListener(PreDrawHandler(this, rootView, 0))
    }

    // endregion

    companion object {
        /**
         * Counts full pages: each time the running count reaches `numSegments`, a page is added
         * and the count resets. For example, (4,2) gives 2, (5,2) gives 2 and (3,3) gives 1; a
         * trailing partial group does not add a page.
         */
        @JvmStatic
        fun countPages(totalSegments: Int, numSegments: Int): Int {
            var segmentsUsed = 0
            var pageCount = 0
            val maxSegmentsPerPage = numSegments
            for (index in 0 until totalSegments) {
                segmentsUsed++
                if (segmentsUsed == maxSegmentsPerPage) {
                    pageCount++
                    segmentsUsed = 0
                } else if (segmentsUsed > maxSegmentsPerPage) {
                    pageCount++
                    segmentsUsed = 1
                }
            }
            return if (segmentsUsed + 1 > maxSegmentsPerPage) pageCount + 1 else pageCount
        }

        /**
         * Encodes each name as a quoted, escaped JSON string and builds the lookup options from them.
         */
        @JvmStatic
        fun createJsonEscaper(vararg names: String): MultiHolder {
            try {
                val byteStrings = arrayOfNulls<ByteString>(names.size)
                val buffer = Buffer()
                for (index in names.indices) {
                    val value = names[index]
                    val replacements = JsonEscapes.REPLACEMENT_CHARS
                    // Each name is wrapped in double quotes, byte 34 being ASCII '"'.
                    buffer.writeByte(34)
                    val length = value.length
                    var last = 0
                    for (position in 0 until length) {
                        val ch = value[position]
                        val replacement: String?
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (ch == '\u2028') {
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        if (last < position) {
                            buffer.writeUtf8Range(last, position, value)
                        }
                        buffer.writeUtf8(replacement)
                        last = position + 1
                    }
                    if (last < length) {
                        buffer.writeUtf8Range(last, length, value)
                    }
                    buffer.writeByte(34)
                    // One byte is taken off the buffer before `readByteString(buffer.size)` drains
                    // the rest, which also leaves the buffer empty for the next name.
                    buffer.readByte()
                    byteStrings[index] = buffer.readByteString(buffer.size)
                }
                val namesCopy = names.clone()
                // The names array is cloned so that later changes to the caller's array do not
                // affect the holder; names go in `primary` and the options in `secondary`.
                return MultiHolder(namesCopy, Options.of(byteStrings), 24)
            } catch (e: IOException) {
                throw AssertionError(e)
            }
        }

        @JvmStatic
        fun createDefaultTracker(): MultiHolder {
            // Builds a kind-25 holder from two objects made of fixed constant values.
            return MultiHolder(
                CallbackWrapper("WEB", "2.20260120.01.00", "1", "WATCH"),
                b_2(-1, "DESKTOP", null, null, null, null),
                25
            )
        }
    }
}
