package rxaa.df

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * One HTTP request over HttpURLConnection: GET, form / JSON / multipart POST, gzip answers, an
 * SSL socket factory of its own; then respCode() and respContent().
 */
class HttpEx(val url: String) {

    companion object {
        @JvmField
        val hostnameVerifierDisable = HostnameVerifier { _, _ -> true }

        /** "a=1&b=x%20y" from the map (null values are left out). */
        @JvmStatic
        @JvmOverloads
        fun urlEncode(paras: Map<String, Any?>, charset: String = "UTF-8"): String =
            paras.filter { it.value != null }.map {
                URLEncoder.encode(it.key, charset) + "=" + URLEncoder.encode(it.value.toString(), charset)
            }.joinToString("&")

        /** The form body of the map, UTF-8. */
        @JvmStatic
        fun objToForm(paras: Map<String, Any?>): String = urlEncode(paras, "UTF-8")

        /** An SSL context trusting the X.509 certificate in the asset [name]; null when it can't be read. */
        @JvmStatic
        fun loadX509(cont: Context?, name: String): SSLContext? {
            if (cont == null) return null
            return try {
                val cert = cont.assets.open(name).use { CertificateFactory.getInstance("X.509").generateCertificate(it) }
                val ks = KeyStore.getInstance(KeyStore.getDefaultType())
                ks.load(null, null)
                ks.setCertificateEntry("server", cert)
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                tmf.init(ks)
                val ctx = SSLContext.getInstance("TLS")
                ctx.init(null, tmf.trustManagers, null)
                ctx
            } catch (e: Throwable) {
                df.logException(e, false)
                null
            }
        }

        internal fun readAll(input: InputStream, total: Long = -1, prog: ((Long, Long) -> Unit)? = null, out: OutputStream? = null): ByteArray {
            val buf = ByteArray(8192)
            val bout = if (out == null) ByteArrayOutputStream() else null
            var done = 0L
            while (true) {
                val n = input.read(buf)
                if (n < 0) break
                (out ?: bout!!).write(buf, 0, n)
                done += n
                prog?.invoke(done, total)
            }
            return bout?.toByteArray() ?: ByteArray(0)
        }
    }

    private val headers = LinkedHashMap<String, String>()
    private var ssl: SSLSocketFactory? = null
    private var verifier: HostnameVerifier? = null
    private var conn: HttpURLConnection? = null

    @JvmField
    var connectTimeout = 15000

    @JvmField
    var readTimeout = 30000

    @JvmField
    var charset = "UTF-8"

    fun setHeader(name: String, value: String): HttpEx {
        headers[name] = value
        return this
    }

    fun setAcceptGZIP(): HttpEx = setHeader("Accept-Encoding", "gzip")

    fun setKeepAlive(): HttpEx = setHeader("Connection", "Keep-Alive")

    fun setContentTypeJSON(): HttpEx = setHeader("Content-Type", "application/json; charset=$charset")

    fun setContentTypeForm(): HttpEx = setHeader("Content-Type", "application/x-www-form-urlencoded; charset=$charset")

    fun setSSL(factory: SSLSocketFactory?, hostVerifier: HostnameVerifier? = null): HttpEx {
        ssl = factory
        verifier = hostVerifier
        return this
    }

    private fun open(method: String): HttpURLConnection {
        val c = URL(url).openConnection() as HttpURLConnection
        if (c is HttpsURLConnection) {
            ssl?.let { c.sslSocketFactory = it }
            verifier?.let { c.hostnameVerifier = it }
        }
        c.requestMethod = method
        c.connectTimeout = connectTimeout
        c.readTimeout = readTimeout
        c.useCaches = false
        for ((k, v) in headers) c.setRequestProperty(k, v)
        conn = c
        return c
    }

    fun get(): HttpEx {
        open("GET").connect()
        return this
    }

    fun post(content: String): HttpEx = post(content.toByteArray(charset(charset)))

    fun post(content: ByteArray): HttpEx {
        val c = open("POST")
        c.doOutput = true
        c.setFixedLengthStreamingMode(content.size)
        c.outputStream.use { it.write(content) }
        return this
    }

