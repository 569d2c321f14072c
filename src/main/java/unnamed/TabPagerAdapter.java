/*
 * Supplies pager pages from a caller-given list of fragments, looked up by position.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments;
	
	public TabPagerAdapter(FragmentManager manager,List<Fragment> fragments) {
		super(manager);
		this.fragments = fragments;
	}
	
	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

	@Override
	public int getCount() {

		// Always reports two pages, so the list needs at least two fragments, and any later
		// entries are never shown.
		return 2;
	}

}
