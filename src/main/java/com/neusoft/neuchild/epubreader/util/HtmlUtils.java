/*
 * Builds display HTML for a chapter by inserting a fixed viewport meta tag and a style block into
 * its head. The style is built from the current reader settings: font size, font colour and any
 * background picture.
 */
package com.neusoft.neuchild.epubreader.util;

import com.neusoft.neuchild.epubreader.engine.EpubJavaScript;
import com.neusoft.neuchild.epubreader.engine.EpubKernel;
import com.neusoft.neuchild.epubreader.engine.EpubReaderSetting;

public class HtmlUtils {
	private static String meta = "\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0\"/>";
	/**
	 * Returns null when the kernel cannot open the page file, and FindHelper then skips that
	 * chapter.
	 */
	public static String decorHtmlInPath(String path, int width, int height) {
		String html = EpubKernel.getInstance().openPageFile(path);
		if (html == null) {
			NeuLog.d("EpubWebView", "html is null");
			return null;
		}

		return decorHtml(html, width, height);
	}

	public static String decorHtml(String html, int width, int height) {
		EpubReaderSetting.BackgroundStyle style = EpubReaderSetting.getInstance().getCurrentBackgroundStyle();
		String fontColor = style.fontColor;
		// type 1 is a picture background
		String imageUrl = 1 == style.type ? style.backgroundPic : null;

		String css = "\n<style type='text/css'> \n<!--\n"
				+ EpubJavaScript.getWebCss(width, height, EpubReaderSetting.getInstance().getFontSize(), fontColor, imageUrl)
				+ "\n-->\n </style>\n";

		// Inserts before </head>. Without one, everything before <body is wrapped in a new head,
		// and with neither the HTML is returned unchanged.
		int index = html.indexOf("</head>");
		if (index != -1) {
			html = html.substring(0, index) + meta + css + html.substring(index, html.length());
		} else {
			index = html.indexOf("<body");
			if (index != -1) {
				html = "<head>" + html.substring(0, index) + meta + css + "</head>\n" + html.substring(index, html.length());
			}
		}
		return html;
	}
}
