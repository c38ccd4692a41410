@file:JvmName("DfExt")

package rxaa.df

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.hardware.SensorManager
import android.media.AudioManager
import android.os.PowerManager
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.EditText
import java.io.File
import java.util.Calendar

val appContext: Context
    get() = df.getAppContext()

val cacheDir: File
    get() = df.getCacheDir()

/** `dir + "/name"`: the file at that path below this one. */
operator fun File.plus(path: String): File = File(this.toString() + path)

fun Any?.isNull(): Boolean = this == null

fun msg(txt: String?) = df.msg(txt)

fun runOnUi(func: () -> Unit) = df.runOnUi(func)

fun writeLog(txt: String, file: File? = null) = df.writeLog(txt, file)

fun logException(e: Throwable?, showMsg: Boolean = true) = df.logException(e, showMsg)

@JvmName("logExceptionOf")
fun Throwable.logException(showMsg: Boolean = true) = df.logException(this, showMsg)

/** Runs [func], logging (not throwing) what it throws. */
inline fun catchLog(func: () -> Unit) {
    try {
        func()
    } catch (e: Throwable) {
        df.logException(e)
    }
}

fun px2dp(px: Int): Int = df.px2dp(px.toFloat())

fun File.readAllText(): String = readText()

/** Two digits: 5 -> "05". */
fun Int.to2String(): String = if (this in 0..9) "0$this" else toString()

/** A byte count for people: 1536 -> "1.5KB". */
fun Long.toByteString(): String {
    val kb = 1024.0
    return when {
        this < kb -> "${this}B"
        this < kb * kb -> String.format("%.1fKB", this / kb)
        this < kb * kb * kb -> String.format("%.1fMB", this / kb / kb)
        else -> String.format("%.1fGB", this / kb / kb / kb)
    }
}

fun Int.toByteString(): String = toLong().toByteString()

/** A number held as text (or a number) read as Long, 0 when it is none. */
fun Any?.getLong(): Long = when (this) {
    null -> 0L
    is Number -> this.toLong()
    else -> this.toString().trim().toLongOrNull() ?: 0L
}

val Calendar.year: Int get() = get(Calendar.YEAR)
val Calendar.month: Int get() = get(Calendar.MONTH)
val Calendar.dayOfMonth: Int get() = get(Calendar.DAY_OF_MONTH)
val Calendar.hour: Int get() = get(Calendar.HOUR_OF_DAY)
val Calendar.minute: Int get() = get(Calendar.MINUTE)

/** "yyyy-MM-dd HH:mm": the date's parts joined by [dateSep], the time only with [autoTime]. */
fun Calendar.getString(dateSep: String = "-", autoTime: Boolean = true): String =
    df.dateFormat("yyyy${dateSep}MM${dateSep}dd" + if (autoTime) " HH:mm" else "", time)

/** The time alone for today, "MM-dd HH:mm" within this year, else the full date and time. */
fun Calendar.todayString(): String {
    val now = Calendar.getInstance()
    return if (now.year == year && now.get(Calendar.DAY_OF_YEAR) == get(Calendar.DAY_OF_YEAR))
        df.dateFormat("HH:mm", time)
    else if (now.year == year)
        df.dateFormat("MM-dd HH:mm", time)
    else
        df.dateFormat("yyyy-MM-dd HH:mm", time)
}

/** The view is shown (VISIBLE); reading it makes it so. */
val <T : View> T.show: T
    get() {
        visibility = View.VISIBLE; return this
    }

/** The view is removed from the layout (GONE); reading it makes it so. */
val <T : View> T.gone: T
    get() {
        visibility = View.GONE; return this
    }

/** The view is hidden but keeps its space (INVISIBLE); reading it makes it so. */
val <T : View> T.hide: T
    get() {
        visibility = View.INVISIBLE; return this
    }

/** The view of the holder is shown; reading it makes it so. */
val <T : ViewEx> T.show: T
    get() {
        view.visibility = View.VISIBLE; return this
    }

/** The view of the holder is removed from the layout; reading it makes it so. */
val <T : ViewEx> T.gone: T
    get() {
        view.visibility = View.GONE; return this
    }

/** The view of the holder is hidden but keeps its space; reading it makes it so. */
val <T : ViewEx> T.hide: T
    get() {
        view.visibility = View.INVISIBLE; return this
    }

/** Whether the view is not shown. */
fun View.getHide(): Boolean = visibility != View.VISIBLE

fun <T : View> T.onClick(func: (T) -> Unit): T {
    setOnClickListener {
        try {
            func(this)
        } catch (e: Throwable) {
            df.logException(e)
        }
    }
    return this
}

fun <T : View> T.onTouch(func: (MotionEvent) -> Boolean): T {
    setOnTouchListener { _, ev ->
        try {
            func(ev)
        } catch (e: Throwable) {
            df.logException(e)
            false
        }
    }
    return this
}

/** Calls [func] with the new text after each change. */
fun <T : EditText> T.onTextChange(func: T.(String) -> Unit): T {
    val ed = this
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            try {
                ed.func(s?.toString() ?: "")
            } catch (e: Throwable) {
                df.logException(e)
            }
        }
    })
    return this
}

/** Animation steps on a view: `view.animator { y(100f, 300) { done() } }`. */
class ViewAnimator(val view: View) {
    private fun run(anim: ViewPropertyAnimator, time: Long, onEnd: () -> Unit) {
        anim.setDuration(time).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                anim.setListener(null)
                onEnd()
            }
        }).start()
    }

    fun y(value: Float, time: Long, onEnd: () -> Unit = {}) = run(view.animate().y(value), time, onEnd)
    fun x(value: Float, time: Long, onEnd: () -> Unit = {}) = run(view.animate().x(value), time, onEnd)
    fun alpha(value: Float, time: Long, onEnd: () -> Unit = {}) = run(view.animate().alpha(value), time, onEnd)
}

fun View.animator(func: ViewAnimator.() -> Unit) {
    ViewAnimator(this).func()
}

fun Context.getAudioManager(): AudioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
fun Context.getPowerManager(): PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
fun Context.getSensorManager(): SensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
