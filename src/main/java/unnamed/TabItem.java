/*
 * Describes one tab's title and its two icons for the tab layouts that take lists of these.
 */
package unnamed;

/**
 * One tab of a tab bar: its title and the icons shown when it is selected or not (0 = no icon).
 * The tab layouts in com.flyco.tablayout take lists of these.
 */
public interface TabItem {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
