package rxaa.df

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewTreeObserver
import java.util.HashMap

/**
 * Activity base: the life cycle as onCreateEx / onPreDraw (once, before the first frame) /
 * onResumeEx / onPauseEx / onDestoryEx, views bound with `bind { find<T>(id) }`, intents that
 * carry a function run on the new activity, and permission requests with callbacks.
 */
open class ActivityEx : AppCompatActivity() {

    companion object {
        const val paraKey = "_rxaa_para_id"
        const val keepKey = "_rxaa_keep"

        private val paraMap = HashMap<Long, (Activity) -> Unit>()

        /** Attaches [func] to the intent; it runs on the activity the intent starts, before onCreateEx. */
        @JvmStatic
        fun addIntentPara(inte: Intent, func: (Activity) -> Unit) {
            val id = df.getID()
            synchronized(paraMap) { paraMap[id] = func }
            inte.putExtra(paraKey, id)
        }

        internal fun takePara(id: Long): ((Activity) -> Unit)? = synchronized(paraMap) { paraMap.remove(id) }

        /** An intent for activity [T]; [func] runs on its new instance before onCreateEx. */
        inline fun <reified T : Activity> newIntent(cont: Context?, noinline func: T.() -> Unit): Intent {
            val inte = Intent(cont, T::class.java)
            addIntentPara(inte) { act -> (act as T).func() }
            return inte
        }
    }

    private val binder = Binder()

    @JvmField
    val context: ActivityEx = this

    fun getContext(): ActivityEx = this

    private var resumeCount = 0

    /** Whether this is the first time the activity comes to the front. */
    fun isFirst(): Boolean = resumeCount <= 1

    /** `var name by getStringExtra()`: the intent's string extra "_Extra_name". */
    fun getStringExtra(): StringExtra = StringExtra(this)

    fun getShortExtra(): ShortExtra = ShortExtra(this)

    private var showing = false

    /** Whether the activity is in the foreground (between onResume and onPause). */
    fun isShow(): Boolean = showing

    fun <T> bind(func: () -> T): BindValue<T> = binder.bind(func)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> find(id: Int): T = findViewById(id) as T

    fun <T : View> render(v: T, func: T.() -> Unit): T = binder.render(v, func)

    @JvmName("renderInfix")
    infix fun <T : View> T.render(func: T.() -> Unit): T = binder.render(this, func)

    fun renderAll() = binder.renderAll()

    /** Keeps this activity open when the process is restarted without its intent function. */
    fun disableKilled() {
        intent.putExtra(keepKey, true)
    }

    open fun onCreateEx() {}
    open fun onPreDraw() {}
    open fun onResumeEx() {}
    open fun onPauseEx() {}
    open fun onDestoryEx() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            val id = intent.getLongExtra(paraKey, 0L)
            if (id != 0L) {
                val func = takePara(id)
                if (func != null) func(this)
                else if (savedInstanceState != null && !intent.getBooleanExtra(keepKey, false)) {
                    // the process was restarted: the function that set this screen up is gone
                    finish()
                    return
                }
            }
            onCreateEx()
            window?.decorView?.viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    window?.decorView?.viewTreeObserver?.removeOnPreDrawListener(this)
                    try {
                        this@ActivityEx.onPreDraw()
                    } catch (e: Throwable) {
                        df.logException(e)
                    }
                    return true
                }
            })
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        showing = true
        resumeCount++
        try {
            onResumeEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onPause() {
        super.onPause()
        showing = false
        try {
            onPauseEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    override fun onDestroy() {
        try {
            onDestoryEx()
        } catch (e: Throwable) {
            df.logException(e)
        }
        super.onDestroy()
    }

    private class PermReq(val onGranted: () -> Unit, val onDenied: () -> Unit)

    private val permReqs = HashMap<Int, PermReq>()
    private var permCode = 100

    /** Runs [onGranted] once every permission is granted (asking for them first), else [onDenied]. */
    @JvmOverloads
    fun requestPermission(perms: Array<String>, onGranted: () -> Unit, onDenied: () -> Unit = { df.msg("没有权限") }) {
        val missing = perms.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < 23) {
            onGranted()
            return
        }
        val code = ++permCode
        permReqs[code] = PermReq(onGranted, onDenied)
        ActivityCompat.requestPermissions(this, missing.toTypedArray(), code)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val req = permReqs.remove(requestCode) ?: return
        try {
            if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                req.onGranted()
            else
                req.onDenied()
        } catch (e: Throwable) {
            df.logException(e)
        }
    }

    private val resultFuncs = HashMap<Int, (Int, Intent?) -> Unit>()
    private var resultCode = 1000

    /** Starts [inte] for a result, handed to [onResult] (resultCode, data). */
    fun startActivityForResult(inte: Intent, onResult: (Int, Intent?) -> Unit) {
        val code = ++resultCode
        resultFuncs[code] = onResult
        startActivityForResult(inte, code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val f = resultFuncs.remove(requestCode) ?: return
        try {
            f(resultCode, data)
        } catch (e: Throwable) {
            df.logException(e)
        }
    }
}
