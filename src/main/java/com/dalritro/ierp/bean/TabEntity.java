/*
 * A tab entry whose values are fixed at construction: the constructor sets the title and both
 * icons once, there are no setters, and the TabItem getters return them unchanged.
 */
package com.dalritro.ierp.bean;

import unnamed.TabItem;

/**
 * A plain tab: a title with its selected and unselected icons (0 = text only).
 */
public class TabEntity implements TabItem {

    private String title;
    private int selectedIcon;
    private int unSelectedIcon;

    /**
     * Works like MenuTabEntity but without a class name; no argument is checked, so a null title
     * passes straight through.
     */
    public TabEntity(String title, int selectedIcon, int unSelectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unSelectedIcon;
    }
}
