package eu.talnetia.racesresults

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Toggles the button's visibility only while MainActivity.sScreenHasFab is set; otherwise clicks do
 * nothing.
 */
class FabToggleClickListener(private val button: FloatingActionButton): View.OnClickListener {
    override fun onClick(view: View) {
        if (button.isShown && MainActivity.sScreenHasFab) {
            button.hide()
        } else if (!button.isShown && MainActivity.sScreenHasFab) {
            button.show()
        }
    }
}
