package rxaa.df

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView

/**
 * A list of [T] shown in [listView]: each row view is made or refreshed by showItem(index,
 * recycledView). A ListView/GridView gets an adapter; any other ViewGroup gets one child per item.
 */
class ListViewEx<T>(val cont: Context, @JvmField val listView: ViewGroup) {

    @JvmField
    val data = ArrayList<T>()

    @JvmField
    var showItem: (Int, View?) -> View = { _, v -> v ?: View(cont) }

    @JvmField
    var onItemClick: (Int, View) -> Unit = { _, _ -> }

    @JvmField
    var onItemLongClick: (Int, View) -> Boolean = { _, _ -> false }

    private var onUpdate: () -> Unit = {}

    val context: Context
        get() = cont

    fun getData(): ArrayList<T> = data

    private val adapter = object : BaseAdapter() {
        override fun getCount(): Int = data.size
        override fun getItem(position: Int): Any? = data[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = showItem(position, convertView)
    }

    private fun headerCount(): Int = if (listView is ListView) listView.headerViewsCount else 0

    init {
        if (listView is AbsListView) {
            listView.adapter = adapter
            listView.onItemClickListener = AdapterView.OnItemClickListener { _, view, position, _ ->
                val i = position - headerCount()
                if (i in data.indices) try {
                    onItemClick(i, view)
                } catch (e: Throwable) {
                    df.logException(e)
                }
            }
            listView.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, view, position, _ ->
                val i = position - headerCount()
                if (i in data.indices) try {
                    onItemLongClick(i, view)
                } catch (e: Throwable) {
                    df.logException(e)
                    false
                } else false
            }
        }
    }

    fun setShowItem(func: (Int, View?) -> View) {
        showItem = func
    }

    fun setOnItemClick(func: (Int, View) -> Unit) {
        onItemClick = func
    }

    fun getOnItemClick(): (Int, View) -> Unit = onItemClick

    fun setOnItemLongClick(func: (Int, View) -> Boolean) {
        onItemLongClick = func
    }

    /** [func] runs after each update(). */
    fun setOnUpdate(func: () -> Unit) {
        onUpdate = func
    }

    /** Adds a header row above the items (ListView only). */
    fun addHeader(v: View) {
        if (listView is ListView) {
            listView.adapter = null
            listView.addHeaderView(v)
            listView.adapter = adapter
        } else listView.addView(v, 0)
    }

    /** A header made of a view holder. */
    fun addHeader(v: ViewEx) = addHeader(v.view)

    /** [v] is shown instead of the list while it has no items. */
    fun setEmptyView(v: View) {
        if (listView is AdapterView<*>) listView.emptyView = v
    }

    operator fun get(index: Int): T = data[index]

    fun size(): Int = data.size

    fun add(item: T) {
        data.add(item)
    }

    fun add(index: Int, item: T) {
        data.add(index, item)
    }

    fun add(list: Collection<T>) {
        data.addAll(list)
    }

    fun add(index: Int, list: Collection<T>) {
        data.addAll(index, list)
    }

    fun clear() {
        data.clear()
    }

    /** Shows the items as they are now. */
    fun update() {
        if (listView is AbsListView) {
            adapter.notifyDataSetChanged()
        } else {
            listView.removeAllViews()
            for (i in data.indices) {
                val v = showItem(i, null)
                v.setOnClickListener {
                    try {
                        onItemClick(i, v)
                    } catch (e: Throwable) {
                        df.logException(e)
                    }
                }
                v.setOnLongClickListener {
                    try {
                        onItemLongClick(i, v)
                    } catch (e: Throwable) {
                        df.logException(e)
                        false
                    }
                }
                listView.addView(v)
            }
        }
        onUpdate()
    }
}
