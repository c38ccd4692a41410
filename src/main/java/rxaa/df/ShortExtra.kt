/*
 * Property delegate that keeps a Short in the host Activity's intent extras, keyed by "_Extra_"
 * plus the property name; a missing extra reads as 0.
 */
package rxaa.df

import android.app.Activity
import kotlin.reflect.KProperty

class ShortExtra(val act: Activity) {

    operator fun getValue(thisRef: Activity?, property: KProperty<*>): Short {


        return act.intent.getShortExtra("_Extra_" + property.name, 0)
    }

    operator fun setValue(thisRef: Activity?, property: KProperty<*>, value: Short) {

        act.intent.putExtra("_Extra_" + property.name, value)
    }

}
