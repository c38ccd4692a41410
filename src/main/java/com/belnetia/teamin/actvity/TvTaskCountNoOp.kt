/*
 * Takes two TextViews and returns at once without touching either.
 */
package com.belnetia.teamin.actvity

import android.widget.TextView

object TvTaskCountNoOp : (TextView, TextView) -> Unit {
    override fun invoke(textView: TextView, it: TextView) {
        return
    }
}
