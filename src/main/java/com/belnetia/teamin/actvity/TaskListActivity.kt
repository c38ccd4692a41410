/*
 * Shows a pull-to-refresh list of pending tasks that pages through the task list API and caches
 * rows via db.taskInfo, with a button that scrolls to the first task due today. The bound views
 * meet in showList, which pairs the list adapter with the pull view. onCreateEx sets the layout,
 * renders, then loads the first page. The live instance sits in a companion field from creation
 * until destruction, letting other code call addTask and updateTask on it.
 */
@file:JvmName("TaskListActivityKt")

package com.belnetia.teamin.actvity

import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.db
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_taskList
import com.pelsazo.zzb.R
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.onClick
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 待办任务列表
 */
class TaskListActivity : ActCompat() {

    companion object {
        /**
         * Set in onCreateEx and cleared in onDestoryEx, so it is null whenever no instance is
         * alive.
         */
        var inst: TaskListActivity? = null
    }

    val popMenu by bind {
        PopListMenu(this).addItem("新建多人讨论组") { startActivity(_ChooseMemberActivity()) }
    }

    val viewToolbar by bind {
        View_toolbar(this, find(R.id.viewToolbar) as View, "待办任务")
    }

    val pullView1 by bind {
        find(R.id.pullView1) as PullRefresh
    }

    val lvListViewTask by bind {
        (find(R.id.listViewTask) as ListView).toItem_taskList(context)
    }

    /**
     * Finds the same ListView as lvListViewTask, but this binding also attaches the scroll
     * listener.
     */
    val listViewTask by bind {
        val lv = find(R.id.listViewTask) as ListView

        // the "today" button is hidden while the list is scrolled to the top
        lv.setOnScrollListener(object : AbsListView.OnScrollListener {

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

                // Checked only when the scroll state changes, not on every onScroll, so the button
                // toggles when a scroll starts or stops.
                if (lv.getFirstVisiblePosition() == 0) {
                    imagebutton_today.visibility = View.GONE
                } else {
                    imagebutton_today.visibility = View.VISIBLE
                }
            }

        })
        lv

    }

    val imagebutton_today by bind {
        (find(R.id.imagebutton_today) as ImageView).onClick { onToday() }
    }
    val imagebutton_add by bind {
        (find(R.id.imagebutton_add) as ImageView).onClick { startActivity(_TaskEditActivity("")) }
    }

    val showList by bind {
        ShowPullList(context, lvListViewTask, pullView1,
                { it.id },
                { db.taskInfo }).apply {
            newRefresh = true
            // Each page request passes the id of pull.currentDat(), or null when that is null, and
            // the reply goes to onApiResp.
            setApi { pull ->
                apiZZB.taskList(pull.currentDat()?.id).activity(this@TaskListActivity).async {
                    onApiResp(pull, it, it.res)
                }
            }
        }

    }

    /**
     * 找到今日任务的索引
     */
    fun findTodayIndex(li: List<TaskInfo>?): Int {
        // Compares each endate string with today's date from getString(autoTime = false) and
        // returns the first match; if entries 2 and 4 are due today, it returns 2. It returns -1
        // for null, an empty list or no match.
        if (li != null && li.size >= 1) {

            for (i in 0..li.size - 1) {
                val info = li[i]
                if (info.endate == df.calendar().getString(autoTime = false)) {
                    return i;
                }
            }
        }
        return -1;
    }

    internal fun onToday() {
        // The cast assumes every adapter item is a TaskInfo.
        var res = findTodayIndex(lvListViewTask.getData() as  List<TaskInfo>)
        if (res >= 0) {
            listViewTask.smoothScrollToPosition(res);
        } else {
            df.msg("没有今日任务!")
        }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_task_list)


        renderAll()

        showList.initData(0, true)

        inst = this
    }


    /**
     * New tasks go to the top of the list, then the view is redrawn.
     */
    fun addTask(task: TaskInfo) {
        lvListViewTask.add(0, task)
        lvListViewTask.update()
    }

    fun updateTask(task: TaskInfo) {
        // Replaces only the first item with the same id; if no item matches, or the list is empty
        // (0..-1 is an empty range), nothing changes.
        for (i in 0..(lvListViewTask.getData().size - 1)) {
            val t = lvListViewTask[i]
            if (task.id == t.id) {
                lvListViewTask.getData().set(i, task)
                lvListViewTask.update()
                break
            }
        }
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
        inst = null
    }
}


/**
 * Builds an intent for this screen with no extras.
 */
fun Context?._TaskListActivity(): Intent {
    return ActivityEx.newIntent<TaskListActivity>(this) { }
}
