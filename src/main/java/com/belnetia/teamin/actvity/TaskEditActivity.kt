/*
 * Creates a new task or edits the one stored locally under tid, where an empty tid means creation.
 * The task property holds every edit: the text field, the pickers and the member screen write into
 * it, and showData copies it back into the views. save sends the task to the server and writes it
 * to the local table only on success. Customer details come from a separate lookup that fills
 * cuInfo, which the contact dialog then reads.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import rxaa.df.ActivityEx
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.CuInfo
import com.belnetia.teamin.model.TaskInfo
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.apiZZB
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.view.DialogList
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import com.pelsazo.zzb.order.Order_SearchCustActivity
import rxaa.df.dayOfMonth
import rxaa.df.df
import rxaa.df.getString
import rxaa.df.hour
import rxaa.df.minute
import rxaa.df.month
import rxaa.df.onClick
import rxaa.df.onTextChange
import rxaa.df.to2String
import rxaa.df.toArray
import rxaa.df.year

/**
 * JvmOverloads lets Java callers omit the trailing ids, and each omitted id defaults to 0.
 */
@JvmOverloads
fun Context?._TaskEditActivity(tid: String, cu_id: Long = 0, op_id: Long = 0, prj_id: Long = 0,con_id: Long = 0) = ActivityEx.newIntent<TaskEditActivity>(this) {
    this.tid = tid
    this.cu_id = cu_id
    this.op_id = op_id
    this.prj_id = prj_id
    this.con_id = con_id

}


class TaskEditActivity : ActCompat() {


    var con_id=0L
    /**
     * A customer id passed in; when it is above 0, onCreateEx sets it on the task and fetches the
     * customer's name.
     */
    var cu_id = 0L
    var op_id = 0L
    var prj_id=0L
    var tid = ""
    /**
     * Customer details whose contact list backs onContactClick; they stay empty until a CuView
     * lookup answers.
     */
    var cuInfo = CuInfo()

    /**
     * Read once, on first access; when no row has this id, a fresh TaskInfo is used, which is the
     * creation case.
     */
    val task: TaskInfo  by bind {
        db.taskInfo.where { eq(it.id, tid) }.toOne() ?: TaskInfo()
    }
    val popMenu by bind { PopListMenu(this).setWidth(120) }
    val activity_task_edit: LinearLayout   by bind { find<LinearLayout  >(R.id.activity_task_edit)   }
    /**
     * The title depends on tid, so tid must be set before the views are rendered.
     */
    val viewToolbar: View_toolbar   by bind { View_toolbar (context as AppCompatActivity, find<View>(R.id.viewToolbar), if(tid.length>0)"编辑待办" else "新建待办")  }
    /**
     * Every text change is written straight into task.content.
     */
    val editContent: EditText by bind{ render(find<EditText>(R.id.editContent)) { }.onTextChange { task.content = text.toString() }  }
    val task_exe : TextView by bind { render(find<TextView>(R.id.task_exe)) { } }
    val task_exer : EditText      by bind { render(find<EditText>(R.id.task_exer)) { }.onTextChange { }.onClick { onSelectExe() } }
    val textView5 : TextView   by bind { render(find<TextView>(R.id.textView5)) { } }
    val start_date : Button        by bind { render(find<Button>(R.id.start_date)) { }.onClick { start_dateClick()} }
    val start_time : Button            by bind { render(find<Button>(R.id.start_time)) { }.onClick { start_timeClick()} }
    val viewUser : LinearLayout by bind { find<LinearLayout>(R.id.viewUser) }
    val editUser : EditText by bind { render(find<EditText>(R.id.editUser)) { }.onTextChange { }.onClick { onEditUserClick() } }
    val task_creater : TextView by bind { render(find<TextView>(R.id.task_creater)) { } }
    val task_create_time : TextView by bind { render(find<TextView>(R.id.task_create_time)) { } }
    val task_save : TextView by bind { render(find<TextView>(R.id.task_save)) { }.onClick { save() } }
    val viewContact : LinearLayout by bind { find<LinearLayout>(R.id.viewContact) }
    val editContact : EditText by bind { render(find<EditText>(R.id.editContact)) { }.onClick { onContactClick() } }



