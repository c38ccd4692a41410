package rxaa.df

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.LruCache
import android.webkit.MimeTypeMap
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest

/** A function of one argument that Java and Kotlin both implement. */
fun interface Func1<T> {
    fun run(t: T)
}

object ExceptionCode {
    const val none = 0
    /** The activity that waited for the work has finished. */
    const val activityClosed = 1
    /** The request was cancelled. */
    const val cancelHttp = 2
}

/** An error whose message is meant for the user, with a code from [ExceptionCode]. */
class MsgException @JvmOverloads constructor(msg: String, @JvmField val code: Int = ExceptionCode.none) : Exception(msg) {
    fun getCode(): Int = code
}

object Crypt {
    @JvmStatic
    fun getMD5(txt: String): String = getMD5(txt.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun getMD5(bytes: ByteArray): String =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { String.format("%02x", it) }
}

object Clip {
    /** Puts [txt] on the clipboard. */
    @JvmStatic
    fun copy(txt: String?, cont: Context) {
        val cm = cont.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText("text", txt ?: ""))
        df.msg("已复制")
    }
}

/** Small data files kept in the app's internal folder. */
object FileUtil {
    @JvmStatic
    fun isExistDataFile(name: String): Boolean = (df.getInnerFileDir() + "/$name").exists()

    @JvmStatic
    fun saveDataToFile(data: String, name: String) = (df.getInnerFileDir() + "/$name").writeText(data)

    @JvmStatic
    fun loadDataFromFile(name: String): String {
        val f = df.getInnerFileDir() + "/$name"
        return if (f.exists()) f.readText() else ""
    }
}

object FileExt {
    private val picSuffix = setOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
    private val soundSuffix = setOf("mp3", "amr", "wav", "aac", "m4a", "ogg")

    /** The storage roots to browse: external storage and the app's files folder. */
    @JvmStatic
    fun getDiskList(): ArrayList<File> {
        val list = ArrayList<File>()
        Environment.getExternalStorageDirectory()?.let { if (it.exists()) list.add(it) }
        df.appContext?.filesDir?.let { list.add(it) }
        return list
    }

    @JvmStatic
    fun setSpeakerphoneOn(on: Boolean) {
        val am = df.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.mode = if (on) AudioManager.MODE_NORMAL else AudioManager.MODE_IN_COMMUNICATION
        am.isSpeakerphoneOn = on
    }

    /** "jpg" of "a.JPG"; "" without a dot. */
    @JvmStatic
    fun getSuffix(name: String): String {
        val i = name.lastIndexOf('.')
        return if (i < 0 || i == name.length - 1) "" else name.substring(i + 1).lowercase()
    }

    @JvmStatic
    fun suffixIsPic(suffix: String): Boolean = suffix.lowercase() in picSuffix

    @JvmStatic
    fun suffixIsSound(suffix: String): Boolean = suffix.lowercase() in soundSuffix

    @JvmStatic
    fun isPic(name: String): Boolean = suffixIsPic(getSuffix(name))

    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(file.name)) ?: "*/*"

    /** The file's size for people ("" for a folder). */
    @JvmStatic
    fun getFileSize(file: File): String = if (file.isDirectory) "" else file.length().toByteString()

    @JvmStatic
    fun openFile(cont: Context, path: String) = openFile(cont, File(path))

    /** Opens the file in an app that views its type. */
    @JvmStatic
    fun openFile(cont: Context, f: File) {
        val inte = Intent(Intent.ACTION_VIEW)
        inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        inte.setDataAndType(Uri.fromFile(f), getMIMEType(f))
        try {
            cont.startActivity(inte)
        } catch (e: Throwable) {
            df.msg("没有可以打开该文件的应用")
        }
    }
}

/** Bitmaps read from files, scaled to their view, optionally kept in memory. */
class BmpBuffer(maxSize: Int = 8 * 1024 * 1024) {
    private val cache = object : LruCache<String, Bitmap>(maxSize) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun setImage(file: File, img: ImageView, mem: Boolean) {
        val key = file.toString()
        var bmp = if (mem) cache.get(key) else null
        if (bmp == null) {
            val w = if (img.width > 0) img.width else df.dp2px(200f)
            bmp = Pic.decode(file.toString(), w, w) ?: return
            if (mem) cache.put(key, bmp)
        }
        img.setImageBitmap(bmp)
    }
}

object Pic {
    /** The bitmap of [path] scaled down to about [w] x [h]. */
    @JvmStatic
    fun decode(path: String, w: Int, h: Int): Bitmap? {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, opt)
        var sample = 1
        while (opt.outWidth / (sample * 2) >= w && opt.outHeight / (sample * 2) >= h) sample *= 2
        opt.inJustDecodeBounds = false
        opt.inSampleSize = sample
        return BitmapFactory.decodeFile(path, opt)
    }

    /** Writes [src] as a JPEG no larger than 1280 px a side to [dst]. */
    @JvmStatic
    fun compressAuto(src: String, dst: String) {
        val bmp = decode(src, 1280, 1280) ?: throw MsgException("图片读取失败")
        File(dst).parentFile?.mkdirs()
        FileOutputStream(dst).use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    }

    @JvmStatic
    fun showBigPic(file: File, img: ImageView) = showBigPic(file.toString(), img)

    @JvmStatic
    fun showBigPic(path: String, img: ImageView) {
        val side = df.appContext?.resources?.displayMetrics?.widthPixels ?: 1080
        decode(path, side, side)?.let { img.setImageBitmap(it) }
    }

    /** Takes a photo with the camera app; [res] gets the file's path. */
    @JvmStatic
    fun takePhoto(act: Activity, res: Func1<String>) {
        val file = df.getCacheDir() + ("/photo_" + df.getID() + ".jpg")
        val inte = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        inte.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        if (act is ActivityEx) act.startActivityForResult(inte) { code, _ ->
            if (code == Activity.RESULT_OK && file.exists()) res.run(file.toString())
        } else act.startActivity(inte)
    }

    /** Picks a picture from the gallery; [res] gets the file's path. */
    @JvmStatic
    fun getImageFile(act: Activity, res: Func1<String>) {
        val inte = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (act is ActivityEx) act.startActivityForResult(inte) { code, data ->
            val uri = data?.data
            if (code == Activity.RESULT_OK && uri != null) {
                // copy the picked picture into the cache so its path can be read
                val file = df.getCacheDir() + ("/pick_" + df.getID() + ".jpg")
                act.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
                res.run(file.toString())
            }
        } else act.startActivity(inte)
    }
}

/** A MediaPlayer that replays files and reports when playing stops by itself. */
class MediaPlayEx {
    private var player: MediaPlayer? = null
    private var onStop: Runnable? = null

    fun replay(file: String) {
        player?.release()
        val p = MediaPlayer()
        player = p
        p.setDataSource(file)
        p.setOnCompletionListener {
            try {
                onStop?.run()
            } catch (e: Throwable) {
                df.logException(e, false)
            }
        }
        p.prepare()
        p.start()
    }

    fun setOnStop(r: Runnable?) {
        onStop = r
    }

    fun clearOnStop() {
        onStop = null
    }

    fun start() {
        player?.start()
    }

    fun pause() {
        player?.pause()
    }

    fun stop() {
        player?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        player = null
    }

    fun isPlaying(): Boolean = player?.isPlaying ?: false

    fun getDuration(): Int = player?.duration ?: 0
}
