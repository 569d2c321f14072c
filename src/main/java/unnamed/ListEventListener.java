/*
 * One callback covers every pick, so a listener shared by several menus tells them apart by
 * column.
 */
package unnamed;

import android.view.View;

/**
 * Called by DropDownMenu when an entry of one of its menus is picked: itemIndex within the menu,
 * column the menu's position in the title bar.
 */
public interface ListEventListener {
    void onMenuItemSelected(View parent, int itemIndex, int column);
}
