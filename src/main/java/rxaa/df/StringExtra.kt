/*
 * Property delegate for a nullable String kept in the host Activity's intent under "_Extra_" plus
 * the property name; it reads null when the extra is absent.
 */
package rxaa.df

import android.app.Activity
import kotlin.reflect.KProperty

class StringExtra(val act: Activity) {


    operator fun getValue(thisRef: Activity?, property: KProperty<*>): String? {
        return act.intent.getStringExtra("_Extra_" + property.name)
    }

    operator fun setValue(thisRef: Activity?, property: KProperty<*>, value: String?) {
        act.intent.putExtra("_Extra_" + property.name, value)
    }

}
