/*
 * Draws one dot per page of a ViewPager's adapter in a centred row and marks one page's dot as
 * selected. setViewPager builds the row, and select moves the mark when PageChangeListener reports
 * a page change.
 */
package dot.uet.edu.dotcontrol.custom.viewpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import dot.uet.edu.dotcontrol.R;

/** One dot per page of the menu's pager; the current page's dot is filled. */
public class CircleIndicator extends LinearLayout {

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // Clears the dots of an earlier call, so the row holds one dot per page rather than
        // growing.
        removeAllViews();
        // 8 dp in pixels. At density 2 this is 16 px, so each dot is 16 px square with 8 px on
        // each side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.indicator_dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
    }

    void select(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            // A page outside the row leaves every dot unselected.
            getChildAt(i).setSelected(i == page);
        }
    }
}
