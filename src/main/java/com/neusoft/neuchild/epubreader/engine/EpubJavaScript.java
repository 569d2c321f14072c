/*
 * Builds the CSS string that lays out a book page in an Android web view: the html element is
 * sized to the page, and the body uses WebKit columns as wide as the page so content flows into
 * page-wide columns. Five classes, .font0 to .font4, one per entry of the reader setting's
 * background style array, are built on the first call and cached in static fields for all later
 * calls. A fixed highlight rule is appended at the end.
 */
package com.neusoft.neuchild.epubreader.engine;

import com.neusoft.neuchild.epubreader.util.Utils;

public class EpubJavaScript {
	public static String HIGHLIGHT_CLASS = "NeuEpubHighLight";
	public static String HIGHLIGHT_NODE = "highlight";
	
	private static String css_highlight = HIGHLIGHT_NODE + "." + HIGHLIGHT_CLASS + "{ background-color:#c90000; }";

	private static String[] fontsJsArr ;
	private static StringBuffer fontsJsString;


	public static String getWebCss(int pageWidth, int pageHeight, int fontSize, String fontColor, String bgPic) {

		
		// Built once, so later changes to the background styles are not picked up, and the style
		// array must hold at least five entries or get(i) throws.
		if (fontsJsArr == null) {
			fontsJsArr = new String[5];
			fontsJsString = new StringBuffer("");
			for (int i = 0; i < fontsJsArr.length; i++) {
				EpubReaderSetting.BackgroundStyle bgStyle = EpubReaderSetting
						.getInstance().getBackgroundStyleArray().get(i);
				fontsJsArr[i] = " .font" + i + "{ color: "
						+ bgStyle.fontColor + "; ";

				// type 1: textured background picture
				if (bgStyle.type == EpubReaderSetting.BACKGROUND_TYPE_PIC) {
					fontsJsArr[i] += "background-image:url('file:///android_asset/"
							+ bgStyle.backgroundPic + "');  background-size: 100% 100%; ";
				} else {
					fontsJsArr[i] += "background-image:none; ";
				}
				fontsJsArr[i] += " }";

				fontsJsString.append(fontsJsArr[i]);
			}
		}
		
		float headerPading = EpubReaderSetting.getInstance().getHeaderPading();
		float footerPading = EpubReaderSetting.getInstance().getFooterPading();
		float LeftPading = EpubReaderSetting.getInstance().getLeftPading();
		int lineHeight = EpubReaderSetting.getInstance().getLintHeight();
		// 如果是平板则行高放大50%
		lineHeight = (Utils.getIsUse600dp()) ? lineHeight + 50 : lineHeight;

		// The paddings are floats, so an 800px page with 40px header and footer padding gives
		// height: 720.0px.
		String css = " html {  width : " + pageWidth + "px; height: "
				+ (pageHeight - headerPading - footerPading) + "px;}";

		css += " body {  margin: 0px; padding: " + headerPading + "px 0px " + footerPading + "px 0px;"
				+ " width : 100%;" + " height: 100%; "
				+ " -webkit-column-gap: 0px; " + " -webkit-column-width: " + pageWidth + "px;"
				+ " font-size: " + fontSize + "px;" + " line-height: " + lineHeight + "%;";

		if (bgPic != null) {
			css += "background-image:url('file:///android_asset/" + bgPic
					+ "');  background-size: 100% 100%; ";
		}

		css += " color: " + fontColor + "; " + "}";

		css += " h1, h2, h3, h4, h5, h6, p { margin: 1em " + LeftPading + "px 1em " + LeftPading + "px;"
		+ "}";

		css += " p { text-indent: 2em;}";

		css += " img { display: block; margin-left: auto; margin-right: auto; height : auto !important; max-height: 80% !important; max-width: 80% !important;}";

		css += fontsJsString;
		css += " " + css_highlight;

		return css;
	}

}
