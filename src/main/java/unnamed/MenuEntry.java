/*
 * Pairs a menu title with a fragment class name; MenuManager builds these from two parallel string
 * arrays.
 */
package unnamed;

/**
 * 左侧菜单的一项：标题和点击后显示的fragment类名。
 */
public class MenuEntry {
	private String title;
	private String className;

	public MenuEntry(String title, String className) {
		this.title = title;
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public String getClassName() {
		return className;
	}
}
