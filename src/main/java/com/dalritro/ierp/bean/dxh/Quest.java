/*
 * Carries one found question's image address and three text parts. The class has no setters, so
 * these values are never set through its own methods.
 */
package com.dalritro.ierp.bean.dxh;

/**
 * 拍照搜到的一道题：题目图片地址，提示、答案与思路（HTML）。
 */
public class Quest {
    private String questImg;
    private String hintHtml;
    private String answer;
    private String think;

    public String getQuestImg() {
        return questImg;
    }

    public String getHintHtml() {
        return hintHtml;
    }

    public String getAnswer() {
        return answer;
    }

    public String getThink() {
        return think;
    }
}
