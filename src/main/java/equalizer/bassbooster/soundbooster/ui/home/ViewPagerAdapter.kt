/*
 * Serves fragments from a list in insertion order, with page count and positions taken directly
 * from that list; addFragment does not notify the pager, so pages are added before the adapter is
 * set.
 */
package equalizer.bassbooster.soundbooster.ui.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class ViewPagerAdapter(fm: FragmentManager) :
    FragmentStatePagerAdapter(fm) {

    private val fragmentList: ArrayList<Fragment> = ArrayList()

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    fun addFragment(fragment: Fragment) {
        fragmentList.add(fragment)
    }

    /**
     * Every title is empty, so tabs linked to the pager show only their icons.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return ""
    }
}
