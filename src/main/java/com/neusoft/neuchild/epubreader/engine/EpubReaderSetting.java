/*
 * Holds the reader's display preferences in one shared instance: font size, line-height style and
 * its derived value, background style, brightness choice and page paddings. The constructor builds
 * five fixed background styles, stored so that list position equals style id. It also picks larger
 * paddings and font size when Utils.getIsUse600dp() reports the wide layout. Setters store values
 * as given, except setLintHeightStyle, which also derives lintHeight.
 */
package com.neusoft.neuchild.epubreader.engine;

import android.graphics.Color;

import com.neusoft.neuchild.epubreader.util.ColorUtil;
import com.neusoft.neuchild.epubreader.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EpubReaderSetting {
    /**
     * Created when the class loads, so the constructor's layout check runs once for the life of
     * the process.
     */
    private static EpubReaderSetting instance = new EpubReaderSetting();
    //字体设置－－－
    // 字体大小
    public static final int MinFontSize = 18;
    public static final int MaxFontSize = 28;

    public static final int DefaultFontSize = 20;

    /**
     * The constructor replaces this initial value: 20 on the 600dp layout, 18 otherwise.
     */
    private int fontSize = DefaultFontSize;

    /**
     * Values for BackgroundStyle.type; each built-in style uses BACKGROUND_TYPE_COLOR and an empty
     * picture path.
     */
    public static final int BACKGROUND_TYPE_PIC = 1;
    public static final int BACKGROUND_TYPE_COLOR = 2;

    /**
     * Style 0 is the default; BackgroundStyle builds it through the default branch of its switch.
     */
    public static final int BACKGROUND_STYLE_ID_DEFAULT = 0;

    public static final int BACKGROUND_STYLE_ID_0 = 0;
    public static final int BACKGROUND_STYLE_ID_1 = 1;
    public static final int BACKGROUND_STYLE_ID_2 = 2;
    public static final int BACKGROUND_STYLE_ID_3 = 3;
    public static final int BACKGROUND_STYLE_ID_4 = 4;

    // 当前选择的背景样式
    private int backgroundStyle = BACKGROUND_STYLE_ID_DEFAULT;


    /**
     * Default style 1 maps to 150, matching DefaultLineHeight, so the initial style and lintHeight
     * agree.
     */
    public static final int LINEHEIGHT_STYLE_ID_DEFAULT = 1;

    public static final int LINEHEIGHT_STYLE_ID_0 = 0;
    public static final int LINEHEIGHT_STYLE_ID_1 = 1;
    public static final int LINEHEIGHT_STYLE_ID_2 = 2;

    public static final int DefaultLineHeight = 150;

    // 行距样式
    private int lintHeightStyle = LINEHEIGHT_STYLE_ID_DEFAULT;

    // 行距
    private int lintHeight = DefaultLineHeight;

    // 当前亮度
    private int brightness = 0;

    // 是否使用系统默认亮度
    private boolean isUseSystemBrightness = true;
    /**
     * Indexed by style id, because entries are added in id order 0 to 4.
     */
    private List<BackgroundStyle> bgStyleArr = new ArrayList<BackgroundStyle>();

    // header padding
    private float headerPading = 35.0f;

    // footer padding
    private float footerPading = 30.0f;

    // left padding
    private float leftPading = 20.0f;

    /**
     * Get the static instance of the class.
     */
    public static synchronized EpubReaderSetting getInstance() {
        return instance;
    }

    private EpubReaderSetting() {
        // The add order must match the ids, since getCurrentBackgroundStyle and
        // getBackgroundStyleById use the id directly as the list index.
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_0));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_1));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_2));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_3));
        bgStyleArr.add(new BackgroundStyle(BACKGROUND_STYLE_ID_4));

        // On the 600dp layout the paddings grow to 50, 45 and 40 and the font size to 20;
        // otherwise the field defaults of 35, 30 and 20 stay and the font size becomes 18.
        if (Utils.getIsUse600dp()) {
            headerPading = 50.0f;
            footerPading = 45.0f;
            leftPading = 40.0f;
            fontSize = 20;
        } else {
            fontSize = 18;
        }
    }

    public int getLintHeightStyle() {
        return lintHeightStyle;
    }

    /**
     * Maps style 0 to 100, 1 to 150 and 2 to 200. Any other id is still stored as the style, while
     * lintHeight keeps its previous value.
     */
    public void setLintHeightStyle(int lintHeightStyle) {
        this.lintHeightStyle = lintHeightStyle;
        switch (lintHeightStyle) {
            case LINEHEIGHT_STYLE_ID_0:
                lintHeight = 100;
                break;
            case LINEHEIGHT_STYLE_ID_1:
                lintHeight = 150;
                break;
            case LINEHEIGHT_STYLE_ID_2:
                lintHeight = 200;
                break;
        }
    }

    public int getLintHeight() {
        return lintHeight;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setBackgroundStyleId(int pBackgoundStyle) {
        backgroundStyle = pBackgoundStyle;
    }

    public int getBackgroundStyleId() {
        return backgroundStyle;
    }

    /**
     * Looks up by list position, which is valid for ids 0 to 4.
     */
    public BackgroundStyle getCurrentBackgroundStyle() {
        return bgStyleArr.get(backgroundStyle);
    }

    /**
     * 根据ID获得背景样式
     */
    public BackgroundStyle getBackgroundStyleById(int pId) {
        // An id outside 0 to 4 returns null instead of reaching the list index.
        if (pId < 0 || pId > 4) {
            return null;
        }
        return bgStyleArr.get(pId);
    }

    public List<BackgroundStyle> getBackgroundStyleArray() {
        return bgStyleArr;
    }

    public float getHeaderPading() {
        return headerPading;
    }

    public void setHeaderPading(float headerPading) {
        this.headerPading = headerPading;
    }

    public float getFooterPading() {
        return footerPading;
    }

    public void setFooterPading(float footerPading) {
        this.footerPading = footerPading;
    }

    public float getLeftPading() {
        return leftPading;
    }

    public void setLeftPading(float leftPading) {
        this.leftPading = leftPading;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public boolean isUseSystemBrightness() {
        return isUseSystemBrightness;
    }

    public void setUseSystemBrightness(boolean isUseSystemBrightness) {
        this.isUseSystemBrightness = isUseSystemBrightness;
    }

    public static class BackgroundStyle {
        public int type;
        public int backgroundColor;
        public String backgroundPic;
        public String fontColor;
        public int headerColor;

        /**
         * backgroundColor and headerColor are opaque packed colors from Color.rgb, while fontColor
         * is the string ColorUtil.DextoHex makes from an RGB triple. Style 0 and any unlisted id
         * take the default branch.
         */
        public BackgroundStyle(int pBGStyle) {
            switch (pBGStyle) {
                default:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(222, 210, 197);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(58, 53, 49);
                    headerColor = Color.rgb(133, 126, 118);
                    break;
                case BACKGROUND_STYLE_ID_1:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(255, 251, 247);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(66, 61, 58);
                    headerColor = Color.rgb(153, 151, 148);
                    break;
                case BACKGROUND_STYLE_ID_2:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(243, 236, 220);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(42, 20, 0);
                    headerColor = Color.rgb(142, 136, 122);
                    break;
                case BACKGROUND_STYLE_ID_3:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(205, 182, 141);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(74, 53, 25);
                    headerColor = Color.rgb(148, 117, 74);
                    break;
                // Styles 3 and 4 share font and header colors and differ only in background color.
                case BACKGROUND_STYLE_ID_4:
                    type = BACKGROUND_TYPE_COLOR;
                    backgroundColor = Color.rgb(238, 229, 200);
                    backgroundPic = "";
                    fontColor = ColorUtil.DextoHex(74, 53, 25);
                    headerColor = Color.rgb(148, 117, 74);
                    break;
            }
        }
    }
}
