/*
 * Builds a toolbar view for an AppCompatActivity, either from a supplied view or the default
 * toolbar layout, installs it as the activity's support action bar with the given title, and makes
 * the navigation button finish the activity. The add icon and the right-hand text start hidden.
 * Setter methods show one of them and attach a click handler that runs a callback or drops a
 * PopListMenu below the app bar. Several setters return the same instance so calls can be chained.
 */
package com.belnetia.teamin.view

import android.app.Activity
import android.support.design.widget.AppBarLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pelsazo.zzb.R
import rxaa.df.ViewEx
import rxaa.df.gone
import rxaa.df.onClick
import rxaa.df.show

class View_toolbar(val activity: AppCompatActivity, view: View? = null, title: String?) : ViewEx(activity) {

    val appBarLayout: AppBarLayout by bind { find(R.id.appBarLayout) }

    val toolbar: Toolbar by bind { find(R.id.toolbar) }
    val toolbar_title: TextView by bind { find<TextView>(R.id.toolbar_title).render { gone } }

    val imageAdd: ImageView by bind { find(R.id.imageAdd) }

    val textViewRight: TextView by bind { find(R.id.textViewRight) }

    init {

        if (view != null) {
            setContentView(view)
        } else {
            setContentView(R.layout.view_toolbar)
        }


        with(activity) {
            // Installing the toolbar first lets the following setTitle apply to it; the safe call
            // skips the title when there is no action bar.
            setSupportActionBar(toolbar)
            supportActionBar?.setTitle(title)
            renderAll()

            // Both optional controls start hidden; setRightButton, setRightButtonMenu and setMenu
            // show them later.
            imageAdd.gone
            textViewRight.gone
        }
        toolbar.setNavigationOnClickListener {
            if (activity is Activity) activity.finish()
        }
    }

    fun imageAddClick() {

    }

    fun setRightButton(name: String, onClick: () -> Unit = {}): View_toolbar {
        textViewRight.text = name
        textViewRight.show
        textViewRight.onClick {
            onClick()
        }
        return this
    }

    /**
     * When menu is null, the text still appears, but tapping it does nothing.
     */
    fun setRightButtonMenu(name: String, menu: PopListMenu?): View_toolbar {
        textViewRight.text = name
        textViewRight.show
        textViewRight.onClick {
            menu?.showAsDropDown(appBarLayout)
        }
        return this
    }

    /**
     * Unlike setMenu, this does not show imageAdd, so the icon stays gone unless something else
     * shows it.
     */
    fun setClickMenu(menu: PopListMenu?) {
        imageAdd.onClick {
            menu?.showAsDropDown(appBarLayout)
        }
    }

    fun setMenu(menu: PopListMenu?, dotIcon: Boolean = false): View_toolbar {
        imageAdd.show
        imageAdd.onClick {
            menu?.showAsDropDown(appBarLayout)
        }
        if (dotIcon) {
            // When dotIcon is false, the layout's own image is kept.
            imageAdd.setImageResource(R.drawable.icon_listl)
        }
        return this
    }

    /**
     * Changes only the action bar title, not toolbar_title.
     */
    fun setTitle(tit: String) {
        activity.supportActionBar?.setTitle(tit)
    }

}
