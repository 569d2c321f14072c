/*
 * The two callbacks let a listener treat a repeat tap differently from a switch to a new tab.
 */
package unnamed;

/**
 * Told by a tab layout when a tab is tapped: onTabSelect for a tab that was not current,
 * onTabReselect for the current one.
 */
public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
