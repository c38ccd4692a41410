/*
 * Lets the user pick several people from a list. The launcher function stores a callback that runs
 * inside onCreateEx, where callers can load people with addList and set an OK action. Picked
 * people are kept in selectUser, which is handed to the list builder. Each list update rebuilds
 * the header image strip from selectUser, and tapping one of those images removes that person.
 * Search text filters peopleList by name; clearing it restores the recent people plus the full
 * list. On pause, the picked ids are pushed into the recent-user list and saved.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.util.Code
import com.belnetia.teamin.view.View_imgs
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_choose_memberList
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.ListViewEx
import rxaa.df.df
import rxaa.df.gone
import rxaa.df.onTextChange
import rxaa.df.show
import android.content.Context
import rxaa.df.ActivityEx

class MultiMemberActivity : ActCompat() {


    /**
     * Invoked near the end of onCreateEx, after the views and listeners are set up and before the
     * first list update.
     */
    var onCreate: (MultiMemberActivity) -> Unit = {}

    private var onOkClick: () -> Unit = {}

    val viewToolbar: View_toolbar by bind {
        View_toolbar(context as AppCompatActivity, find(R.id.viewToolbar), "选择成员")
                .setRightButton("确定") {
                    onOkClick()
                }
    }

    /**
     * 选择成员
     */
    val selectUser = HashMap<String, PeopleInfo>()
    /**
     * Department keys passed to the list builder; addList, the search filter and the recent group
     * all add to it.
     */
    val orderType = HashSet<String>()
    /**
     * Number of people per department, rebuilt by initDepCount from whichever list is currently
     * shown.
     */
    val depCount = HashMap<String, Int>()
    val lvMember_listview: ListViewEx<PeopleInfo> by bind {
        find<ListView>(R.id.member_listview).toItem_choose_memberList(context, false,
                selectUser, null, 2, false, orderType, depCount)
    }

    val member_listview: ListView by bind {
        find(R.id.member_listview)
    }
    val footer: LinearLayout by bind {
        find(R.id.footer)
    }
    // 空
    val textViewEmpty: TextView by bind {
        find(R.id.textViewEmpty)
    }

    val et_search: EditText by bind {
        render(find<EditText>(R.id.et_search), {}).onTextChange {
            textChange()
        }
    }

    /**
     * Returns this so the call can be chained inside the onCreate callback.
     */
    fun setOnOkCLick(func: () -> Unit): MultiMemberActivity {
        onOkClick = func;return this
    }

    /**
     * Clearing first keeps only the given list's counts; two people in department A and one in B
     * give A=2, B=1.
     */
    fun initDepCount(list: List<PeopleInfo>) {
        depCount.clear()
        list.forEach {
            depCount[it.dep] = (depCount[it.dep] ?: 0) + 1
        }
    }

    val peopleList = ArrayList<PeopleInfo>()
    val selectImg: View_imgs by bind {
        View_imgs(this)
    }

    fun bt_okClick() {

    }

    fun textChange() {
        // 搜索到到
        val str = et_search.text.toString()
        // Empty text rebuilds the list as the recent people followed by the whole peopleList, but
        // counts departments only from peopleList.
        if (str.length == 0) {
            selectImg.show
            lvMember_listview.clear()
            lvMember_listview.add(cfg.userDat.getRecentPeople())
            initDepCount(peopleList)
            lvMember_listview.add(peopleList)
        } else {
            // Plain substring match on the name, so it is case-sensitive.
            val arr = peopleList.filter { item ->
                item.name.contains(str)
            }
            arr.forEach {
                orderType.add(it.dep)
            }
            initDepCount(arr)
            lvMember_listview.clear()
            lvMember_listview.add(arr)
        }

    }


    /**
     * 添加联系人
     */
    fun addList(list: ArrayList<PeopleInfo>) {
        // Sorts by department, then by the uppercased first pinyin of the name, so each
        // department's people stay together.
        list.sortWith(Comparator { l, r ->
            var res = l.dep.compareTo(r.dep)
            if (res == 0) {
                res = Code.getFirstPinYin(l.name).uppercase().compareTo(
                        Code.getFirstPinYin(r.name).uppercase())
            }
            res
        })
        peopleList.clear()
        peopleList.addAll(list)
        // Only lists with fewer than 20 people have every department added to orderType.
        if (list.size < 20) {
            list.forEach {
                orderType.add(it.dep)
            }
        }
        orderType.add("最近")
        initDepCount(list)

        // Recent people go in before the sorted list.
        lvMember_listview.add(cfg.userDat.getRecentPeople())
        lvMember_listview.add(list)

    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_multi_member)


        // 初始化view
        renderAll()



        lvMember_listview.addHeader(selectImg)

        selectImg.onImgClick = { i, dat ->
            selectUser.remove(dat.uid)
            lvMember_listview.update()
        }

        // Each update redraws the header strip from selectUser and shows the empty text when the
        // list has no items.
        lvMember_listview.setOnUpdate {
            selectImg.clear()
            selectUser.forEach { (t, u) ->
                selectImg.addPeople(u)
            }

            if (lvMember_listview.size() == 0) {
                textViewEmpty.show
            } else {
                textViewEmpty.gone
            }
        }

        // Keeps the earlier click handler and calls it first, then clears any search text and
        // closes the keyboard.
        val old = lvMember_listview.getOnItemClick()
        lvMember_listview.setOnItemClick { i, view ->
            old?.invoke(i,view)
            if (et_search.text.toString().length > 0) {
                et_search.setText("")
                df.imeClose(et_search)
            }
        }


        onCreate(this)
        lvMember_listview.update()

    }

    override fun onPreDraw() {

    }

    override fun onResumeEx() {

    }

    override fun onPauseEx() {
        // Each picked id is removed and then added again, so an id already in recentUser is
        // re-added, not duplicated.
        selectUser.forEach { (id, _) ->
            cfg.userDat.recentUser.remove(id)
            cfg.userDat.recentUser.add(id)
        }
        //保存最近的联系人
        cfg.saveUser()
    }

    override fun onDestoryEx() {

    }
}


/**
 * Builds an intent for the activity and stores the callback, which onCreateEx later invokes with
 * the activity.
 */
fun Context?._MultiMemberActivity(onCreate: (MultiMemberActivity) -> Unit = {})
		= ActivityEx.newIntent<MultiMemberActivity>(this) {
	this.onCreate = onCreate
}
