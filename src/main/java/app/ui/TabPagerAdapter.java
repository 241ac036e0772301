package app.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j_2;

import java.util.ArrayList;
import java.util.List;

/**
 * fragments and titles are parallel lists. addFragment keeps them the same length, so one position
 * indexes both.
 */
public class TabPagerAdapter extends j_2 {
 
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(g_2 fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public int e() {
        // Returns the number of added fragments.
        return fragments.size();
    }

    @Override
    public CharSequence g(int position) { return titles.get(position);}
 
    @Override
    public Fragment u(int position) {
        return fragments.get(position);
    }

    public void addFragment (Fragment fragment, String title){
        fragments.add(fragment);
        titles.add(title);
    }
}
