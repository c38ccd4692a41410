package rxaa.df

import android.view.View
import kotlin.reflect.KProperty

/**
 * A value made on first use by its function (`val x by bind { find<T>(R.id.x) }`); the owner's
 * renderAll() makes every one at once.
 */
class BindValue<T>(private val func: () -> T) {
    private var made = false
    private var value: T? = null

    fun get(): T {
        if (!made) {
            value = func()
            made = true
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    val isMade: Boolean
        get() = made

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

/** The bound values and render functions of one activity or view holder. */
class Binder {
    private val binds = ArrayList<BindValue<*>>()
    private val renders = ArrayList<() -> Unit>()

    fun <T> bind(func: () -> T): BindValue<T> {
        val b = BindValue(func)
        binds.add(b)
        return b
    }

    /** Runs [func] on [v] now and again at each later renderAll(). */
    fun <T : View> render(v: T, func: T.() -> Unit): T {
        v.func()
        renders.add { v.func() }
        return v
    }

    /** Makes every bound value not made yet; when all were made already, runs the render functions again. */
    fun renderAll() {
        if (binds.all { it.isMade }) {
            for (r in ArrayList(renders)) r()
        } else {
            for (b in ArrayList(binds)) b.get()
        }
    }
}
