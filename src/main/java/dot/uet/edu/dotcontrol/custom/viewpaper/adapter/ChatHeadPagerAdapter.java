/*
 * Builds the menu's pages as 3-column grids of up to nine buttons each, taken in order from
 * ACTIONS with the label at the same index of menu_labels. The pager asks for pages by position.
 * Each page is created on demand, added to the container, and removed again when the pager lets it
 * go.
 */
package dot.uet.edu.dotcontrol.custom.viewpaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;

import dot.uet.edu.dotcontrol.R;
import dot.uet.edu.dotcontrol.service.ChatHeadService;

/**
 * The menu's pages: a labelled button for each action of ChatHeadService.performAction but the
 * menu itself (9), in id order. A tap closes the menu and runs the action.
 */
public class ChatHeadPagerAdapter extends PagerAdapter {

    /**
     * Action ids by slot. Slot i takes labels[i], so menu_labels must follow this order and have
     * at least as many entries.
     */
    private static final int[] ACTIONS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 13, 14, 15, 16, 17, 18};
    private static final int COLUMNS = 3;
    private static final int PER_PAGE = COLUMNS * COLUMNS;

    private final Context context;
    private final ChatHeadService service;
    private final String[] labels;

    public ChatHeadPagerAdapter(Context context, ChatHeadService service) {
        this.context = context;
        this.service = service;
        this.labels = context.getResources().getStringArray(R.array.menu_labels);
    }

    @Override
    public int getCount() {
        // Ceiling division: 17 actions at 9 per page gives (17 + 8) / 9 = 2 pages.
        return (ACTIONS.length + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridLayout page = new GridLayout(context);
        page.setColumnCount(COLUMNS);
        // Page 1 covers slots 9 to 16, and the min stops the last page at the end of ACTIONS.
        for (int i = position * PER_PAGE; i < Math.min(ACTIONS.length, (position + 1) * PER_PAGE); i++) {
            final int id = ACTIONS[i];
            Button button = new Button(context);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the action runs, so the action starts with the menu already
                    // gone.
                    service.getMenuDialog().dismiss();
                    service.performAction(id);
                }
            });
            // Weight 1 on both row and column spreads the buttons evenly over the grid.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            page.addView(button, params);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
