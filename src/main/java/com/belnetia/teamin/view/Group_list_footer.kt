/*
 * A footer view that binds its buttons from either a supplied view or the group_list_footer
 * layout. The to-do and member buttons open their activities. Holding the voice button asks for
 * audio permission and then starts speech recognition with a volume dialog. Releasing it stops
 * recognition, and the recognised text goes to findGroup. findGroup joins server group matches
 * with locally cached people whose names contain the text, shows them in one list, and opens a
 * chat for the entry picked.
 */
package com.belnetia.teamin.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.belnetia.teamin.actvity.MemberInfoActivity
import com.belnetia.teamin.actvity._ChatActivity
import com.belnetia.teamin.actvity._MemberActivity
import com.belnetia.teamin.actvity._TaskListActivity
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.util.SpeechExt
import com.pelsazo.zzb.R
import com.pelsazo.zzb.R.id as Id
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.onTouch

/**
 * When view is non-null it becomes the content as is, and the layout resource is not inflated.
 */
class Group_list_footer(context: Context, view: View?=null): ViewEx(context) {

    val main_footer:RelativeLayout by bind { find(Id.main_footer) }

    val footer_container:LinearLayout by bind { find(Id.footer_container) }

    val todo_container:LinearLayout by bind { find(Id.todo_container) }

    /** 待办事项 */
    val todo_action: ImageButton by bind {
        render(find<ImageButton>(Id.todo_action)) { }.onClick { todo_actionClick() }
    }

    /** 是否有新待办 */
    val new_red_dot: View by bind { find<View>(Id.new_red_dot).apply { gone} }
    fun todo_actionClick() {
        context.startActivity(context._TaskListActivity())
    }

    /** 按住语音控制 */
    val voiceDialog: Dialog_sound by bind { Dialog_sound(context) }


    val sound_search: ImageButton by bind {
        render(find<ImageButton>(Id.sound_search)) { }.onClick { }.apply {
            // holding the button records speech, releasing it stops
            onTouch {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Setting isPressed by hand keeps the pressed look while held, since the
                        // touch listener returns true and so handles the events itself.
                        isPressed = true
                        // startSpeak runs only from this callback, after the permission request
                        // resolves. The context must be an Activity, or this cast throws.
                        ActCompat.requestCamera(this@Group_list_footer.context as Activity, Manifest.permission.RECORD_AUDIO) {
                            startSpeak()
                        }

                    }
                    // Release closes the dialog and stops listening even if recognition never
                    // started.
                    MotionEvent.ACTION_UP -> {
                        isPressed = false
                        voiceDialog.close()
                        SpeechExt.inst.stopListening()

                    }
                }
                true
            }
        }
    }

    /** 点击了搜索按钮 */
    fun sound_searchClick() {

    }

    /** 语音搜索群组 */
    fun startSpeak() {

        voiceDialog.show("我能识别语言中团队成员名字、昵称和时间")
        SpeechExt.inst.hasPunc(false)
                .onVolumeChange { volume -> voiceDialog.setVoice(volume / 6) }
                .onResult { result ->
                    voiceDialog.close()
                    cfg.loadStop()

                        findGroup(result)

                }.onError { err ->
                    voiceDialog.close()
                    cfg.loadStop()
                    df.msg(err?.errorDescription)
                }.onEndOfSpeech {
                    voiceDialog.close()
                    // A loading indicator covers the gap between end of speech and the result;
                    // onResult and onError both stop it.
                    cfg.loadStart("识别中...")
                }.startListening()

    }




    /** 通过语音来搜索群组和人员 */
    fun findGroup(name:String) {
        api.groupSearch(name).activity(context).msg(true)
                .async {
                    // dat!! throws if the response carries no data.
                    val group = it.dat!!
                    // Group names come first in arr and matching people are appended after them,
                    // so list indexes below group.size are groups.
                    val arr = group.mapTo(ArrayList<String>()){ it.name }

                    val info = ArrayList<PeopleInfo>()
                    cfg.peopleMap.entries.forEach {
                        val item = it.value
                        // Matching is a plain substring test on the cached person's name.
                        if (item.name.contains(name)) {
                            info.add(item)
                            arr.add(it.value.name)
                        }
                    }


                    // Both lists are empty, so there is nothing to choose from.
                    if ((group.size + info.size) <= 0) {
                        df.msg("无满足条件讨论组或人员")
                    } else {
                        DialogList(context).show(null, arr.toTypedArray(),
                                {

                                    // With 3 groups and 2 people, index 2 opens group[2], index 3
                                    // opens info[0] and index 4 opens info[1].
                                    if (it >= group.size) {
                                        val item = info[it - group.size]
                                        MemberInfoActivity.startChat(context,item)
                                    } else
                                        context.startActivity(context._ChatActivity(group[it]._id))

                                }

                        )

                    }

                }


    }

    /** 下级管理组 */
    val member_container: LinearLayout by bind { find(Id.member_container) }

    /** 下级成员管理 */
    val member_action: ImageButton by bind {
        render(find<ImageButton>(Id.member_action)) { }.onClick { member_actionClick() }
    }
    fun member_actionClick() {
        context.startActivity(context._MemberActivity())
    }

    init {
        if (view!=null)
             setContentView(view)
        else setContentView(R.layout.group_list_footer)
        
        // renderAll runs after setContentView so that the find calls inside the bind blocks have
        // content to search.
        renderAll()
    }


}
