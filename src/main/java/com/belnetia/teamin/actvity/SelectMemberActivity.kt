/*
 * Shows a list of people and lets a caller set it up through an onCreate callback that runs after
 * the views are bound. groupMember uses it to manage a discussion group's members. Adding members
 * goes through the multi-select screen, and removing one goes through a dialog. Each change calls
 * the server first, and only its success callback updates the group, the local table and the list.
 * Other callers fill the list and set onSelect themselves.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx
import android.app.Activity
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ListView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ListViewEx
import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.show
import rxaa.df.toArray
import rxaa.df.toHashMap

/**
 * The callback is stored on the new activity and runs at the end of onCreateEx, so
 * lvListViewMember and viewToolbar already exist when it runs.
 */
fun Context?._SelectMemberActivity(onCreate: (SelectMemberActivity) -> Unit = {})
		= ActivityEx.newIntent<SelectMemberActivity>(this) {
	this.onCreate = onCreate
}


class SelectMemberActivity : ActCompat() {

    companion object {
        fun  groupMember(cont: Activity, group: zz_group) {
            cont.startActivity(cont._SelectMemberActivity { act ->
                act.lvListViewMember.add(group.who.map { cfg.peopleMap[it] ?: PeopleInfo() })
                act.viewToolbar.imageAdd.show
                act.viewToolbar.imageAdd.onClick {
                    act.startActivity(act._MultiMemberActivity { mutli ->

                        val whoMap = group.who.toHashMap { it }

                        // The candidates are people with status 0 whose uid is not already in
                        // group.who.
                        val list = cfg.peopleMap.toArray { s, peopleInfo -> peopleInfo }.filterTo(arrayListOf()) {
                            whoMap[it.uid] == null && it.status == 0
                        }

                        mutli.addList(list)
                        mutli.setOnOkCLick {

                            if (mutli.selectUser.size < 1) {
                                df.msg("请选择成员")
                            } else {

                                val users = mutli.selectUser.toArray { s, peopleInfo -> peopleInfo.uid }

                                api.groupEditUser(group._id, users, 0).msg(true).async {

                                    // group.who gains only uids it does not already hold, so
                                    // picking someone twice adds no duplicate.
                                    users.forEach {
                                        if (!group.who.contains(it)) {
                                            group.who.add(it)
                                        }
                                    }
                                    db.zzGroup.update(group)

                                    mutli.selectUser.forEach {
                                        // A picked person is added to the visible list only when
                                        // no row already has the same part value.
                                        if (!act.contains(it.value.part))
                                            act.lvListViewMember.add(it.value)
                                    }

                                    act.lvListViewMember.update()
                                    mutli.finish()
                                }
                            }
                        }
                    })
                }

                act.viewToolbar.setTitle("讨论组成员")

                // The tapped index addresses both the list row and group.who, so the two must stay
                // in the same order for removal to hit the right entry.
                act.onSelect = { index ->

                    val people = act.lvListViewMember[index]

                    DialogList(act).addItem("详细信息") {
                        act.startActivity(act._MemberInfoActivity(people))
                    }.addItem("移出讨论组") {

                        api.groupEditUser(group._id, arrayListOf(people.uid), 1).msg(true).async {

                            group.who.removeAt(index)
                            db.zzGroup.update(group)
                            act.lvListViewMember.data.removeAt(index)

                            act.lvListViewMember.update()

                            // When the list is empty, or the removed person is the current user,
                            // both this screen and the calling activity close.
                            if (act.lvListViewMember.size() < 1 || people.uid == cfg.userDat.uid) {
                                act.finish()
                                cont.finish()
                            }
                        }

                    }.show()

                }
            })
        }
    }


    /**
     * Receives the index of a tapped row and does nothing until a caller replaces it.
     */
    var onSelect: (Int) -> Unit = {}

    var onCreate: (SelectMemberActivity) -> Unit = {}

    override fun onCreateEx() {


        setContentView(R.layout.activity_select_member)
        renderAll()

        this.onCreate(this)
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {

    }

    override fun onDestoryEx() {

    }

    val viewToolbar: View_toolbar by bind {
        View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "转发")

    }

    val lvListViewMember: ListViewEx<PeopleInfo> by bind {

        val list = find<ListView>(R.id.listViewMember).toItem_choose_memberList(context, false)

        // keep the list's own item click and then pass the index on to onSelect
        val oldClick = list.onItemClick
        list.onItemClick = { i, v ->
            oldClick?.invoke(i, v)
            this.onSelect(i)
        }
        list
    }

    /**
     * Scans the list data linearly and compares part values; it returns false for an empty list.
     */
    fun contains(part: String): Boolean {
        this.lvListViewMember.data.forEach {
            if (it.part == part) {
                return true
            }
        }
        return false
    }

    val listViewMember: ListView by bind {
        find<ListView>(R.id.listViewMember)
    }
}
