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

    /** The root of the content (set by setContentView). */
    lateinit var view: View

    fun getContext(): Context = context

    fun setContentView(v: View) {
        view = v
    }

    fun setContentView(layout: Int) {
        view = LayoutInflater.from(context).inflate(layout, null)
    }

    /** Stores this holder as its view's tag and returns the view (for list rows). */
    fun setViewToTag(): View {
        view.tag = this
        return view
    }

    fun <T> bind(func: () -> T): BindValue<T> = binder.bind(func)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = view.findViewById<View>(id) as T

    fun <T : View> render(v: T, func: T.() -> Unit): T = binder.render(v, func)

    @JvmName("renderInfix")
    infix fun <T : View> T.render(func: T.() -> Unit): T = binder.render(this, func)

    fun renderAll() = binder.renderAll()

    /** Sets what a click on the view does (what it throws is logged). */
    fun <T : View> T.setOnClick(func: (T) -> Unit): T = onClick(func)

    /** Runs [func] on the view and gives the view back. */
    fun <T : View> T.setup(func: T.() -> Unit): T {
        func()
        return this
    }

    /** A short message to the user. */
    fun artTime(txt: String) = df.msg(txt)
}
