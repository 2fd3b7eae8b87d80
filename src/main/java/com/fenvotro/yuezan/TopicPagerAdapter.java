/*
 * Supplies a view pager with fragments from a list set through setFragments. The first page is
 * titled 妹子秀 and every other page 附近的人, and selectPage tells each fragment whether it is the
 * selected one.
 */
package com.fenvotro.yuezan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TopicPagerAdapter extends FragmentPagerAdapter
{
    /**
     * Null until setFragments is called, and getItem returns null while it is.
     */
    private ArrayList<RefreshablePageFragment> fragments = null;
    public TopicPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        if (fragments != null)
        {
            fragment = fragments.get(i);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void setFragments(ArrayList<RefreshablePageFragment> fragments)
    {
        this.fragments = fragments;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return (position == 0)?"妹子秀":"附近的人";
    }

    /**
     * When position is in range, exactly one fragment is set active. A position outside the list
     * leaves every fragment inactive.
     */
    public void selectPage(int position)
    {
       if (fragments != null)
       {
           for (int i =0;i<fragments.size();i++)
           {
              RefreshablePageFragment fragment = fragments.get(i);
              if (position == i)
              {
                  fragment.setPageActive(true);
              }
              else
              {
                  fragment.setPageActive(false);
              }
           }
       }
    }
}
