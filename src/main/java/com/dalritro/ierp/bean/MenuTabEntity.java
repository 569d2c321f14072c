/*
 * A tab entry whose four values are set once by the constructor and never changed, since there are
 * no setters; the TabItem getters return them as stored.
 */
package com.dalritro.ierp.bean;

import unnamed.TabItem;

/**
 * 主界面底部菜单项：标题、选中与未选中图标，以及要显示的Fragment类名。
 */
public class MenuTabEntity implements TabItem {

    private String title;
    private int selectedIcon;
    private int unSelectedIcon;
    /**
     * Kept as text; nothing here checks that className names an existing class.
     */
    private String className;

    public MenuTabEntity(String title, int selectedIcon, int unSelectedIcon, String className) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unSelectedIcon = unSelectedIcon;
        this.className = className;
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

    public String getClassName() {
        return className;
    }
}