    /** A multipart/form-data POST whose parts [func] adds. */
    fun postMultipart(func: MultipartForm.() -> Unit): HttpEx {
        val form = MultipartForm()
        form.func()
        val c = open("POST")
        c.doOutput = true
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + form.boundary)
        c.setChunkedStreamingMode(8192)
        c.outputStream.use { form.writeTo(it) }
        return this
    }

    fun respCode(): Int = (conn ?: throw IllegalStateException("no request")).responseCode

    /** The answer's bytes (gunzipped when the server sent gzip). */
    fun respBytes(prog: ((Long, Long) -> Unit)? = null, out: OutputStream? = null): ByteArray {
        val c = conn ?: throw IllegalStateException("no request")
        val raw = if (c.responseCode >= 400) (c.errorStream ?: c.inputStream) else c.inputStream
        val input = if ("gzip".equals(c.contentEncoding, true)) GZIPInputStream(raw) else raw
        return input.use { readAll(it, c.contentLength.toLong(), prog, out) }
    }

    fun respContent(): String = String(respBytes(), charset(charset))

    fun close() {
        conn?.disconnect()
    }
}

/** The parts of a multipart/form-data body: text fields and files (with upload progress). */
class MultipartForm {
    val boundary = "----rxaa" + System.currentTimeMillis()

    private abstract class Part(val name: String)
    private class TextPart(name: String, val value: String) : Part(name)
    private class FilePart(name: String, val file: File, val fileName: String, val mime: String, val prog: ((Long, Long) -> Unit)?) : Part(name)

    private val parts = ArrayList<Part>()

    fun addPara(name: String, value: Any?): MultipartForm {
        if (value != null) parts.add(TextPart(name, value.toString()))
        return this
    }

    fun addParas(paras: Map<String, Any?>): MultipartForm {
        for ((k, v) in paras) addPara(k, v)
        return this
    }

    @JvmOverloads
    fun addFile(name: String, file: File, fileName: String = file.name, mime: String = "application/octet-stream",
                prog: ((Long, Long) -> Unit)? = null): MultipartForm {
        parts.add(FilePart(name, file, fileName, mime, prog))
        return this
    }

    fun writeTo(out: OutputStream) {
        val nl = "\r\n"
        for (p in parts) {
            out.write("--$boundary$nl".toByteArray())
            when (p) {
                is TextPart -> {
                    out.write("Content-Disposition: form-data; name=\"${p.name}\"$nl$nl".toByteArray())
                    out.write(p.value.toByteArray(Charsets.UTF_8))
                }
                is FilePart -> {
                    out.write(("Content-Disposition: form-data; name=\"${p.name}\"; filename=\"${p.fileName}\"$nl" +
                            "Content-Type: ${p.mime}$nl$nl").toByteArray(Charsets.UTF_8))
                    p.file.inputStream().use { HttpEx.readAll(it, p.file.length(), p.prog, out) }
                }
            }
            out.write(nl.toByteArray())
        }
        out.write("--$boundary--$nl".toByteArray())
    }
}

/**
 * Downloads [url] to FileMenu() (a file in the cache folder by default) on a background thread
 * and reports on the UI thread; stops when the given activity finishes.
 */
open class HttpDown(val url: String) {

    companion object {
        val pool = Executors.newFixedThreadPool(3)
    }

    private var acti: Activity? = null
    private var prog: (Long, Long) -> Unit = { _, _ -> }

    open fun activity(act: Context): HttpDown {
        if (act is Activity) acti = act
        return this
    }

    fun setProg(func: (Long, Long) -> Unit): HttpDown {
        prog = func
        return this
    }

    fun progress(func: (Long, Long) -> Unit): HttpDown = setProg(func)

    /** Where the file goes: the cache folder, named after the url. */
    open fun FileMenu(): File = df.getCacheDir() + ("/down/" + Crypt.getMD5(url))

    /** Downloads unless the file is there; [res] gets null on success, else the error. */
    fun start(res: (Throwable?) -> Unit) {
        val target = FileMenu()
        df.runOnPool(pool) {
            var err: Throwable? = null
            try {
                target.parentFile?.mkdirs()
                val tmp = File(target.toString() + ".tmp")
                val http = HttpEx(url).setAcceptGZIP().get()
                val code = http.respCode()
                if (code != 200) throw MsgException("下载失败:$code")
                tmp.outputStream().use { out ->
                    http.respBytes({ done, total ->
                        if (acti?.isFinishing == true) throw MsgException("取消下载", ExceptionCode.activityClosed)
                        prog(done, total)
                    }, out)
                }
                if (!tmp.renameTo(target)) {
                    tmp.copyTo(target, true)
                    tmp.delete()
                }
            } catch (e: Throwable) {
                err = e
            }
            df.runOnUi { res(err) }
        }
    }
}

object Net {
    /** Whether a network connection is up. */
    @JvmStatic
    fun isConnected(): Boolean {
        val cont = df.appContext ?: return false
        val cm = cont.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
        @Suppress("DEPRECATION")
        return cm.activeNetworkInfo?.isConnected == true
    }
}
