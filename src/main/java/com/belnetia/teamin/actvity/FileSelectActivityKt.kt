/*
 * Builds the Intent that opens FileSelectActivity, with a lambda that gets the activity instance
 * and sets its select mode and result callback.
 */
package com.belnetia.teamin.actvity

import android.content.Context
import android.content.Intent
import java.io.File
import rxaa.df.ActivityEx
import rxaa.df.Func1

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
