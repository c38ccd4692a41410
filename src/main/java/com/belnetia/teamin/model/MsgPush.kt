/*
 * Receives server pushes as JSON, turns each into a PushMsg, and passes it to every listener
 * registered for its type number. A push whose id is already stored in db.msgPush is ignored, so
 * each push is handled once. Listeners sit in a static map, keyed first by the PushType ordinal
 * and then by an id from df.getID(). Each stored callback runs firstListener and then
 * secondListener, so secondListener can be set after the listener is registered.
 */
package com.belnetia.teamin.model

import org.json.JSONObject
import rxaa.db.PrimaryKey
import rxaa.db.SqlIndex
import rxaa.df.df

class MsgPush() {

    @PrimaryKey
    var id: String = ""

    @SqlIndex
    var time: Long = cfg.now()

    constructor(id: String, time: Long) : this() {
        this.id = id
        this.time = time
    }

    class PushListener(val id: Long, val type: PushType) {
        var firstListener: ((PushMsg) -> Unit) = {}
        var secondListener: ((PushMsg) -> Unit) = {}

        /**
         * The listener stops firing once its entry is removed from its type's map; calling this
         * again changes nothing.
         */
        fun remove() {
            funMap[type.ordinal]?.remove(id)
        }
    }

    companion object {

        fun parseMsg(json: JSONObject): PushMsg {
            val m = PushMsg()
            m.type = json.optInt("type")
            m.msg = json.optString("msg")
            m.sound = json.optString("sound")
            m.notify = json.optInt("notify")
            m.id = json.optString("id")
            m.dat = json.optJSONObject("dat") ?: JSONObject()
            return m
        }

        @JvmStatic
        private val funMap: HashMap<Int, HashMap<Long, (PushMsg) -> Unit>> = HashMap()

        @JvmStatic
        fun addListener(type: PushType, firstListener: (PushMsg) -> Unit): PushListener {
            val id = df.getID()
            val map = funMap[type.ordinal] ?: let {
                val o = HashMap<Long, (PushMsg) -> Unit>()
                funMap[type.ordinal] = o
                o
            }
            val lisn = PushListener(id, type)
            lisn.firstListener = firstListener
            map.put(id, {
                lisn.firstListener(it)
                lisn.secondListener(it)
            })

            return lisn
        }

        @JvmStatic
        fun reciveMsg(json: JSONObject?) {
            // If TeaminHttp.enable is false or json is null, the method returns without storing or
            // dispatching anything.
            if (!TeaminHttp.enable || json == null) return
            try {

                val msg = parseMsg(json)
                db.msgPush
                        .where { eq(it.id, msg.id) }
                        .limit(1)
                        .forEach {
                            // If a stored row has the same id, reciveMsg returns here, so a
                            // repeated push is neither stored again nor dispatched.
                            return
                        }

                db.msgPush.insert(MsgPush(msg.id, cfg.now()))
                // The raw type number is matched against ordinals, so type 2 reaches listeners
                // added for PushType.newMsg, and a type with no listeners is skipped.
                funMap[msg.type]?.values?.forEach {
                    it.invoke(msg)
                }

                //添加到通知栏窗口
                if(msg.notify==1){
                    NotificationHelper.showNotification(df.getAppContext(),msg.msg,msg.sound,json)
                }
            } catch (e: Exception) {
                df.logException(e)
            }
        }
    }
}
