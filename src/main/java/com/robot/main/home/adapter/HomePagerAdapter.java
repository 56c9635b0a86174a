/*
 * Backs a pager with one page titled Normal Space. The page count follows the titles list, and
 * getItem builds a new HomeInLandFragment for any position; FragmentPagerAdapter calls getItem
 * only when it holds no fragment for that page yet.
 */
package com.robot.main.home.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.robot.main.home.HomeInLandFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<String> titles = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);

        titles.add("Normal Space");
    }

    @Override
    public Fragment getItem(int i) {
        return HomeInLandFragment.newInstance();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


}