    internal fun onSelectExe(){
        startActivity(_MultiMemberActivity { mutli ->

            mutli.addList (  cfg.peopleMap.toArray { s, peopleInfo -> peopleInfo }.filter { it.status==0} as ArrayList )
            // People already on the task are preselected, and uids missing from cfg.peopleMap are
            // skipped.
            for  (uid in task.getWhoUid()) {
                cfg.peopleMap[uid] ?.let{ mutli.selectUser.put(uid,it)}
            }
            mutli.setOnOkCLick{
                // nobody selected: fall back to the current user
                if (mutli.selectUser.size<1) {
                    cfg.peopleMap[cfg.userDat.uid] ?.let{ mutli.selectUser.put(cfg.userDat.uid,it)}
                }
                // task.who is rebuilt as each selected part followed by a comma, so parts a and b
                // give "a,b,".
                task.who = ""
                for(  s in  mutli.selectUser ) {
                    task.who += s.value.part+","
                }
                showData()
                mutli.finish()
            }

        })
    }


    /**
     * When editing, the picker starts from the stored date if it splits into exactly three parts;
     * otherwise it starts from today.
     */
    fun start_dateClick() {

        if (tid.length>0 ) {
            val time = task.endate.split("-")
            if (time.size == 3 ) {
                // The stored month is 1-based and the picker's is 0-based, so a stored month of 03
                // opens at index 2, and the listener adds 1 back when it writes the value.
                PickDate(time[0].toInt(),time[1].toInt()-1,time[2].toInt())
                return
            }
        }
        df.calendar() .let { PickDate ( it.year, it.month , it.dayOfMonth )  }
    }

