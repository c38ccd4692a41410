@file:JvmName("MsgNotifyActivityKt")

package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.PushProc
import com.belnetia.teamin.model.ShowPullList
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_notify
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_notify_msgList
import com.pelsazo.zzb.R
import rxaa.df.Func1
import rxaa.df.ListViewEx
import rxaa.df.df
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

/**
 * Class: 通知消息的显示
 */
class MsgNotifyActivity : ActCompat() {
    var readTask: Runnable? = null

    companion object {
        var inst: MsgNotifyActivity? = null

        /**
         * 已经读取新消息了, 将分组未读数置0
         */
        fun readNotiGroup() {
            api.notifyRead(null).async {
                if (it.status == 1 && it.dat != null) {
                    val gid = "" //通知消息目前不区分分组id
                    val act = GroupActivity.inst
                    if (act != null) {//刷新消息提醒, 将消息数为0
                        db.zzGroup.where { item -> eq(item._id, gid) }.foreach { group ->
                            group.unread_msg = 0
                            GroupActivity.updateList(act, group)
                        }
                    }
                } else if (it.msg.length > 0)
                    df.msg(it.msg)
            }
        }
    }

    val popMenu by bind {
        PopListMenu(this).showDot().addItem("未读", Func1<Int> { onUnread() }).addItem("全部", Func1<Int> { onAll() })
    }

    val viewToolbar by bind {
        View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "业务消息").setRightButtonMenu("未读", popMenu)
    }

    val pullView1 by bind { find(R.id.pullView1) as PullRefresh }
    val textViewEmpty by bind { find(R.id.textViewEmpty) as TextView }

    val lvListViewMsg: ListViewEx<zz_notify> by bind {
        (find(R.id.listViewMsg) as ListView).toItem_notify_msgList(context).apply { setEmptyView(textViewEmpty) }
    }

    val listViewMsg by bind { find(R.id.listViewMsg) as ListView }

    var unread: Long = 1

    /**
     * 消息通知刷新
     */
    val listData: ShowPullList<zz_notify, String> by bind {
        ShowPullList(this, lvListViewMsg, pullView1, { item -> item._id }, { db.zzNotify })
                .setApi { pullViewDat ->
                    api.notifyList(pullViewDat.isOld, unread, pullViewDat.currentDat()?._id ?: "")
                            .activity(context).async { res -> //在Activity中的回调
                        onApiResp(pullViewDat, res, res.dat)
                    }
                }
                .setWhere {
                    if ( unread< 2 ) {
                        it.and { item -> eq(item.unread, unread) }
                    }
                }
    }

    fun onAll() {
        viewToolbar.textViewRight.text = "全部"
        unread = 2L
        listData.initData(0, true)
    }

    fun onUnread() {
        viewToolbar.textViewRight.text = "未读"
        unread = 1L
        listData.initData(0, true)
    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_msg_notify)
        renderAll()

        listData.initData(0, true) //加载数据

        inst = this
    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {
        //有新消息时延迟2秒标记已读, 取消上一个任务
        PushProc.onNewNoti.secondListener = { push ->
            push. disableNotify()
            df.removeOnUi(readTask)
            readTask = df.runOnUi(2000) { readNotiGroup() }
        }
    }

    override fun onPauseEx() {
        PushProc.onNewNoti.secondListener = {}
    }

    override fun onDestoryEx() {
        inst = null
    }
}


/**
 *组织通知
 */
fun Context?._MsgNotifyActivity(): Intent {
    // Finishes any instance still held in inst before building the intent, so opening the notice
    // list again leaves a single MsgNotifyActivity.
    MsgNotifyActivity.inst?.let { it.finish() }
    return ActivityEx.newIntent<MsgNotifyActivity>(this,
    {
  })
}
