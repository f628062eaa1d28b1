package cn.midedor.houseagent1

import android.widget.AbsSpinner
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAbsSpinner
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

/**
 * Robolectric's spinner calls onItemSelected at once with no selected view, which the app's
 * listeners do not take (their `view: View` is not null): here, as on a device, the selection
 * reaches the listener after the next layout, with the row's view.
 */
@Implements(AbsSpinner::class)
class RealSpinnerSelection : ShadowAbsSpinner() {
    @org.robolectric.annotation.RealObject
    lateinit var spinner: AbsSpinner

    @Implementation
    override fun setSelection(position: Int) = reflector(Real::class.java, spinner).setSelection(position)

    @ForType(AbsSpinner::class)
    interface Real {
        @Direct
        fun setSelection(position: Int)
    }
}
