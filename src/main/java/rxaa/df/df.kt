package rxaa.df

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicLong

/**
 * Application-wide helpers: the application context, the activity stack, logging of exceptions to
 * a file, toasts, UI-thread and pool scheduling, file and cache folders, unique ids.
 */
object df {

    /** Set by [init]; null until the application has started. */
    @JvmField
    var appContext: Context? = null

    private val actStack = ArrayList<Activity>()

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    private val idCount = AtomicLong(System.currentTimeMillis() * 1000)

    @JvmStatic
    fun init(cont: Context) {
        appContext = cont.applicationContext ?: cont
    }

    @JvmStatic
    fun getAppContext(): Context = appContext ?: throw IllegalStateException("df.init not called")

    /** Activities currently alive, oldest first (the Application keeps it up to date). */
    @JvmStatic
    fun getActStack(): ArrayList<Activity> = actStack

    /** A number unique within this process (time based, strictly increasing). */
    @JvmStatic
    fun getID(): Long = idCount.incrementAndGet()

    /** Files folder of the app (external when available, else internal). */
    @JvmStatic
    fun getFileDir(): File {
        val cont = getAppContext()
        val dir = cont.getExternalFilesDir(null) ?: cont.filesDir
        dir.mkdirs()
        return dir
    }

    /** Internal files folder of the app. */
    @JvmStatic
    fun getInnerFileDir(): File {
        val dir = getAppContext().filesDir
        dir.mkdirs()
        return dir
    }

    /** Cache folder of the app (external when available, else internal). */
    @JvmStatic
    fun getCacheDir(): File {
        val cont = getAppContext()
        val dir = cont.externalCacheDir ?: cont.cacheDir
        dir.mkdirs()
        return dir
    }

    val cacheDir: File
        @JvmName("cacheDirFile") get() = getCacheDir()

    /** The shared external storage folder. */
    @JvmStatic
    val externalDir: File
        get() = Environment.getExternalStorageDirectory() ?: getFileDir()

    val logFile: File
        get() = getFileDir() + "/log.txt"

    /** Appends a time-stamped line to the file (the log file by default). */
    @JvmStatic
    @JvmOverloads
    fun writeLog(txt: String, file: File? = null) {
        try {
            val f = file ?: logFile
            f.parentFile?.mkdirs()
            // keep the log small: start again past 2 MB
            if (f.length() > 2 * 1024 * 1024) f.delete()
            f.appendText(calendar().getString() + " " + txt + "\r\n")
        } catch (e: Throwable) {
            Log.e("rxaa", "writeLog", e)
        }
    }

    /**
     * Logs the exception (logcat and the log file); with [showMsg] its message is shown to the
     * user as well, prefixed by [msg].
     */
    @JvmStatic
    @JvmOverloads
    fun logException(e: Throwable?, showMsg: Boolean = true, msg: String = "") {
        if (e == null) return
        Log.e("rxaa", msg, e)
        val sw = StringWriter()
        e.printStackTrace(PrintWriter(sw))
        if (appContext != null) writeLog(msg + sw.toString())
        if (showMsg && appContext != null) {
            if (e is MsgException) msg(msg + (e.message ?: "")) else msg(msg + e.toString())
        }
    }

    /** Logs every uncaught exception to the log file before the default handler runs. */
    @JvmStatic
    fun uncaughtExceptionLog(showMsg: Boolean) {
        val old = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            logException(e, showMsg, "uncaught:")
            old?.uncaughtException(t, e)
        }
    }

    /** Runs [func], logging (not throwing) what it throws. */
    @JvmStatic
    fun catchLog(func: () -> Unit) {
        try {
            func()
        } catch (e: Throwable) {
            logException(e)
        }
    }

    /** Shows a toast on the UI thread ([long] for the long duration). */
    @JvmStatic
    @JvmOverloads
    fun msg(txt: String?, long: Boolean = false) {
        val cont = appContext ?: return
        if (txt == null || txt.isEmpty()) return
        runOnUi {
            Toast.makeText(cont, txt, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
        }
    }

    /** Runs [func] on the UI thread: at once when already there. */
    @JvmStatic
    fun runOnUi(func: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper())
            catchLog(func)
        else
            handler.post { catchLog(func) }
    }

    /** Runs [func] on the UI thread after [delay] ms; the returned task can be removed with [removeOnUi]. */
    @JvmStatic
    fun runOnUi(delay: Long, func: () -> Unit): Runnable {
        val r = Runnable { catchLog(func) }
        handler.postDelayed(r, delay)
        return r
    }

    @JvmStatic
    fun removeOnUi(task: Runnable?) {
        if (task != null) handler.removeCallbacks(task)
    }

    /** Runs [func] on [pool], logging what it throws. */
    @JvmStatic
    fun runOnPool(pool: ExecutorService, func: () -> Unit) {
        pool.execute { catchLog(func) }
    }

    @JvmStatic
    fun dp2px(dp: Float): Int {
        val cont = appContext ?: return dp.toInt()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, cont.resources.displayMetrics).toInt()
    }

    @JvmStatic
    fun px2dp(px: Float): Int {
        val cont = appContext ?: return px.toInt()
        return (px / cont.resources.displayMetrics.density).toInt()
    }

    @JvmStatic
    fun createView(cont: Context, layout: Int): View = LayoutInflater.from(cont).inflate(layout, null)

    @JvmStatic
    fun imeClose(v: View?) {
        if (v == null) return
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(v.windowToken, 0)
    }

    @JvmStatic
    fun imeOpen(v: View?) {
        if (v == null) return
        v.requestFocus()
        val imm = v.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    /** The current time as a Calendar. */
    @JvmStatic
    fun calendar(): Calendar = Calendar.getInstance()

    @JvmStatic
    fun dateFormat(pattern: String, time: Date): String = SimpleDateFormat(pattern, Locale.CHINA).format(time)
}
