/*
 * Builds the chat screen's toolbar from the activity's current group. In a one-to-one group, the
 * title and the add icon refer to the other person, looked up in cfg.peopleMap. In other groups,
 * the add icon opens the activity's popMenu.
 */
package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View
import com.belnetia.teamin.model.GroupType
import com.belnetia.teamin.model.cfg
import com.belnetia.teamin.view.View_toolbar
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import rxaa.df.onClick
import rxaa.df.show

internal class ChatActivityViewToolbarLambda(private val activity: ChatActivity) : Function0<View_toolbar> {
    override fun invoke(): View_toolbar {
        // The title falls back to the group's own name when the other person is missing from
        // peopleMap, and it is null when there is no group.
        val name = activity.group?.run {
            if (type== GroupType.people){
                val user= cfg.peopleMap[otherUid] as PeopleInfo?
                if (user != null) user.name else name
            }else name
        }

        return View_toolbar(activity.context as AppCompatActivity, activity.find<View>(R.id.viewToolbar), name).apply {
            imageAdd.show
            imageAdd.setImageResource(R.drawable.goutong_icon_user)

            // With no group, the icon stays visible but gets no click action.
            val group = this@ChatActivityViewToolbarLambda.activity.group ?: return@apply
            if (group.type == GroupType.people) {
               (cfg.peopleMap[group.otherUid] as PeopleInfo?)?.let { user ->
                    imageAdd.onClick {
                        activity.startActivity(context._MemberInfoActivity(user))
                    }
                }
            } else

                setClickMenu(this@ChatActivityViewToolbarLambda.activity.popMenu)

        }
    }
}
