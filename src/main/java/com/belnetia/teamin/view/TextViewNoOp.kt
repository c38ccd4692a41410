package com.belnetia.teamin.view

import android.widget.TextView

// Leaves the TextView unchanged
object TextViewNoOp : (TextView) -> Unit {
    /**
     * Does nothing, for callers that require a TextView action but want none.
     */
    override fun invoke(textView: TextView) {
    }
}
