/*
 * Feeds a fixed list of fragments to a ViewPager, one page per fragment in list order, with
 * optional page titles taken from a parallel string array.
 */
package Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class QuickFragmentPageAdapter <T extends Fragment> extends FragmentPagerAdapter {
    private List<T> mList;
    private String[] mStrings;
    public QuickFragmentPageAdapter(@NonNull FragmentManager fm,List<T> list,String[] strings) {
        super(fm);
        mList=list;
        mStrings=strings;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null array falls back to the default title; otherwise the array needs one entry per
        // page.
        return mStrings==null?super.getPageTitle(position):mStrings[position];
    }

}
