/*
 * Shows a folder's contents in a ListView, one row per entry with its name, size, a type icon and
 * a check box. toList orders an array of files, and toItem_fileList sets up a ListViewEx that
 * builds or reuses an Item_file for each row and sends clicks and long clicks to it. The same
 * selection map, keyed by absolute path, is read every time a row is shown.
 */
package com.belnetia.teamin.view

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import java.io.File
import java.util.HashMap
import java.util.UUID

import com.pelsazo.zzb.R

import rxaa.df.FileExt
import rxaa.df.ListViewEx
import rxaa.df.ViewEx
import rxaa.df.logException

/**
 * Directories come first, then regular files, each group keeping the array's order; entries that
 * are neither are dropped. Example: [a.txt, dir] gives [dir, a.txt].
 */
fun toList(fs: Array<File>): ArrayList<File> {
    val al = ArrayList<File>()
    for (f in fs) {
        if (f.isDirectory)
            al.add(f)
    }
    for (f in fs) {
        if (f.isFile)
            al.add(f)
    }
    return al
}

//显示文件列表
fun ListView.toItem_fileList(cont: Context, selectFile: HashMap<String, File>) =
    ListViewEx<File>(cont, this).apply {
        setShowItem { i, v ->
            val dat = get(i)
            var view = v
            // A new row is built only when there is no recycled view; otherwise its Item_file is
            // read back from the view's tag.
            if (view == null) {
                view = Item_file(cont).setViewToTag()
            }
            try {
                (view!!.tag as Item_file?)?.showItem(
                    dat,
                    i,
                    selectFile
                )
            } catch (e: Throwable) {
                // A failure while filling a row is logged and the row is still returned.
                e.logException()
            }
            view
        }
        setOnItemClick { i, v ->
            val m = (v.tag as Item_file?)
            val dat = get(i)
            if (m != null) {
                m.click(dat, i)
            }

        }
        setOnItemLongClick { i, v ->
            val m = (v.tag as Item_file?)
            val dat = get(i)
            // With no Item_file on the tag, the long click reports false.
            m?.longClick(dat, i) ?: false
        }
    }

class Item_file(context: Context, view: View? = null) : ViewEx(context) {
    val imageIcon by bind { find<ImageView>(R.id.imageIcon) }
    val textName by bind { find<TextView>(R.id.textName) }
    val textSize by bind { find<TextView>(R.id.textSize) }
    val checkBoxFile by bind { find<CheckBox>(R.id.checkBoxFile) }


    init {
        if (view != null)
            setContentView(view)
        else
            setContentView(R.layout.item_file)
        renderAll()
    }

    fun showItem(dat: File, index: Int, selectFile: HashMap<String, File>) {
        //显示文件名
        textName.text = dat.name

        val ts = FileExt.getFileSize(dat)
        // An empty size string hides the field. VISIBLE is set again in the other branch because a
        // recycled row may still be GONE from an earlier item.
        if (ts == "") {
            textSize.visibility = View.GONE
        } else {
            textSize.visibility = View.VISIBLE
            textSize.text = ts
        }

        val tag = UUID.randomUUID().toString()
        imageIcon.tag = tag
        if (dat.isDirectory) {
            imageIcon.setImageResource(R.drawable.file_folder)
            // Directories get no check box, so only files can show as selected.
            checkBoxFile.visibility = View.GONE
        } else {
            val name = dat.name
            val suff = FileExt.getSuffix(name)
            if (FileExt.suffixIsPic(suff)) {
                imageIcon.setImageResource(R.drawable.file_picture)
            } else if (FileExt.suffixIsSound(suff)) {
                imageIcon.setImageResource(R.drawable.file_sound)
            } else {
                imageIcon.setImageResource(R.drawable.file_text)
            }


            checkBoxFile.visibility = View.VISIBLE
        }

        // The check state is set in both cases so a recycled row never keeps the previous item's
        // mark.
        if (selectFile[dat.absolutePath] != null) {
            checkBoxFile.isChecked = true
        } else {
            checkBoxFile.isChecked = false
        }
    }


    fun click(dat: File, index: Int) {}

    fun longClick(dat: File, index: Int): Boolean {
        return false
    }


}
