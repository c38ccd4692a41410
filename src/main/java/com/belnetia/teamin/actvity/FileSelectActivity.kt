/*
 * A file picker screen that starts on the disk list; tapping a directory lists its children and
 * appends its name to the path in textViewMenu, while tapping a file toggles it in selectFile.
 * Back trims the last path segment and reloads that directory, or leaves the screen at "/". OK
 * finishes the activity and hands selectFile to mSelectRes, and cancel empties the selection.
 * mMultSelect and mSelectRes are internal so the launching code can set them on the instance.
 */

package com.belnetia.teamin.actvity

import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belnetia.teamin.customView.ActCompat
import com.belnetia.teamin.view.View_toolbar
import com.belnetia.teamin.view.toItem_fileList
import com.belnetia.teamin.view.toList
import com.pelsazo.zzb.R
import java.io.File
import rxaa.df.FileExt
import rxaa.df.Func1
import rxaa.df.ListViewEx
import rxaa.df.df
import rxaa.df.getHide
import rxaa.df.onClick
import android.content.Context
import android.content.Intent
import rxaa.df.ActivityEx

class FileSelectActivity : ActCompat() {

    val viewToolbar by bind {
        View_toolbar(context as AppCompatActivity, find<View>(R.id.viewToolbar), "文件选择")
                .setRightButton("取消") {
                    onCancelSelect()
                }
    }


    val textViewMenu by bind {
        render(find<TextView>(R.id.textViewMenu)) {

        }
    }

    /**
     * The adapter receives this same selectFile instance, so selectFile must be cleared in place,
     * never reassigned, or later update() calls would read a stale map.
     */
    val lvListViewFile: ListViewEx<File> by bind {
        find<ListView>(R.id.listViewFile).toItem_fileList(context, selectFile)
    }

    internal var mSelectRes: Func1<HashMap<String, File>>? = null
    /**
     * Keyed by absolute path, so tapping the same file twice removes it again.
     */
    internal var selectFile = HashMap<String, File>()


    val listViewFile by bind { find<ListView>(R.id.listViewFile) }


    internal var mMultSelect = true

    val textViewOK: TextView by bind {
        render(find<TextView>(R.id.textViewOK)) {

        }.onClick {
            onOK()
        }

    }

    internal fun initTitle() {
        viewToolbar.setTitle("文件选择")
        viewToolbar.textViewRight.visibility = View.INVISIBLE
    }

    private fun onBack() {
        finish()
    }

    private fun onOK() {

        if (selectFile.size < 1) {
            df.msg("请选择文件")
            return
        }


        // The activity finishes before the callback runs, and any exception the callback throws is
        // logged rather than propagated.
        finish()

        if (mSelectRes != null)
            try {
                mSelectRes!!.run(selectFile)
            } catch (e: Exception) {
                df.logException(e)
            }


    }

    /**
     * The right-hand toolbar button triggers this, and it is only visible while at least one file
     * is selected.
     */
    private fun onCancelSelect() {
        initTitle()
        selectFile.clear()
        lvListViewFile.update()
    }

    var prevMenu: File? = null

    override fun onBackPressed() {
        val txt = textViewMenu.text.toString()
        if (txt == "/")
            super.onBackPressed()
        else {
            try {
                // Searching from length - 2 skips the trailing slash; for "/sdcard/DCIM/", ind is
                // 7 and to becomes "/sdcard/".
                val ind = txt.lastIndexOf("/", txt.length - 2)
                var to = txt.substring(0, ind + 1)

                textViewMenu.text = to
                if (to == "/") {
                    lvListViewFile.clear()
                    lvListViewFile.add(FileExt.getDiskList())
                } else {

                    // The shown path has no mount prefix, so /mnt/ is tried first, then /storage/.
                    var fi = File("/mnt/" + to)
                    if (!fi.exists())
                        fi = File("/storage/" + to)

                    lvListViewFile.clear()
                    lvListViewFile.add(fi.listFiles().toList())
                }
            } catch (e: Exception) {
                df.logException(e)
            }
        }
    }

    override fun onPreDraw() {

    }

    override fun onCreateEx() {
        setContentView(R.layout.activity_file_select)

        renderAll()
        viewToolbar.textViewRight.getHide()

        lvListViewFile.setOnItemClick { ind, vi ->

            val dat = lvListViewFile.get(ind)

            if (dat.isDirectory) {
                textViewMenu.append(dat.name + "/")
                lvListViewFile.clear()
                lvListViewFile.add(dat.listFiles().toList())
                prevMenu = dat

            } else {

                // In single-select mode, tapping the already selected file clears it and then adds
                // it back, so it stays selected.
                if (!mMultSelect)
                    selectFile.clear()

                if (selectFile[dat.absolutePath] == null) {
                    selectFile[dat.absolutePath] = dat

                } else {
                    selectFile.remove(dat.absolutePath)
                }

                if (selectFile.size > 0) {
                    viewToolbar.setTitle("已选中 ${selectFile.size} 个文件")
                    viewToolbar.textViewRight.visibility = View.VISIBLE
                } else
                    initTitle()

                lvListViewFile.update()
            }
        }


        // Initial root listing, matching the "/" case handled in onBackPressed.
        lvListViewFile.add(FileExt.getDiskList())

    }

    override fun onResumeEx() {

    }

    override fun onPauseEx() {

    }

    override fun onDestoryEx() {

    }
}


/*
 * Builds the Intent that opens FileSelectActivity, with a lambda that gets the activity instance
 * and sets its select mode and result callback.
 */
fun Context?._FileSelectActivity(multSelect: Boolean, selectRes: Func1<HashMap<String, File>>): Intent {
    val inte = Intent(this, FileSelectActivity::class.java)
    ActivityEx.addIntentPara(inte) { act ->
        (act as FileSelectActivity).run {
            mMultSelect = multSelect
            mSelectRes = selectRes
        }
    }
    return inte
}
