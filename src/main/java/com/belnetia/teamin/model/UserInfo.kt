/*
 * Holds the session and account fields plus a list of recent-contact ids, and turns that list into
 * PeopleInfo entries. uid is part followed by ccn. getRecentPeople walks recentUser from last to
 * first and looks each id up in cfg.peopleMap. For each match it copies the non-static, non-final
 * fields into a new PeopleInfo, sets dep to "最近", and stops after ten.
 */
package com.belnetia.teamin.model

import com.pelsazo.zzb.bean.PeopleInfo
import java.lang.reflect.Modifier

class UserInfo {
    var sid: String = ""         //会话id

    var ssn        :String = ""          //序列号
    var ccn        :String = ""          //组织号  //两个同组织的人id会相同
    var com        :String = ""          //component
    var part       :String = ""          //partner  //用Part +Ccn可以标识唯一的id
    var username   :String = ""          //用户姓名
    var comname    :String = ""          //组织名称
    var pomelo_id  :String = ""          //聊天id
    var psw        :String = ""          //密码。
    var key        :String = ""          //u_key
    var getui_id   :String = ""          //getui_id

    val uid               get() = part + ccn              //用Part +Ccn可以标识唯一的id

    //这个是对方账号上传上来的内容
    var saveMsg:String =""

    //最近联系人中的id。
    var recentUser :ArrayList<String> = arrayListOf()

    //格式化为List(PeopleInfo)。
    fun  getRecentPeople():ArrayList<PeopleInfo>{

        val res = arrayListOf<PeopleInfo>()

        for (i in recentUser.lastIndex downTo  0) {
            val it = recentUser[i]
            // Skips any id missing from the map and carries on with older entries.
            val people = cfg.peopleMap[it] ?: continue
            val p = PeopleInfo::class.java.newInstance()

            // The copy lets dep be changed without touching the map's entry, but each copied field
            // still refers to the same values.
            PeopleInfo::class.java.declaredFields.forEach {field->
                if (!Modifier.isStatic(field.modifiers)
                        && !Modifier.isFinal(field.modifiers)) {
                    field.isAccessible = true
                    field.set(p, field.get(people))
                }
            }

            p.dep = "最近"

            res.add(p)

            // Caps the result at 10; for example, with 15 ids of which 12 are found, the first 10
            // found from the end are kept.
            if(res.size >= 10 ){
                break
            }
        }


        return res
    }

}