    fun PickDate(year : Int,month:Int,day:Int) {
        val mDatePickerDialog1 = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { view, year, month, day ->
            task.endate = "$year-${(month + 1).to2String()}-${day.to2String()}"
            start_date.text = task.endate
        }, year, month, day )
        mDatePickerDialog1.show()
    }

    fun start_timeClick() {

        // The same rule applies to time: a stored value is reused only when it splits on the colon
        // into exactly two parts.
        if (tid.length>0 ) {
            val time = task.entime.split(":")
            if (time.size == 2 ) {
                pickTime(time[0].toInt(),time[1].toInt())
                return
            }
        }
        df.calendar().let { pickTime ( it.hour, it.minute  ) }
    }

    fun pickTime(hour :Int,minute:Int) {
        val mStartTimePickerDialog1 = TimePickerDialog(this, TimePickerDialog.OnTimeSetListener{ view, hour, minute ->
            task.entime = "${hour.to2String()}:${minute.to2String()}"
            start_time.text = task.entime

        }, hour , minute, DateFormat.is24HourFormat(this))
        mStartTimePickerDialog1.show()
    }

    internal fun onEditUserClick() {
        try {

            val intent = Intent(this, Order_SearchCustActivity::class.java)
            // Uses request code 1, but onActivityResult checks only the result code.
            startActivityForResult(intent, 1) // 调用

        } catch (e : Exception){
            e.printStackTrace()
        }
    }


    fun showcontact() {
    }





    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            // Result code 1 carries the picked customer's name and id; the id is parsed as a Long,
            // and any failure there is only logged.
            1->// 选择客户了
                if (data != null) {
                    try {
                        val name = data.getStringExtra("kehu_name")
                        task.cu_id.real =  data.getStringExtra("kehu_id")!!.toLong()
                        task.cu_id.show=name ?: ""
                        apiZZB.CuView(task.cu_id.real) {
                             cuInfo = it
                        }
                        editUser.setText(name)
                    }catch  (e : Throwable) {
                        df.logException(e)
                    }
                }

            else -> {}
        }
    }


    fun onContactClick(){
        // Adds one item per contact in the current cuInfo; choosing one stores its id in con_id
        // and shows its name.
        DialogList(this).let { dl ->
            for ( ct in cuInfo.contact) {
                dl.addItem(ct.nm) {
                    con_id = ct.id
                    editContact.setText(ct.nm)
                }
            }
            dl.show("选择联系人:")
        }
    }


    internal fun save() {

        // When no member is set, the current user's part is filled in and this tap sends nothing,
        // so a second tap is needed to save.
        if (task.who.length<1) task.who=cfg.userDat.part+","
        else if (task.content =="") {
            df.msg("请输入描述")
        }
        else
        {
            task.status =1

            task.con_id.show = editContact.text.toString()
            task.con_id.real =con_id

            // An empty tid means a new task: taskAdd creates it on the server, and the reply
            // supplies its id and group id.
            if (tid.length==0 ) { //新建待办
                api.taskAdd(tid, task.content, task.endate, task.entime, task.cu_id .real, op_id, prj_id, cfg.userDat.part, task.status.toLong(), con_id, task.who)
                        .msg(true)
                        .async {
                            task.id = it.dat!!.id
                            task.gid = it.dat.gid
                            task.owner =  cfg.userDat.part
                            df.msg("成功!")
                            // wpower is set to the current user's part before the row is inserted.
                            task.wpower = arrayListOf (cfg.userDat.part)
                            db.taskInfo.insert(task)
                            // A returned group for which isMyself is true gets state 1 before it
                            // is stored.
                            if (it.dat.group.isMyself()) it.dat.group.state=1

                            // A failed group insert is only logged, so the list screen still
                            // closes and the chat still opens.
                            try {
                                db.zzGroup.insert(it.dat.group)
                            }catch (e : Throwable){
                                df.logException(e, false)
                            }

                            TaskListActivity.inst?.finish()

                            startActivity(_ChatActivity(task.gid))
                            finish()
                        }
            }
            else //编辑待办
                apiZZB.taskEditAdd(tid, task.who, task.content, task.endate, task.entime, task.cu_id.real, cfg.userDat.part, task.status, op_id, con_id, prj_id)
                    .msg(true)
                    .async {
                        // Edits go through apiZZB.taskEditAdd; the reply's res gives the id and
                        // group id, and the live list screen, if any, updates its row in place.
                        task.id = it.res!!.id
                        task.gid = it.res.gid
                        task.owner =  cfg.userDat.part
                        df.msg("成功!")

                        db.taskInfo.update(task)

                        TaskListActivity.inst?.updateTask(task)

                        finish()
                    }
        }
    }


    /**
     * Copies the task into the views; the creator and creation time fields show the current user
     * and the present time, not stored values.
     */
    fun showData () {
        editContent.setText(task.content)
        task_exer.setText(task.whoNames())
        start_date.text = task.endate
        start_time.text = task.entime
        editUser.setText(task.cu_id.show)
        task_creater.text = cfg.userDat.username
        task_create_time.text = df.calendar().getString()

        editContact.setText(task.con_id.show)

        // With a customer set, cuInfo is fetched again so that its contacts are available.
        if (task.cu_id.real >0) {
            apiZZB.CuView(task.cu_id.real) {
                cuInfo = it
            }
        }
    }


    override fun onCreateEx() {
        setContentView(R.layout.activity_task_edit)
        renderAll()
        showData()

        // A customer id passed in overrides the stored one; its name arrives asynchronously, so
        // showData runs a second time.
        if (cu_id> 0) {
            task.cu_id.real = cu_id
            apiZZB.CuView(task.cu_id.real) {
                task.cu_id.show = it.cu_name
                showData ()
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
    }
}
