/*
 * Feeds a fragment pager from two parallel lists that addFragment appends to together, so position
 * i always pairs the i-th fragment with the i-th tab title.
 */
package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
 
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) { return titles.get(position);}
 
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Add every tab before the pager uses the adapter, since getCount is read straight from the
     * list size.
     */
    public void addFragment (Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }
}
