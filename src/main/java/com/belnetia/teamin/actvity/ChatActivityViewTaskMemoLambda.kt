/*
 * Applies the rxaa gone extension to the first view it is given.
 */
package com.belnetia.teamin.actvity

import android.view.View
import rxaa.df.gone

internal object ChatActivityViewTaskMemoLambda : Function2<View, View, Unit> {
    override fun invoke(v: View, it: View) {
        v.gone
    }
}
