package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.ZZBResp
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.zz_msg
import com.belnetia.teamin.util.TextClick
import com.belnetia.teamin.view.Communication_footer_layout
import com.belnetia.teamin.view.Dialog_ok
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_todo_chatList
import com.pelsazo.zzb.PicBrower.ImageBrowseIntent
import com.pelsazo.zzb.R
import com.pelsazo.zzb.Ossupload.OssUpload
import com.pelsazo.zzb.Ossupload.UploadListener
import com.pelsazo.zzb.Ossupload.jinduListener
import com.pelsazo.zzb.WebViewActivity
import com.pelsazo.zzb.appendixView.MyGridAdapter
import com.pelsazo.zzb.appendixView.MyGridAppendixAdapter
import com.pelsazo.zzb.appendixView.MyGridView
import org.json.JSONException
import org.json.JSONObject
import rxaa.df.FileExt
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show
import java.io.File

/**
 * The task id is assigned to the activity's tid when the intent is built.
 */
fun Context?._TaskInfoActivity(tid: String) = ActivityEx.newIntent<TaskInfoActivity>(this) {
    this.tid = tid
}


/*
 * Shows one task in detail, lets its owner edit, delete, finish or cancel it, and opens the images
 * and files attached to it. The task is read from the local table by tid, and onResumeEx loads it
 * through TaskInfo.get and hands it to showData, which fills the bound views and wires their click
 * handlers. Status changes and deletion call apiZZB first and change the local table only in the
 * success callback. The static inst lets other screens reach this activity through newMsg;
 * onCreateEx sets it and onDestoryEx clears it.
 */
class TaskInfoActivity : ActCompat() {

    /**
     * Key for the task lookup, the edit and delete menu items, the footer and the reload in
     * onResumeEx; the lambdas read it when they run, so it must hold the task id by then.
     */
    var tid = ""

    /**
     * Single row whose id equals tid, or null when there is none, which is why every use goes
     * through ?.
     */
    val task by bind {
        db.taskInfo.where {
            eq(it.id, tid)
        }.toOne()
    }


    /**
     * Parsed from task.filelist in showData; key "1" holds images and key "6" holds attachments.
     * If parsing fails it keeps its previous value.
     */
    var flielist = JSONObject()


    //popup----------
    val popMenu by bind {
        // Edit opens the edit screen for tid. Delete first asks for confirmation, and only after
        // the server call succeeds does it remove the local row and close both this screen and the
        // chat screen.
        PopListMenu(this).setWidth(120).apply {
            addItem("编辑") {
                startActivity(this@TaskInfoActivity._TaskEditActivity(tid))
            }
            addItem("删除") {
                Dialog_ok(this@TaskInfoActivity)
                        .show("删除待办?") {
                            apiZZB.taskDel(tid).msg(true).async {
                                db.taskInfo.where {
                                    eq(it.id, tid)
                                }.delete()
                                finish()
                                ChatActivity.inst?.finish()
                            }
                        }
            }
        }
    }

