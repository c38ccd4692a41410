/*
 * Shows the list of groups. ShowPullList loads the rows from the local zzGroup table and from
 * api.groupGet, keeps only rows with state 0, and keys them by _id. The companion holds the live
 * activity in inst. onCreateEx sets inst, and onDestoryEx clears it, so the static removeGroup and
 * updateGroup can change the shown list. A newGroup push listener adds incoming groups to both the
 * list and the database. Edits go through removeGroup and then insertGroup, which keeps rows
 * ordered by last_time, newest first.
 */
@file:JvmName("GroupActivityKt")

package com.belnetia.teamin.actvity

import android.view.View
import android.widget.ListView
import com.pelsazo.zzb.R
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.PushType
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.apiResp
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.util.SpeechExt
import com.belnetia.teamin.view.Group_list_footer
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toGroup_list_itemList
import rxaa.df.Json
import rxaa.df.ListViewEx
import rxaa.df.catchLog
import rxaa.df.toArray
import rxaa.df.toHashMap
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 群消息列表
 */

class GroupActivity : ActCompat() {

    companion object {
        var inst: GroupActivity? = null


        /**
         * The database delete always runs, even when no activity is shown; the list only changes
         * when inst is set.
         */
        fun removeGroup(gid: String) {
            db.zzGroup.where(UpdateGroupEq(gid)).delete()
            inst?.removeGroup(gid)
        }

        /**
         * Saves the edited group, then removes and reinserts its row so the row moves to the
         * position that matches its new last_time.
         */
        fun updateList(act: GroupActivity, group: zz_group) {
            db.zzGroup.update(group)
            act.removeGroup(group._id)
            act.insertGroup(group)
        }

        /**
         * When inst is null the whole block is skipped, including the database write. Each
         * matching row has f applied before it is saved and moved in the list.
         */
        fun updateGroup(gid: String, f: zz_group.() -> Unit) {
            inst?.apply {
                db.zzGroup.where(GroupActivityCompanionLambda1(gid, f)).forEach {
                    f(it)
                    updateList(this, it)
                }
            }
        }
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_group)
        renderAll()

        inst = this
        SpeechExt.inst.resultStr
    }

    override fun onPreDraw() {

    }


    val popMenu: PopListMenu by bind {
        PopListMenu(this).addItem("新建多人讨论组") {
            startActivity(_ChooseMemberActivity())
        }
    }

    val viewToolbar: View_toolbar by bind { View_toolbar(this, find<View>(R.id.viewToolbar), "团队说").setMenu(popMenu) }

    val pullView1: PullRefresh by bind { find<PullRefresh>(R.id.pullView1) }

    val lvListViewGroup: ListViewEx<zz_group> by bind { find<ListView>(R.id.listViewGroup).toGroup_list_itemList(context) }
    val listViewGroup: ListView by bind { find<ListView>(R.id.listViewGroup) }

    val include_footer: Group_list_footer by bind { Group_list_footer(this, find<View>(R.id.include_footer)) }


    val showList: ShowPullList<zz_group, String> by bind {
        ShowPullList<zz_group, String>(context, lvListViewGroup, pullView1, { it._id }, { db.zzGroup }).apply {
            sencodSortId = { it.last_time as Comparable<Any> }
            newRefresh = true
            setApi { pull ->

                api.groupGet(pull.currentDat()?.last_time, pull.currentDat()?._id).activity(this@GroupActivity).async {
                    // The last_time and _id of pull.currentDat() are sent to groupGet, or null
                    // when there is no current item. The response list is turned into a map keyed
                    // by _id and back into an array, so rows that share an _id collapse to one
                    // before onApiResp.
                    onApiResp(pull, it as apiResp, it.dat?.list?.toHashMap { it._id }?.toArray { _, v -> v })
                }
            }
            // Only rows whose state equals 0 are read from the local table.
            setWhere { it.and { eq(it.state, 0L) } }
        }
    }


    //监听新建群组推送
    val onAddGroup = MsgPush.addListener(PushType.newGroup) { push ->
        Json.jsonToObj(push.dat, zz_group())?.let { g ->

            lvListViewGroup.add(g)
            // Sorts by last_time descending and breaks ties by _id descending, which is the
            // newest-first order that insertGroup also keeps.
            lvListViewGroup.data?.sortWith(compareByDescending<zz_group> { it.last_time }.thenByDescending { it._id })
            lvListViewGroup.update()

            // The row is already shown before the insert runs; a failing insert is caught here and
            // does not remove the row from the list.
            catchLog {
                db.zzGroup.insert(g)
            }
        }
    }


    /**
     * Puts the group before the first item with an equal or older last_time, then refreshes the
     * list.
     */
    fun insertGroup(group: zz_group) {
        // Example: last_time values [9, 5, 3]. A group with 5 goes in at index 1, ahead of the
        // existing 5. A group with 2 finds no match and is appended. On an empty list the loop
        // never runs, so the group is appended.
        for (index in 0..lvListViewGroup.data.size - 1) {
            val dat = lvListViewGroup[index]
            if (group.last_time >= dat.last_time) {
                lvListViewGroup.add(index, group)
                lvListViewGroup.update()
                return
            }
        }
        lvListViewGroup.add(group)
        lvListViewGroup.update()
    }


    fun removeGroup(gid: String) {

        // Only the first row with a matching _id is removed. The list is refreshed even when
        // nothing matched.
        for (index in 0..lvListViewGroup.data.size - 1) {
            val dat = lvListViewGroup[index]
            if (dat._id == gid) {
                lvListViewGroup.data.removeAt(index)
                break
            }
        }
        lvListViewGroup.update()
    }

    override fun onResumeEx() {
        // Reloads the data on every resume, not only on the first start.
        showList.initData(0L, true)
        // While the activity is resumed, each push passed to secondListener gets disableNotify;
        // onPauseEx replaces this with a no-op.
        onAddGroup.secondListener = { it.disableNotify() }

    }

    override fun onPauseEx() {
        onAddGroup.secondListener = { }

    }

    override fun onDestoryEx() {
        // The identity check stops an older instance that is being destroyed from clearing a newer
        // instance already stored in inst.
        if (inst === this)
            inst = null
        // Unregisters the push listener so that later newGroup pushes no longer touch this
        // destroyed activity's list.
        onAddGroup.remove()
    }
}


/*
 * Builds an Intent for GroupActivity; if autoClose is true it first finishes the instance in
 * GroupActivity.inst, and disableKilled() runs on the new activity.
 */
fun Context?._GroupActivity(autoClose: Boolean): Intent {

    //只允许一个GroupActivity存在实例
    if (autoClose)
        // Only the instance held in inst is finished; the new activity takes its place in inst
        // during onCreateEx.
        GroupActivity.inst?.finish()

    val inte = Intent(this, GroupActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        (act as GroupActivity).run {
            disableKilled()
        }
    }
    return inte
}
