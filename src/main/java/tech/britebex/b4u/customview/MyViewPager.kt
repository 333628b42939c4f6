/*
 * A ViewPager that adds nothing; its two-argument constructor suits inflation from XML layouts.
 */
package tech.britebex.b4u.customview

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class MyViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
