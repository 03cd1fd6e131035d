package dot.uet.edu.dotcontrol.custom.viewpaper;

import android.support.v4.view.ViewPager;
import android.view.View;

import dot.uet.edu.dotcontrol.R;

/** Fills the dot of the page the menu's pager has moved to. */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final ViewPager viewPager;

    public PageChangeListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onPageSelected(int position) {
        CircleIndicator indicator = (CircleIndicator) ((View) viewPager.getParent()).findViewById(R.id.indicator);
        indicator.select(position);
    }
}
