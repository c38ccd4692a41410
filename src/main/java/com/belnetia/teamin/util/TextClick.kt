/*
 * Makes links and phone numbers in a TextView tappable. setTextSpan runs checkPhoneText to put a
 * ClickableSpan on every PHONE_NUMBER match, then sets the text and a touch listener that calls
 * getAutoLineTouch. That method turns the touch point into a character offset and fires the span
 * under it. clickSpan then opens web matches with ACTION_VIEW, or shows a call-or-message dialog
 * for number matches.
 */
package com.belnetia.teamin.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.belnetia.teamin.view.DialogList

import java.util.regex.Pattern

import rxaa.df.Func1
import rxaa.df.df

object TextClick {
    // Matches web links or phone numbers
    val PHONE_NUMBER = Pattern.compile("((http:\\/\\/|ftp:\\/\\/|https:\\/\\/|www.)[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?)|(\\d{3}-\\d{8}|\\d{4}-\\d{7}|\\d{11})", Pattern.CASE_INSENSITIVE)

    val PHONE = Pattern.compile("[^0][0-9]{10}")

    /**
     * Returns true on both DOWN and UP over a span, so the view keeps the gesture, but onClick
     * runs only on UP, giving one click per tap; other actions return false.
     */
    fun getAutoLineTouch(v: View, event: MotionEvent): Boolean {
        var ret = false
        var stext: Spannable? = null
        val text = (v as TextView).text
        // The spans set by checkPhoneText come along with the text, so getSpans below can find
        // them.
        stext = Spannable.Factory.getInstance().newSpannable(text)
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()
            // Removing padding and adding scroll turns view coordinates into layout coordinates,
            // e.g. a tap at x=50 with 10 left padding and scrollX 0 becomes 40.
            x -= v.getTotalPaddingLeft()
            y -= v.getTotalPaddingTop()

            x += v.scrollX
            y += v.scrollY

            val layout = v.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // A zero-width query returns the spans covering off; if several overlap, only the
            // first is clicked.
            val link = stext!!.getSpans(off, off, ClickableSpan::class.java)
            if (link.size != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(v)
                }
                ret = true
            }
        }
        return ret
    }

    fun setTextSpan(cont: Context, vi: TextView, txt: String) {
        val sp = SpannableString(txt)
        checkPhoneText(cont, sp, txt)
        vi.text = sp
        // Replaces any touch listener vi already had.
        vi.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean = TextClick.getAutoLineTouch(v, event)
        })
    }


    internal fun checkPhoneText(cont: Context, sp: SpannableString, text: String) {

        // Empty text leaves sp without spans.
        if (text.length == 0) return

        val pattern = PHONE_NUMBER
        val matcher = pattern.matcher(text)

        var start = 0
        // Each search starts at the previous match end, so matches never overlap.
        while (matcher.find(start)) {
            start = matcher.end()
            val matchRes = matcher.group()

            // matchRes is captured per match, so each span acts on its own text.
            sp.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    clickSpan(matchRes, cont)
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

            if (start >= text.length) {
                break
            }
        }
    }


    internal fun clickSpan(mUrl: String, cont: Context) {
        if (mUrl.contains("http://", true) || mUrl.contains("https://", true) || mUrl.contains("ftp://", true) || mUrl.contains("www.", true)) {
            try {
                var uri: Uri
                if (mUrl.indexOf("www.", 0, true) == 0) {
                    uri = Uri.parse("http://" + mUrl)
                } else {
                    uri = Uri.parse(mUrl).normalizeScheme()
                }
                val it = Intent(Intent.ACTION_VIEW, uri)
                cont.startActivity(it)
            } catch (e: Throwable){
                df.logException(e)
            }

        } else {

            // Any match without a link marker is treated as a number: one item dials it with tel:,
            // the other opens messaging with smsto:.
            DialogList(cont)
                    .addItem("打电话", object : Func1<Int> {
                        override fun run(it: Int) {
                            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mUrl))
                            cont.startActivity(intent)
                        }
                    })
                    .addItem("发短信", object : Func1<Int> {
                        override fun run(it: Int) {
                            val intent = Intent()
                            intent.action = Intent.ACTION_SENDTO
                            intent.data = Uri.parse("smsto:" + mUrl)
                            cont.startActivity(intent)
                        }
                    }).show()
        }

    }
}
