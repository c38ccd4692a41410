package rxaa.df

import android.content.Context
import android.view.LayoutInflater
import android.view.View

/**
 * A holder of one view tree (not a View itself): its content comes from a layout or a given view,
 * its child views are bound with `bind { find<T>(id) }` like in [ActivityEx].
 */
open class ViewEx(@JvmField val context: Context) {

    private val binder = Binder()

    @JvmField
    var view: View? = null

    fun getView(): View = view ?: throw IllegalStateException("setContentView not called")

    fun getContext(): Context = context

    fun setContentView(v: View) {
        view = v
    }

    fun setContentView(layout: Int) {
        view = LayoutInflater.from(context).inflate(layout, null)
    }

    /** Stores this holder as its view's tag and returns the view (for list rows). */
    fun setViewToTag(): View {
        val v = getView()
        v.tag = this
        return v
    }

    fun <T> bind(func: () -> T): BindValue<T> = binder.bind(func)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = getView().findViewById<View>(id) as T

    fun <T : View> render(v: T, func: T.(T) -> Unit): T = binder.render(v, func)

    @JvmName("renderInfix")
    infix fun <T : View> T.render(func: T.(T) -> Unit): T = binder.render(this, func)

    fun renderAll() = binder.renderAll()
}

/** The tag of this view as a [T], null when it holds none. */
@Suppress("UNCHECKED_CAST")
fun <T> View.getTag(): T? = tag as T?
