/*
 * Builds the left menu entries from two parallel string array resources and keeps the last list
 * built in one shared instance.
 */
package unnamed;

import android.content.Context;

import com.dalritro.ierp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单数据管理器：从资源读取左侧菜单的标题与fragment类名。
 */
public class MenuManager {
	private static MenuManager instance;

	private List<MenuEntry> menuItems;

	public static synchronized MenuManager getInstance() {
		if (instance == null) {
			instance = new MenuManager();
		}
		return instance;
	}

	public List<MenuEntry> loadMenuItems(Context context) {
		String[] titles = context.getResources().getStringArray(R.array.left_menu_titles);
		String[] classNames = context.getResources().getStringArray(R.array.left_menu_classes);
		List<MenuEntry> items = new ArrayList<MenuEntry>();
		// Entries are paired by index and stop at the shorter array; for example, 5 titles and 4
		// class names give 4 entries.
		for (int i = 0; i < titles.length && i < classNames.length; i++) {
			items.add(new MenuEntry(titles[i], classNames[i]));
		}
		// Each call replaces the cached list with a new one.
		menuItems = items;
		return items;
	}

	/**
	 * Returns null until loadMenuItems has run.
	 */
	public List<MenuEntry> getMenuItems() {
		return menuItems;
	}
}
