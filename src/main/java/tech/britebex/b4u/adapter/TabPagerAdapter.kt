/*
 * Gives a ViewPager its fragments and tab titles from two lists that are filled in the same order.
 * Position i therefore maps to the i-th fragment and the i-th title.
 */
package tech.britebex.b4u.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import java.util.ArrayList

/**
 * Adapter for view pager
 */
class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Appending to both lists together keeps their indices aligned, and notifyDataSetChanged tells
     * the pager that the page count has grown.
     */
    fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
        notifyDataSetChanged()
    }

    /**
     * Clears every page and title, so getCount becomes 0.
     */
    fun removeFragment() {
        mFragmentList.clear()
        mFragmentTitleList.clear()
        notifyDataSetChanged()
    }

    /**
     * The same index works here and in getItem only because addFragment always appends to both
     * lists.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitleList[position]
    }
}
