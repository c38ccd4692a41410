@file:JvmName("ChatActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.view.View
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.MsgPush
import com.belnetia.teamin.model.PushType
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.view.Communication_footer_layout
import com.belnetia.teamin.view.Dialog_edit
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toChat_list_itemList
import com.pelsazo.zzb.R
import rxaa.df.ListViewEx
import rxaa.df.gone
import rxaa.df.show
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * 聊天: the messages of one group (gid), paged from the local table and the server, with the
 * footer to write, speak and attach, and the task of a task group on top.
 */
class ChatActivity : ActCompat() {

    companion object {
        /** The open chat screen, null when none is open. */
        var inst: ChatActivity? = null

        /** Opens the chat of [gid], fetching the group first when it is not stored yet. */
        fun startChat(cont: Context, gid: String) {
            if (gid.isEmpty()) return
            if (db.zzGroup.where(GroupIdFilter(gid)).count() > 0)
                cont.startActivity(cont._ChatActivity(gid))
            else
                api.groupInfo(gid).activity(cont).msg(true).async(StartChatHandler(cont, gid))
        }

        /** Shows the new state of [msg] in the open chat (or takes it out with [remove]). */
        @JvmOverloads
        fun updateMsg(msg: zz_msg, remove: Boolean = false) {
            val act = inst ?: return
            val data = act.lvListViewMsg.data
            for (i in data.indices) {
                if (data[i].mid == msg.mid || (msg._id.isNotEmpty() && data[i]._id == msg._id)) {
                    if (remove) data.removeAt(i) else data[i] = msg
                    break
                }
            }
            act.lvListViewMsg.update()
        }
    }

    var gid: String? = null

    /** Runs 2 s after the last message read here, to report the group read. */
    var readTask: Runnable? = null

    val group: zz_group? by bind(GroupLookup(this))

    val popMenu: PopListMenu by bind(PopMenuProvider(this))

    val viewToolbar: View_toolbar by bind(ChatActivityViewToolbarLambda(this))

    val pullView1: PullRefresh by bind { find<PullRefresh>(R.id.pullView1) }

    val listViewMsg: ListView by bind { find<ListView>(R.id.listViewMsg) }

    val lvListViewMsg: ListViewEx<zz_msg> by bind { listViewMsg.toChat_list_itemList(this) }

    val showList: ShowPullList<zz_msg, String> by bind(ListDataProvider(this))

    val footer: Communication_footer_layout by bind {
        Communication_footer_layout(this, find<View>(R.id.communication_footer), gid ?: "", "")
    }

    /** The task bar of a task group. */
    val viewTask: View by bind { render(find<View>(R.id.viewTask)) { ChatActivityViewTaskMemoLambda(this, this) } }

    val textViewTaskInfo: TextView by bind { find<TextView>(R.id.textViewTaskInfo) }

    val tvTaskCount: TextView by bind { render(find<TextView>(R.id.tvTaskCount)) { TvTaskCountNoOp(this, this) } }

    val tvMemoCount: TextView by bind { render(find<TextView>(R.id.tvMemoCount)) { TvMemoCountNoOp(this, this) } }

    val ib_memo_icon: ImageButton by bind(MemoIconLookup(this))

    val ib_task_icon: ImageButton by bind(TaskIconLookup(this))

    /** Called with each message shown or left while this screen is paused. */
    var onShowMsg: (zz_msg) -> Unit = ShowMsgNoOp
    var onPauseMsg: (zz_msg) -> Unit = PauseMsgNoOp

    /** Pushes of this group are read here (no notification); others are told in a toast. */
    val onNewMsg = MsgPush.addListener(PushType.newMsg, PushReadHandler(this))

    /** A message while the chat is open also marks the home screen's team entry. */
    val onRedDot = MsgPush.addListener(PushType.newMsg, PushRedDotHandler)

    fun addMsg(msg: zz_msg) = addMsg(msg, true)

    /** Adds [msg] to the list when it belongs to this group (a message of another group is told). */
    fun addMsg(msg: zz_msg, scroll: Boolean) {
        if (msg.gid != gid) {
            MsgNotifier(msg)
            return
        }
        if (lvListViewMsg.data.any { it._id.isNotEmpty() && it._id == msg._id }) return
        lvListViewMsg.add(msg)
        lvListViewMsg.update()
        if (isShow()) onShowMsg(msg) else onPauseMsg(msg)
        if (scroll) listViewMsg.smoothScrollToPosition(lvListViewMsg.size() - 1)
    }

    /** Reloads the newest messages. */
    fun loadNewMsg() {
        showList.initData(0L, true)
    }

    fun editGroupName(group: zz_group) {
        val dia = Dialog_edit(this)
        dia.setText(group.name)
        dia.show("修改讨论组主题", GroupRenameTask(this, dia, group))
    }

    /** The task bar: opens the new-task screen for this group. */
    fun ib_memo_iconClick() {
        startActivity(_TaskEditActivity(""))
    }

    /** The task list of the user. */
    fun ib_task_iconClick() {
        startActivity(_TaskListActivity())
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_chat)
        inst = this
        renderAll()
        val g = group
        if (g != null && g.type == GroupType.task) {
            viewTask.show
            TaskInfo.get(g._id, TaskInfoBinder(this))
        } else viewTask.gone
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
        loadNewMsg()
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
        if (inst == this) inst = null
        onNewMsg.remove()
        onRedDot.remove()
        rxaa.df.df.removeOnUi(readTask)
    }
}


/*
 * Opens the chat screen for a group, replacing any ChatActivity that is already open.
 */
/**
 * Closes any open chat screen and builds an intent that opens the chat of the given group.
 */
fun Context?._ChatActivity(gid: String): Intent {
    ChatActivity.inst?.let {
        it.finish()
    }
    val intent = Intent(this, ChatActivity::class.java)
    // The group id is passed as a callback that sets gid on the activity it receives.
    ActivityEx.addIntentPara(intent) { act ->
        (act as ChatActivity).gid = gid
    }
    return intent
}
