/*
 * Keeps a pull-to-refresh list in step with a local SqlSession cache and a server API. Header and
 * footer pulls call initData. initData finds the newest and oldest rows on screen to use as
 * anchors, may show a page from the database, and then passes a PullListData to the API callback
 * when the network is up and onlyDB is off. onApiResp shows the server page through showData and
 * replaces the matching cached rows. showData sorts each page, descending unless showDesc, and
 * places it through showNew or at the far end of the list.
 */
package com.belnetia.teamin.model

import android.app.Activity
import android.content.Context
import android.widget.ListView
import com.belnetia.teamin.customView.PullRefresh
import rxaa.db.SqlSession
import rxaa.df.ListViewEx
import rxaa.df.Net
import rxaa.df.df

/**

 * 通过PullRefresh,ListViewEx显示服务器数据
 * @param act 显示的上下文
 * @param lve 数据绑定到的适配器对象
 * @param pullView 占拉view
 * @param sortID  排序用ID(最小,大)
 * @param getDb 取得数据识的函数,getDb=this::getDb
 * @param showDesc 降序显示和加载
 */
class ShowPullList<T : Any, R : Comparable<R>>(val act: Context, val lve: ListViewEx<T>, val pullView: PullRefresh,
                                               val sortID: (T) -> R, val getDb: () -> SqlSession<T>, val showDesc: Boolean = false)
{

    /**
     * The pull for newer rows goes to the edge that holds the newest rows: the footer when
     * showDesc, the header otherwise. newRefresh is read when the pull fires, so setting it later
     * still makes that pull reload from scratch with the list cleared.
     */
    var onPullRefresh: ()->Unit = {
        if (showDesc) {
            pullView.setOnFooterRefreshListener { initData(0L, newRefresh) }
            pullView.setOnHeaderRefreshListener { initData(1L) }
        } else {
            pullView.setOnFooterRefreshListener { initData(1L) }
            pullView.setOnHeaderRefreshListener { initData(0L, newRefresh) }
        }
    }

    /**
     * Runs before newRefresh and onlyDB get their initial values; the listeners only read those
     * fields when they fire.
     */
    init {
        onPullRefresh()
    }

    var newRefresh = false
    /** 只加载本地数据 */
    var onlyDB = false

    /**
     * When set, rows are ordered by this key first and by sortID only among equal values, both in
     * local queries and in showData's sorting.
     */
    var sencodSortId: ((T) -> Comparable<Any>)? = null

    /**
     * Applied to every local query after the ordering and before the anchor conditions.
     */
    internal var whereFunc: (SqlSession<T>)->Unit = { }

    @Suppress("UNUSED")
    fun setWhere(func: (SqlSession<T>)->Unit): ShowPullList<T, R> {
        whereFunc = func
        return this
    }

    internal var ApiFunc: (PullListData<T>)->Unit = { }

    @Suppress("UNUSED")
    fun setApi(func: ShowPullList<T,R>.(PullListData<T>) -> Unit): ShowPullList<T, R> {
        // Wraps the receiver lambda so that it runs with this ShowPullList as receiver and can
        // reach onApiResp and the other members.
        ApiFunc = { func(it) }
        return this
    }

    /**
     * 调用接口返回后执行
     */
    fun onApiResp(pa: PullListData<T>, res: apiResp, list: ArrayList<T>?) {
        // Both indicators are closed whichever pull started the request.
        pullView.RefreshHeaderComplete()
        pullView.RefreshFooterComplete()
        if (res.failed() || list == null) {
            if (res.failMsg().length > 0) df.msg(res.failMsg())
        } else {
            // On a first load with under 100 rows on screen, the cached rows now shown are deleted
            // from the database, so only what the server returns is cached for them.
            if (pa.first&&lve.data.size<100) delete(lve.data)
            showData(pa.isOld, list, pa.first)
            // Deleting by ID before inserting keeps a second copy of any already cached row from
            // being added.
            if (list.size > 0) {
                val s = getDb()
                delete(list)
                s.insert(list)
            }
        }
    }

    @Throws(Exception::class)
    fun delete(list: List<T>) {
        // Empty input deletes nothing. Otherwise the condition is chosen by the runtime type of
        // the ID (String, Long or Int), so the `in` test gets a list of that type.
        if (list.size > 0) {
            val s = getDb()
            s.and { when(sortID(it)){
                is String->(sortID(it) as String) `in` list.map { sortID(it) as String }
                is Long->(sortID(it) as Long) `in` list.map { sortID(it) as Long }
                is Int->(sortID(it) as Int) `in` list.map { sortID(it) as Int }
                else->it
            } }.delete()
        }
    }

    /**
     * isOld 0 loads rows newer than the newest on screen, and 1 loads rows older than the oldest.
     * first ignores both anchors and loads the newest page.
     */
    fun initData(isOld: Long, first: Boolean = false) {

        fun initFun(){

            // Once the activity is finishing, all work is skipped, including closing the refresh
            // indicators.
            if (act is Activity && act.isFinishing) return
            var oneDat: T? = null

            var lastDat: T? = null

            // oneDat ends as the newest shown row and lastDat as the oldest. The list is
            // descending unless showDesc, so the last row is the oldest, or the newest when
            // showDesc. Rows whose ID is an empty string are skipped; if every ID is empty, both
            // anchors stay null and the query has no bound.
            if (!first) {
                // 从末尾找最后一条有效ID的数据
                for (ii in lve.data.lastIndex downTo 0) {
                    val d = lve.data[ii]
                    if (sortID(d) is String && (sortID(d) as String).length == 0) {
                        if (ii == 0) break else
                            continue
                    }
                    if (showDesc) {
                        oneDat = d
                        break
                    }
                    lastDat = d
                    break
                }

                // 从开头找第一条有效ID的数据
                for (d in lve.data) {
                    if (sortID(d) is String && (sortID(d) as String).length == 0) {
                        continue
                    }
                    if (showDesc) {
                        lastDat = d
                        break
                    }
                    oneDat = d
                    break
                }
            }

            // A page comes from the database when offline, with onlyDB, or on a first load; a
            // first load while online then asks the server as well.
            if (first || !Net.isConnected() || onlyDB) {
                val db = getDb()
                if (sencodSortId != null) {
                    db.order { sencodSortId!!(it).desc; sortID(it).desc }
                } else db.order { sortID(it).desc }
                whereFunc(db)

                // isOld 0 fetches rows newer than oneDat in ascending order, so the limit keeps
                // those nearest the anchor; isOld 1 fetches rows older than lastDat, newest
                // first.
                if (isOld == 0L) {
                    oneDat?.let { dat ->
                        if (sencodSortId != null)
                            db.and { (sencodSortId!!(it) gr sencodSortId!!(dat)).or; (sencodSortId!!(it) eq sencodSortId!!(dat)).and; sortID(it) gr sortID(dat) }.order { sencodSortId!!(it).asc; sortID(it).asc }
                        else
                            db.and { sortID(it) gr sortID(dat) }.order { sortID(it).asc }
                    }
                } else
                    lastDat?.let { dat ->
                        if (sencodSortId != null)
                            db.and { (sencodSortId!!(it) ls sencodSortId!!(dat)).or; (sencodSortId!!(it) eq sencodSortId!!(dat)).and; sortID(it) ls sortID(dat) }.order { sencodSortId!!(it).desc; sortID(it).desc }
                        else
                            db.and { sortID(it) ls sortID(dat) }.order { sortID(it).desc }
                    }
                // Example: a non-desc list shows IDs 9, 8, 7 and a header pull runs offline. The
                // query returns 10, 11 ascending, showData sorts them to 11, 10, and showNew puts
                // them at the top.
                db.limit(cfg.pageNum)

                showData(isOld, db.toArray(), first)
            }

            // Offline or with onlyDB, the indicators close here; otherwise they stay open until
            // onApiResp runs.
            if (Net.isConnected() && !onlyDB)
                ApiFunc(PullListData(isOld, first, lastDat, oneDat))
            else {
                pullView.RefreshHeaderComplete()
                pullView.RefreshFooterComplete()
            }
        }

        // Only non-first online loads go through cfg.runOnHttp. First, offline and onlyDB loads
        // run directly on the calling thread.
        if (first || !Net.isConnected() || onlyDB) initFun() else
            cfg.runOnHttp { initFun() }
    }

    /**提示没有数据了  */
    var showMsg:    ()->Unit = { df.msg("没有更早的内容了") }

    /** 显示数据(isOld为0时为新数据) */
    var showData:    (Long, ArrayList<T>, Boolean)->Unit = { isOld, dat, first ->

        if (showDesc) {
            // Sorted ascending when showDesc so that the newest row ends up last, and descending
            // otherwise.
            if (sencodSortId != null)
                dat.sortWith(Comparator { l, r ->
                    var res = sencodSortId!!(l).compareTo(sencodSortId!!(r)); if (res == 0) res = sortID(l).compareTo(sortID(r)); res
                })
            else if (dat.size > 1) dat.sortWith(Comparator { a, b -> compareValues(sortID(a), sortID(b)) })
        } else {
            if (sencodSortId != null)
                dat.sortWith(Comparator { l, r -> var res = sencodSortId!!(r).compareTo(sencodSortId!!(l)); if (res == 0) res = sortID(r).compareTo(sortID(l)); res })
            else if (dat.size > 1) dat.sortWith(Comparator { a, b -> compareValues(sortID(b), sortID(a)) })
        }

        if (first)
            lve.clear()
        if (showDesc) {
            // Newer rows go through showNew, and the view jumps to the last item, which holds the
            // newest row.
            if (isOld == 0L) {
                showNew(isOld, dat, first)
                if (dat.size > 0) {
                    if (lve.listView is ListView)
                        (lve.listView as ListView).setSelection(lve.size() - 1)
                }
            } else {
                // Older rows go above the current ones; selecting dat.size - 1 puts the view on
                // the last inserted row, just above the previous top row.
                lve.add(0, dat)
                if (dat.size > 0) {
                    if (lve.listView is ListView)
                        (lve.listView as ListView).setSelection(dat.size - 1)
                } else showMsg()
            }
        } else {
            if (isOld == 0L) {
                showNew(isOld, dat, first)
            } else {
                // Older rows are appended below; an empty page calls showMsg.
                lve.add(dat)
                if (dat.size > 0) {
                    if (lve.listView is ListView)
                        (lve.listView as ListView).setSelection((lve.listView as ListView).firstVisiblePosition + 1)
                } else showMsg()
            }
        }
    }

    /**
     * Replaces sorting, clearing, placement and scrolling together.
     */
    fun onShowData(f: (Long, ArrayList<T>, Boolean)->Unit): ShowPullList<T, R> {
        showData = f
        return this
    }

    /** 显示新数据 */
    @Suppress("UNUSED")
    internal var showNew: (Long, ArrayList<T>, Boolean)->Unit = { isOld, dat, first ->
        if (showDesc) {
            // Appended because with showDesc the newest rows sit at the bottom.
            lve.add(dat)
        } else {
            lve.add(0, dat)
        }
    }

    /**
     * Only the isOld 0 placement changes; sorting, clearing and scrolling stay in showData.
     */
    fun onShowNew(f: (Long, ArrayList<T>, Boolean)->Unit): ShowPullList<T, R> {
        showNew = f
        return this
    }

}
