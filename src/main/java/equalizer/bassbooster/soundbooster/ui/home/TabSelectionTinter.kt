/*
 * Recolours tab icons as the selection moves: the newly selected tab's icon gets the selected
 * colour and the tab just left gets the unselected colour, both using SRC_IN.
 */
package equalizer.bassbooster.soundbooster.ui.home

import android.graphics.PorterDuff
import com.google.android.material.tabs.TabLayout

class TabSelectionTinter(
    private val selectedColor: Int,
    private val unselectedColor: Int
) : TabLayout.OnTabSelectedListener {

    /**
     * Reselecting a tab keeps its current tint.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.icon?.setColorFilter(
            unselectedColor,
            PorterDuff.Mode.SRC_IN
        )
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.icon?.setColorFilter(
            selectedColor,
            PorterDuff.Mode.SRC_IN
        )
    }
}
