/*
 * Shows the team member list with a count of members. Calling renderAll in onCreateEx runs
 * pullView1's render block. That block takes the values of cfg.peopleMap, keeps those with status
 * 0, sorts them with cfg.sortName, adds them to the list adapter and writes the count into
 * number_contact. Pull-to-refresh only ends the header animation and does not reload the data, and
 * the footer is disabled. _MemberActivity builds the launching intent with an empty setup block.
 */
@file:JvmName("MemberActivityKt")

package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.customView.PullRefresh
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ListViewEx
import rxaa.df.toArray
import android.content.Context
import rxaa.df.ActivityEx

class MemberActivity : ActCompat() {

    val number_contact: TextView by bind {find<TextView>(R.id.number_contact) render { }}
    val viewToolbar: View_toolbar by bind {View_toolbar(context as AppCompatActivity ,find(R.id.viewToolbar) ,"团队成员" )}

    /**
     * The refresh handler completes immediately, so pulling down does not refetch or rebuild the
     * list.
     */
    val pullView1: PullRefresh by bind {find<PullRefresh>(R.id.pullView1).disableFooter().setOnHeaderRefreshListener{
        it.RefreshHeaderComplete()
    } render {
        // Only members with status 0 are listed
        val list = cfg.peopleMap.toArray { _, v -> v } . filter { it.status == 0 }

        cfg.sortName(list)

        lvListViewMember.add(list)

        // The count is taken from the adapter after adding, so 5 listed members show as "5位成员".
        number_contact.setText(lvListViewMember.size().toString()+"位成员")
    }}
    val lvListViewMember: ListViewEx<PeopleInfo> by bind {find<ListView>(R.id.listViewMember).toItem_choose_memberList(context, true, null, null, 0, true)
           }


    val listViewMember: ListView by bind {find<ListView>(R.id.listViewMember)}

    override fun onPreDraw()

    {

    }

    override fun onCreateEx()

    {
        setContentView(R.layout.activity_member)
        // renderAll comes after setContentView so the bound find calls can locate views in
        // activity_member.
        renderAll()


    }

    override fun onResumeEx()
    {
    }

    override fun onPauseEx()
    {
    }

    override fun onDestoryEx()
    {
    }

}


/**
 *成员
 */
fun Context?._MemberActivity() = ActivityEx.newIntent<MemberActivity>(this,
    {
  })
