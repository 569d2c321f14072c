/*
 * Pairs an action string with its label; both are plain strings that stay null until set, and
 * their values are never checked.
 */
package com.dalritro.ierp.bean;

/**
 * An entry of the comment row menu.
 */
public class ReplyMenu {
    private String menuAction;
    private String menuName;

    public String getMenuAction() {
        return menuAction;
    }

    public void setMenuAction(String menuAction) {
        this.menuAction = menuAction;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