    /**
     * The edit/delete menu is attached only when a task was found and it belongs to the current
     * user; otherwise the toolbar has no menu.
     */
    val viewToolbar by bind {
        val x = View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "详细")
        task?.apply {

            if (!notMyself()) {
                x.setMenu(popMenu, true)
            }
        }
        x
    }

    val pullToRefreshView1 by bind {
        // Header and footer are both disabled, so the view only scrolls and never triggers a
        // refresh.
        find<PullRefresh>(R.id.pullToRefreshView1).disableFooter().disableHeader()
    }
    val textView1 by bind {
        find<TextView>(R.id.textView1).render {

        }
    }
    val task_exer by bind {
        find<TextView>(R.id.task_exer).render {

        }
    }
    val line1 by bind {
        find<View>(R.id.line1)
    }
    val viewKehu by bind {
        find<View>(R.id.viewKehu)
    }
    val imageViewKehu by bind {
        find<ImageView>(R.id.imageViewKehu)
    }
    val textView3 by bind {
        find<TextView>(R.id.textView3).render {

        }
    }
    val task_date by bind {
        find<TextView>(R.id.task_date).render {

        }
    }
    val line2 by bind {
        find<View>(R.id.line2)
    }
    val textView5 by bind {
        find<TextView>(R.id.textView5).render {

        }
    }
    val task_quik by bind {
        // Opens the finish/cancel dialog; showData hides this button for tasks that are not the
        // user's own.
        find<ImageButton>(R.id.task_quik).onClick {
            task?.apply { taskQuickClick(this) }
        }.render {

        }
    }
    val task_content by bind {
        find<TextView>(R.id.task_content).render {

        }
    }
    val line3 by bind {
        find<View>(R.id.line3)
    }
    val task_kehu by bind {
        find<TextView>(R.id.task_kehu)
    }
    val task_creater by bind {
        find<TextView>(R.id.task_creater).render {

        }
    }
    val task_create_date by bind {
        find<TextView>(R.id.task_create_date).render {

        }
    }
    val taskState by bind {
        find<TextView>(R.id.taskState)
                .render {

                }
    }
    val taskID by bind {
        find<TextView>(R.id.taskID).render {

        }
    }

    val list_chat by bind {
        find<LinearLayout>(R.id.list_chat)
    }
    val communication_footer by bind {
        // Built hidden, with an empty group id when no task was found.
        val x = Communication_footer_layout(context, find<View>(R.id.communication_footer),
                task?.gid ?: "", tid)
        x.gone
        x
    }

    val lve by bind {
        // Chat list adapter over list_chat; newMsg inserts into it.
        list_chat.toItem_todo_chatList(this)
    }

    val viewContact by bind { find<LinearLayout>(R.id.viewContact) }
    val textContact by bind { find<TextView>(R.id.textContact).render {  } }
    val imageContact by bind { find<ImageView>(R.id.imageContact) }

    val picview by bind { find<MyGridView>(R.id.picviewss) }
    val appendix by bind { find<MyGridView>(R.id.gridviewss) }

    /**
     * Both items follow the same path and differ only in the status code (2 or 3) and the toast.
     * The server call runs first; its callback sets the status, updates the local row, then
     * refreshes the list screen and this screen.
     */
    fun taskQuickClick(task: TaskInfo) {
        DialogList(this)
                .addItem("结束任务") {
                    apiZZB.taskState(task.id, 2).msg(true)
                            .async {
                                task.status = 2
                                // A failed local update is only logged, so the list screen and
                                // this screen are still refreshed with the new status.
                                try {
                                    db.taskInfo.update(task)
                                } catch (e: Throwable) {
                                    df.logException(e, false)
                                }
                                // Null when the task list screen is not alive, in which case only
                                // this screen is refreshed.
                                TaskListActivity.inst?.updateTask(task)
                                showData(task)
                                df.msg("已结束")
                            }
                }
                .addItem("取消任务") {
                    apiZZB.taskState(task.id, 3).msg(true)
                            .async {
                                task.status = 3
                                try {
                                    db.taskInfo.update(task)
                                } catch (e: Throwable) {
                                    df.logException(e, false)
                                }
                                TaskListActivity.inst?.updateTask(task)
                                showData(task)
                                df.msg("已取消")
                            }
                }
                .show()
    }

    /**
     * Fills every field from the task, shows the contact and customer links only when they are
     * set, and rebuilds the image and attachment grids from filelist.
     */
    fun showData(task: TaskInfo) {
        task_exer.text = task.whoNames()

        TextClick.setTextSpan(this, task_content, task.content)


        task_date.text = task.endate + " " + task.entime

        task_create_date.text = task.creatstm

        // The lookup key is the owner value with cfg.userDat.ccn appended.
        task_creater.text = cfg.getPeopleName(task.owner + cfg.userDat.ccn)

        if (task.notMyself()) {
            task_quik.gone

        } else {
            task_quik.show

        }
        taskState.text = task.getState()

        taskID.text = task.id.toString()

        task_kehu.text = task.cu_id.show
        textContact.text = task.con_id.show
        //联系人
        if (task.con_id.real > 0) {
            imageContact.show
            viewContact.onClick {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("imgurl", task.getContactUrl())
                context.startActivity(intent)
            }
        } else {
            imageContact.gone
        }
        //客户
        if (task.cu_id.real > 0) {
            imageViewKehu.show
            viewKehu.onClick {
                val intent = Intent(context, WebViewActivity::class.java)
                intent.putExtra("imgurl", task.getKehuUrl())
                context.startActivity(intent)
            }
        } else {
            imageViewKehu.gone
        }

        try {
            // The stored text has escaped quotes and one wrapping character at each end. For
            // example "{\"1\":[]}" becomes "{"1":[]}" after the replace, and substring(1,
            // length-1) leaves {"1":[]}.
            flielist = JSONObject(task.filelist.replace("\\\"","\"").substring(1,task.filelist.replace("\\\"","\"").length-1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //图片
        if (flielist != JSONObject() && flielist.has("1")) {
            val picarr = flielist.getJSONArray("1")
            picview.adapter = MyGridAdapter(this, picarr)
            picview.setOnItemClickListener { adapterView, view, i, l ->
                try {
                    var pics = picarr
                    var pics1 = ArrayList<String>()
                    for (j in 0 until pics.length()) {
                        var item = pics.get(j) as JSONObject
                        pics1.add(item.getString("key").replace("\\",""))
                    }
                    ImageBrowseIntent.showUrlImageBrowse(baseContext, pics1, i)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        //附件
        if (flielist != JSONObject() && flielist.has("6")) {
            var appendixarr = flielist.getJSONArray("6")
            appendix.adapter = MyGridAppendixAdapter(this, appendixarr)
            appendix.setOnItemClickListener { adapterView, view, i, l ->
                try {
                    var filejson = appendixarr.get(i) as JSONObject  //将附件转成json对象

                    var progressDialog = ProgressDialog(this) //显示下载进度
                    progressDialog.setTitle("下载中...")
                    // The maximum is 100 and progress is cast straight to Int, so the values
                    // reported are treated as percentages.
                    progressDialog.setMax(100)

                    progressDialog.setIndeterminate(false)
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
                    progressDialog.setCancelable(true)
                    progressDialog.setCanceledOnTouchOutside(true)
                    progressDialog.show()
                    OssUpload.getInstance(this as Activity).Downloadappendix(
                            filejson.optString("key").replace("\\",""),
                            filejson.optString("filename"),
                            object : jinduListener {
                                override fun onUploadProgress(progress: Long) {
                                    runOnUiThread {
                                        progressDialog.setProgress(progress.toInt())
                                    }

                                }
                            },
                            object : UploadListener {
                                override fun onUploadComplete(success: Boolean?, result: String) {
                                    // Runs only while the dialog is still showing, so if the user
                                    // cancelled it the finished download is ignored.
                                    if (progressDialog!!.isShowing && progressDialog != null) {
                                        //如果程序没有结束且正显示ProgressDialog,关闭动画。
                                        progressDialog.dismiss()
                                        if (success!!) {
                                            try {
                                                val intent = Intent()
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                                intent.action = Intent.ACTION_VIEW
                                                val file =  File(result)
                                                val type : String= FileExt.getMIMEType(file)
                                                val contentUri : Uri
                                                if(Build.VERSION.SDK_INT>=24){
                                                    contentUri = FileProvider.getUriForFile(context,"com.pelsazo.zzb.fileProvider",file)
                                                }else{
                                                    contentUri = Uri.fromFile(file)
                                                }
                                                intent.setDataAndType(contentUri, type)
                                                startActivity(intent)
                                            } catch (e: Exception) {
                                                e.message
                                                Toast.makeText(context, "无法打开此类型文件!", Toast.LENGTH_SHORT).show()
                                            }
                                        } else {
                                            Toast.makeText(context, "附件下载失败", Toast.LENGTH_SHORT).show()
                                        }
                                    }
                                }
                            })
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

    }

    override fun onPreDraw() {


    }

    override fun onCreateEx() {
        // The layout is set before renderAll because the bound views are found in it.
        setContentView(R.layout.activity_task_info)
        renderAll()
        inst = this
    }

    /**
     * Keeps the chat list in descending id order by inserting before the first message with a
     * smaller id, and appends when there is none. With ids [9,7,4], a new 8 goes in at index 1,
     * giving [9,8,7,4]. An equal id lands after the existing one. Messages from other groups are
     * dropped.
     */
    fun newMsg(msg: zz_msg) {
        if (msg.gid == task?.gid) {
            for (i in 0 until lve.data.size) {
                val m = lve.get(i)
                if (msg.get_id() > m.get_id()) {
                    lve.add(i, msg)
                    return
                }
            }
            lve.add(msg)
        }
    }
    companion object {
        /**
         * Set while this screen exists so other screens can push messages to it.
         */
        var inst: TaskInfoActivity? = null
    }
    override fun onResumeEx() {
        // Fetches the task again on every resume and redraws it through showData.
        TaskInfo.get(tid) {
            showData(it)
        }

        if (isFirst()) {
        }
    }

    override fun onPauseEx() {

    }

    override fun onDestoryEx() {
        // Cleared so that no one calls into a destroyed screen.
        inst = null
    }
}
