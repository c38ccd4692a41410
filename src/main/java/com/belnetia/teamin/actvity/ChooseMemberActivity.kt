/*
 * Screen for creating a discussion group. It lists people from cfg.peopleMap whose status is 0 and
 * whose part differs from the current user's, and hands selectUser to the list builder. After each
 * tap it rebuilds the member text and the group title. Confirming sends the chosen keys and the
 * title to api.groupAdd. On success it records the group through zz_group, closes this screen and
 * opens the chat for the returned id.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.df
import rxaa.df.onClick
import rxaa.df.onTextChange
import rxaa.df.toArray
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

class ChooseMemberActivity : ActCompat() {
    val viewToolbar: View_toolbar by bind { View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "创建讨论组") }
    val et_member by bind { render(find<EditText>(R.id.et_member)) {}.onTextChange {
    }}
    /**
     * The same selectUser map is shared with the list builder and read by bt_okClick and the click
     * handler set in onCreateEx.
     */
    val lvMember_listview by bind{find<ListView>(R.id.member_listview).toItem_choose_memberList(context, false,
            selectUser, null, 2)}
    val member_listview by bind { find<ListView>(R.id.member_listview) }
    val footer_outer by bind { find<LinearLayout>(R.id.footer_outer) }
    val et_title by bind { render(find<EditText>(R.id.et_title)) {}.onTextChange {
        }
    }
    val footer by bind { find<LinearLayout>(R.id.footer) }
    val bt_cancel by bind { render(find<Button>(R.id.bt_cancel)) {}.onClick { bt_cancelClick() } }
    val bt_ok by bind { render(find<Button>(R.id.bt_ok)) {}.onClick {
        bt_okClick()
    }
    }

    val selectUser = HashMap<String,PeopleInfo>()

    fun bt_cancelClick() {
        finish()
    }


    fun bt_okClick() {
        // who holds only the keys of selectUser, not the PeopleInfo values.
        var who = selectUser.toArray { s, _ -> s }
        // With no member chosen, a message is shown and no request is sent.
        if(who.size<1)
            df.msg("请选择成员!")
        else
            api.groupAdd(who,et_title.text.toString()).msg(true).async{
                // it.dat!! throws if the response carries no data.
                zz_group.newGroup(it.dat!!,et_title.text.toString(),who)
                finish()
                startActivity(_ChatActivity(it.dat!!))
            }
    }



    override fun onCreateEx() {
        setContentView(R.layout.activity_add_group)
        renderAll()
        // The list must be filled after renderAll() so that the bound views exist.
        lvMember_listview.add(cfg.peopleMap.toArray {_,v ->v}.filter {
            it.status == 0 && it.part != cfg.userDat.part
        })
        // keep the list's own selection handling, then refresh member names and title
        val oldClick = lvMember_listview.onItemClick
        // Selecting A and B when the user is C gives "A,B,C" and the title "A,B,C的讨论组". The names
        // follow HashMap order, not the order of the taps.
        lvMember_listview.onItemClick = { i, view ->
            oldClick?.invoke(i, view)
            var title=""
            selectUser.forEach { (key, v) -> title+=v.name+"," }
            title+=cfg.userDat.username
            et_member.setText(title)
            et_title.setText("${title}的讨论组")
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


/*
 * Builds an Intent that starts ChooseMemberActivity; its addIntentPara callback only casts the
 * activity and sets nothing.
 */
fun Context?._ChooseMemberActivity(): Intent {
    val inte = Intent(this, ChooseMemberActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        val activity = act as ChooseMemberActivity
    }
    return inte
}
