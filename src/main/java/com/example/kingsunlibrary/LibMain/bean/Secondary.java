/*
 * A second-level catalogue entry that carries only a selection flag, which starts false.
 */
package com.example.kingsunlibrary.LibMain.bean;

/**
 * 二级图书目录
 */
public class Secondary {

    private boolean selected = false;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
