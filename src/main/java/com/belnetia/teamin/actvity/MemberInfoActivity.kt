/*
 * Shows one contact's details and lets the user start a chat with that person. The contact arrives
 * as a PeopleInfo through the intent builder at the end of the file. Each view is declared with
 * bind and given a render block that reads user. onCreateEx sets the layout and then calls
 * renderAll. startChat asks the api for a group id, saves a local zz_group row for it if none
 * exists yet, and then opens the chat screen.
 */
@file:JvmName("MemberInfoActivityKt")

package com.belnetia.teamin.actvity

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.model.api
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.model.db
import com.belnetia.teamin.model.zz_group
import com.belnetia.teamin.view.PopListMenu
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show
import rxaa.df.ActivityEx

class MemberInfoActivity : ActCompat() {

    /**
     * Null until the intent builder sets it; each render block and click handler uses a null-safe
     * call, so a missing user leaves the views blank instead of crashing.
     */
    var user: PeopleInfo? = null

    val popMenu: PopListMenu by bind { PopListMenu(this) }

    val viewToolbar: View_toolbar by bind {
        View_toolbar(getContext() as AppCompatActivity, find<View>(R.id.viewToolbar), "个人信息")
    }

    val rl: RelativeLayout by bind { find<RelativeLayout>(R.id.rl) }

    val ib_icon: ImageButton by bind {
        find<ImageButton>(R.id.ib_icon)
                .render {
                    cfg.setUserIcon(user, this, false)
                }
                .onClick {
                    ib_iconClick()
                }
    }

    val tv_name: TextView by bind {
        find<TextView>(R.id.tv_name).render {
            text = user?.name.orEmpty()
        }
    }

    val tv_nickname: TextView by bind {
        find<TextView>(R.id.tv_nickname).render {
            gone
        }
    }

    val number: TextView by bind {
        find<TextView>(R.id.number).render {
            gone
        }
    }

    val position: TextView by bind {
        find<TextView>(R.id.position).render {
            gone
        }
    }

    val action_speak: LinearLayout by bind {
        find<LinearLayout>(R.id.action_speak).render {
            show
        }
    }

    val ib_speak: ImageButton by bind {
        find<ImageButton>(R.id.ib_speak)
                .render {
                    // hide the chat button for members of the current user's own department
                    user?.let {
                        if (it.part == cfg.userDat.part)
                            gone
                    }
                }
                .onClick {
                    ib_speakClick()
                }
    }

    val tv_speak: TextView by bind {
        find<TextView>(R.id.tv_speak).render { }
    }

    val action_group: LinearLayout by bind {
        find<LinearLayout>(R.id.action_group).render {
            gone
        }
    }

    val ib_add: ImageButton by bind {
        find<ImageButton>(R.id.ib_add)
                .render { }
                .onClick {
                    ib_addClick()
                }
    }

    fun ib_iconClick() {
    }

    fun ib_speakClick() {
        // Does nothing when user is null.
        user?.let { user ->
            startChat(this, user)
        }
    }

    fun ib_addClick() {
    }

    override fun onCreateEx() {
        // Must come before renderAll, because the bound views are looked up with find in this
        // layout.
        setContentView(R.layout.activity_member_info)
        renderAll()
    }

    override fun onPreDraw() {
    }

    override fun onResumeEx() {
    }

    override fun onPauseEx() {
    }

    override fun onDestoryEx() {
    }

    companion object {

        fun startChat(cont: Context, user: PeopleInfo?) {
            // A null user makes the whole call a no-op, with no request and no navigation.
            user?.apply {
                api.groupUser(uid, name).msg(true).async { res ->
                    if (db.zzGroup.where { it._id.eq(res.dat!!) }.count() < 1) {
                        val g = zz_group()
                        g._id = res.dat!!
                        g.name = user.name
                        g.add_time = cfg.now()
                        g.last_time = cfg.now()
                        // The opening message is attributed to the current user's uid, not to the
                        // contact's.
                        g.last_msg = cfg.getLastMsg(cfg.userDat.uid, "发起沟通")
                        db.zzGroup.insert(g)
                    }
                    // Runs whether or not a row was just inserted, so an existing group is
                    // reopened.
                    cont.startActivity(cont._ChatActivity(res.dat!!))
                }
            }
        }
    }
}


/**
 *联系人详情
 */
fun Context?._MemberInfoActivity(user: PeopleInfo) = ActivityEx.newIntent<MemberInfoActivity>(this,
    {
      // Copies the chosen contact into the new activity's user field.
      this.user=user
  })
