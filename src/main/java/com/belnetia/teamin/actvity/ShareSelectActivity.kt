/*
 * Forwards one message, set by the caller through mText and mMsg, either to a group listed from
 * the local table or to a single person. The group path forwards straight to that group's id. The
 * person path first asks the server for a chat with that user and forwards to the group id it
 * returns. Each path confirms with a dialog, opens the chat and closes this screen, and neither
 * path does anything while mMsg is null.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import com.belnetia.teamin.model.zz_msg
import rxaa.df.ActivityEx
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.SendMsg
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.view.Dialog_ok
import com.belnetia.teamin.view.Group_list_item
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toGroup_list_itemList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.onClick
import rxaa.df.toArray

fun Context?._ShareSelectActivity(text: String, msg: zz_msg) = ActivityEx.newIntent<ShareSelectActivity>(this) {
    mText = text
    mMsg = msg
}


class ShareSelectActivity: ActCompat(){
	internal var mMsg:zz_msg?=null
	internal var mText = ""
	val popMenu by bind { PopListMenu(this) }
	val viewToolbar by bind { View_toolbar(this, find<View>(R.id.viewToolbar), "转发") }
	/**
	 * Reuses SelectMemberActivity as a person picker: its list is filled and its onSelect is set
	 * from inside the onCreate callback.
	 */
	val buttonMember by bind { find<LinearLayout>(R.id.buttonMember).onClick { startActivity(_SelectMemberActivity { act ->
		val lv = act.lvListViewMember
		// other members: active and outside the current user's part
		lv.add(cfg.peopleMap.toArray { s, peopleInfo -> peopleInfo }.filter { it.status == 0 && it.part != cfg.userDat.part })
		mMsg?.also { msg ->
			act.onSelect = { index ->
				val p = act.lvListViewMember[index]
				Dialog_ok(act)
						.setBtnText("发送", "取消")
						.show(mText, Runnable {
							// The returned dat supplies the group id used both for forwarding and
							// for opening the chat screen.
							api.groupUser(p.uid, p.name).msg(true).async {
								SendMsg.forwardMsg(it.dat!!, msg)
								startActivity(this@ShareSelectActivity._ChatActivity(it.dat))
								act.finish()
								this@ShareSelectActivity.finish()
							}
						})
			}
		}
	}) } }
	val textViewRecently by bind { render(find<TextView>(R.id.textViewRecently)) {  } }
	val pullView1 by bind { find<PullRefresh>(R.id.pullView1) }
	val selectGroup = HashMap<String,PeopleInfo>()
	val lvListViewGroup by bind {
		find<ListView>(R.id.listViewGroup).toGroup_list_itemList(context).apply {
			// The confirmation dialog shows mText, and the tapped row's _id is the forward target.
			onItemClick = { index: Int, view: View ->
				val vh = view.tag as Group_list_item
				val dat = this@apply[index]
				mMsg?.also { msg->
					Dialog_ok(this@apply.context).setBtnText("发送", "取消").show(mText, Runnable {
						SendMsg.forwardMsg(dat._id, msg)
						startActivity(this@ShareSelectActivity._ChatActivity(dat._id))
						this@ShareSelectActivity.finish()
					})
				}
			}
		}
	}
	val listViewGroup by bind { find<ListView>(R.id.listViewGroup) }
	/**
	 * Reads groups only from the local table, keys them by _id and orders them secondarily by
	 * last_time.
	 */
	val showList by bind {
		ShowPullList(context, lvListViewGroup, pullView1,
				{ it._id },
				{ db.zzGroup }).apply {
			onlyDB = true
			sencodSortId = { it.last_time as Comparable<Any> }
			newRefresh = true
			// only active groups of type group or task
			setWhere {
				it.and { (it.state eq 0L).and.type `in` arrayListOf(GroupType.group, GroupType.task) }
			}
		}
	}
	override fun onCreateEx() {
		// The layout is set before renderAll because the bound views are found in it.
		setContentView(R.layout.activity_share_select)
		renderAll()
		showList.initData(0, true)
	}

	override fun onPreDraw() {}
	override fun onResumeEx() {}
	override fun onPauseEx() {}
	override fun onDestoryEx() {}
}
