/*
 * Downloads a file through HttpDown, then shows it in an ImageView or plays it as audio. When fid
 * starts with "http" it is used as the URL; otherwise a file/get request on TeaminHttp.httpUrl
 * carries fid, thum and the session fields of cfg.userDat. The fileMenu lambda picks the local
 * path, and FileMenu returns it, so downSound and downToImage use the cached file when it exists
 * and call start only when it does not. The chained setters return this and must run before those
 * two methods, which read the flags when they run.
 */
package com.belnetia.teamin.model

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import android.widget.TextView
import com.pelsazo.zzb.R
import com.belnetia.teamin.util.AudioUtil
import java.io.File
import rxaa.df.BmpBuffer
import rxaa.df.ExceptionCode
import rxaa.df.HttpDown
import rxaa.df.MsgException
import rxaa.df.cacheDir
import rxaa.df.hide
import rxaa.df.logException
import rxaa.df.msg
import rxaa.df.plus
import rxaa.df.runOnUi
import rxaa.df.show
import rxaa.df.toByteString
import rxaa.df.writeLog

class DownloadFid(val fid: String, val thum: Int = 0) :
        HttpDown(if (fid.startsWith("http")) fid else "${TeaminHttp.httpUrl}/file/get?fid=${fid}&thum=${thum}&sid=${cfg.userDat.sid}&ssn=${cfg.userDat.ssn}&uid=${cfg.userDat.uid}") {
    /**
     * Passed to bmpBuffer.setImage on every image load.
     */
    private var hasMem = false;
    private var textViewProg: TextView? = null;
    var showMsg = true;
    /**
     * When false, no spinner is shown and the ImageView's scale type is left alone.
     */
    private var loadingShow = true;
    /***
     * 文件路径
     */
    var fileMenu: () -> File = {
        if (fid.startsWith("http")) {
            // Full URLs fall back to the base class path.
            super.FileMenu();
        } else if (thum > 0) {
            // Thumbnails are cached per size: fid "abc" with thum 200 gives
            // cacheDir/file/abc_200.jpg.
            cacheDir + "/file/${fid}_$thum.jpg"
        } else {
            fidMenu(fid)
        }
    };

    /**
     * 失败时显示错误信息
     */
    fun faildMsg(show:Boolean):DownloadFid{
        showMsg=show;
        return this;
    }
    fun memBuf(buf: Boolean): DownloadFid {

        hasMem = buf;
        return this;
    }

    fun textProg(text: TextView): DownloadFid {
        textViewProg = text;
        // Percent is t*100/f, so 512 of 2048 bytes gives 25; the text shows the total size and
        // then the percent.
        this.setProg { t, f ->

            var p = (t * 100 / f).toInt();
            textViewProg?.run {

                runOnUi {
                    text.show
                    this.text = "${f.toByteString()}  ${p}%"

                }
            }

        }
        return this;
    }

    fun loadAnim(show: Boolean) = run {
        loadingShow = show;
        this;
    }
    override fun activity(act:Context):DownloadFid{
        super.activity(act)
        return this;
    }
    /**
     * 下载成功后播放声音文件
     * @param loadIcon   显示下载按钮 再播放按钮的imageView
     * @param autoPlay;  // 是否立即播放  默认播放
     */
    fun downSound(loadIcon: ImageView?, autoPlay: Boolean = true) = run {
        // A cached file plays at once and makes no network request.
        if (FileMenu().exists()) {
            if (autoPlay) AudioUtil.getInstence().startPlaying(loadIcon, FileMenu().toString(), null)
        } else {
            // The original scale type and drawable are saved so that both success and failure can
            // restore them.
            val  scalet = loadIcon?.scaleType;
            val oldDraw = loadIcon?.run { drawable }
            if (loadIcon != null && loadingShow) {
                loadIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE;
                loadIcon.setImageResource(R.drawable.load_proc);

                // If load_proc is not an AnimationDrawable, the cast fails; the error is only
                // logged.
                try{
                    (loadIcon.drawable as AnimationDrawable).start()
                }catch (e:Throwable){
                    logException(e);
                };
            }

            start { ex ->
                if (ex != null) {
                    if (loadIcon != null) {
                        loadIcon.scaleType = scalet;
                        loadIcon.setImageDrawable(oldDraw);
                    }
                    if (showMsg) {
                        if (ex is MsgException) {
                            // Closed-activity and cancelled requests stay silent. Other
                            // MsgExceptions show their own message, and any other error shows a
                            // generic failure text.
                            if (ex.code != ExceptionCode.activityClosed && ex.code != ExceptionCode.cancelHttp) {
                                msg(ex.message);
                            }
                        } else {
                            msg("文件下载失败!")
                        }
                    }

                } else {
                    if (loadIcon != null) {
                        loadIcon.scaleType = scalet;
                        loadIcon.setImageDrawable(oldDraw);
                    }

                    if (autoPlay) AudioUtil.getInstence().startPlaying(loadIcon, FileMenu().toString(), null)
                }
            }
        }
        this;
    }

    fun downToImage(img: ImageView) = run {
        // Cache hit: the image is decoded through the shared bmpBuffer without downloading.
        if (FileMenu().exists()) {
            bmpBuffer.setImage(FileMenu(), img, hasMem)
        } else {
            val scalet = img.scaleType
            if (loadingShow) {
                img?.scaleType = ImageView.ScaleType.CENTER_INSIDE;
                img?.setImageResource(R.drawable.load_proc);
                try{

                    (img.drawable as AnimationDrawable).start()
                }catch (e:Throwable){
                    logException(e);
                };

            }


            // A random tag marks this request. If the view is reused for another download before
            // this one finishes, the tag no longer matches and the stale image is not set.
            val tag = java.util.UUID.randomUUID().toString();
            img.tag = tag;
            writeLog("download:"+url,TeaminHttp.getHttpLogFile())
            start { ex ->
                if (ex != null) {
                    if (showMsg) {
                        if (ex is MsgException) {
                            if (ex.code != ExceptionCode.activityClosed && ex.code != ExceptionCode.cancelHttp) {
                                msg(ex.message)
                            }
                        } else {
                            msg("文件下载失败!")
                        }
                    }
                } else {
                    if (tag == img.tag.toString()) {
                        textViewProg?.hide;

                        if (loadingShow) {
                            // The scale type is restored only where the spinner changed it.
                            img?.scaleType = scalet;
                        }

                        bmpBuffer.setImage(FileMenu(), img, hasMem)
                    }

                }
            }
        }
        this;

    }

    /**
     * Routes every FileMenu call to the fileMenu lambda, which callers may reassign.
     */
    override fun FileMenu(): File {
        return fileMenu();
    }

    companion object {
        fun fidMenu(fid: String) = run {
            cacheDir + "/file/" + fid;
        }

        /**
         * A single BmpBuffer is shared by all instances.
         */
        val bmpBuffer = BmpBuffer()
    }
}
