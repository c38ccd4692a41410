package com.belnetia.teamin.model

import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.ImageView
import com.belnetia.teamin.util.Code
import com.pelsazo.zzb.R
import com.pelsazo.zzb.bean.PeopleInfo
import com.squareup.picasso.Picasso
import java.io.File
import java.util.Calendar
import java.util.concurrent.Executors
import rxaa.df.Json
import rxaa.df.df
import rxaa.df.plus

/** 所有同事, keyed by uid (part + ccn). */
val peopleMap: HashMap<String, PeopleInfo>
    get() = cfg.peopleMap

/**
 * 团队说的配置和会话: the signed-in user (kept in a file), the people of the company, the loading
 * dialog, time helpers.
 */
object cfg {

    /** Rows per page of a pulled list. */
    const val pageNum = 20

    /** Largest file that may be sent (bytes). */
    const val maxFileSize = 20L * 1024 * 1024

    private val userFile: File
        get() = df.getInnerFileDir() + "/teamin_user.dat"

    @JvmStatic
    val userDat: UserInfo by lazy {
        try {
            val f = userFile
            if (f.exists()) Json.jsonToObj(f.readText(), UserInfo()) ?: UserInfo() else UserInfo()
        } catch (e: Throwable) {
            df.logException(e, false)
            UserInfo()
        }
    }

    /** Writes [userDat] to its file. */
    @JvmStatic
    fun saveUser() {
        try {
            userFile.writeText(Json.objToJson(userDat))
        } catch (e: Throwable) {
            df.logException(e, false)
        }
    }

    @JvmStatic
    val peopleMap = HashMap<String, PeopleInfo>()

    /** The app itself (its package name names the file provider). */
    val platform: Context
        get() = df.getAppContext()

    /** A number for a new file name. */
    val fileID: Long
        get() = df.getID()

    /** Now, in seconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis() / 1000

    /** The time [sec] (seconds) as a Calendar. */
    @JvmStatic
    fun calendar(sec: Long): Calendar {
        val c = Calendar.getInstance()
        c.timeInMillis = sec * 1000
        return c
    }

    @JvmStatic
    fun getPeopleName(uid: String): String = peopleMap[uid]?.name ?: ""

    /** The preview line of a group: "name:text". */
    @JvmStatic
    fun getLastMsg(uid: String, txt: String): String {
        val name = getPeopleName(uid)
        return if (name.isEmpty()) txt else "$name:$txt"
    }

    /** Sorts people by the pinyin of their names. */
    @JvmStatic
    fun sortName(list: List<PeopleInfo>) {
        (list as? MutableList<PeopleInfo>)?.sortWith(compareBy { Code.getFirstPinYin(it.name ?: "").uppercase() })
    }

    /** The person's picture in [img] (a stock one while it loads or when there is none). */
    @JvmStatic
    @JvmOverloads
    fun setUserIcon(info: PeopleInfo?, img: ImageView, round: Boolean = false, small: Boolean = false) {
        val def = R.drawable.tx_user
        val pic = info?.spic ?: ""
        if (pic.isEmpty()) {
            img.setImageResource(def)
            return
        }
        val url = if (pic.startsWith("http")) pic else TeaminHttp.ZZBhost + pic
        var req = Picasso.with(img.context).load(url).placeholder(def).error(def)
        if (small) req = req.resize(df.dp2px(48f), df.dp2px(48f)).centerCrop()
        req.into(img)
    }

    @JvmStatic
    fun setUserRoundIcon(info: PeopleInfo, img: ImageView) = setUserIcon(info, img, true)

    /** False (with a message) when [file] is too big to send. */
    @JvmStatic
    fun checkSize(file: File): Boolean {
        if (file.length() > maxFileSize) {
            df.msg("文件不能大于" + maxFileSize / 1024 / 1024 + "M")
            return false
        }
        return true
    }

    private val httpPool = Executors.newFixedThreadPool(2)

    /** Runs [func] off the UI thread. */
    @JvmStatic
    fun runOnHttp(func: () -> Unit) = df.runOnPool(httpPool, func)

    private var loading: ProgressDialog? = null
    private var loadCount = 0

    /** Shows the loading dialog over the top activity (nested calls need as many loadStop). */
    @JvmStatic
    @JvmOverloads
    fun loadStart(msg: String = "加载中...") {
        df.runOnUi {
            loadCount++
            val act = df.getActStack().lastOrNull { !it.isFinishing } ?: return@runOnUi
            if (loading == null || loading?.ownerActivity != act) {
                loading?.dismiss()
                loading = ProgressDialog(act).apply {
                    setOwnerActivity(act)
                    setCancelable(true)
                }
            }
            loading?.setMessage(msg)
            loading?.show()
        }
    }

    @JvmStatic
    fun loadStop() {
        df.runOnUi {
            if (loadCount > 0) loadCount--
            if (loadCount == 0) {
                try {
                    loading?.dismiss()
                } catch (e: Throwable) {
                    df.logException(e, false)
                }
                loading = null
            }
        }
    }

    /** The name of the schedule entry of the home screen. */
    @JvmStatic
    fun getTaskTitle(): String = if (TeaminHttp.enable) "任务" else "日程"

    private var screenReceiver: BroadcastReceiver? = null

    /** While team chat is on, reconnects its push service whenever the screen is turned on. */
    @JvmStatic
    fun screenOnCheck(cont: Context) {
        if (!TeaminHttp.enable || screenReceiver != null) return
        val r = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == Intent.ACTION_SCREEN_ON && userDat.pomelo_id.isNotEmpty())
                    com.pelsazo.zzb.service.PomeloService.start(context)
            }
        }
        cont.applicationContext.registerReceiver(r, IntentFilter(Intent.ACTION_SCREEN_ON))
        screenReceiver = r
    }

    /** While team chat is on, shows on the home screen whether messages are unread. */
    @JvmStatic
    fun showUnread(act: Activity) {
        if (!TeaminHttp.enable) return
        TeaminHttp.teamin("/user/unread", UserResp::class.java).msg(false).activity(act).async { res ->
            res.ok(false) { dat ->
                // the home screen's red dot on the team entry
                try {
                    act.javaClass.getMethod("showredDotTeamin", Boolean::class.javaPrimitiveType)
                            .invoke(act, dat.unread_msg > 0)
                } catch (e: Throwable) {
                    df.logException(e, false)
                }
            }
        }
    }
}
