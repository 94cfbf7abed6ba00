/*
 * Stand-in for cwac-pager's ArrayPagerAdapter (com.commonsware.cwac.pager), not served: a pager of
 * framework fragments, each added to the fragment manager under its page's tag.
 */
package com.commonsware.cwac.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Unlike cwac-pager's ArrayPagerAdapter, which also lets pages be added, inserted, removed and
 * moved, this stub only pages through the list it is given, so its set of pages stays fixed.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private final List<PageDescriptor> mPages;
    private FragmentTransaction mTransaction;

    public ArrayPagerAdapter(FragmentManager fragmentManager, List<PageDescriptor> pages) {
        mFragmentManager = fragmentManager;
        mPages = pages;
    }

    protected abstract T createFragment(PageDescriptor page);

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        PageDescriptor page = mPages.get(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(page.getFragmentTag());
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = createFragment(page);
            mTransaction.add(container.getId(), fragment, page.getFragmentTag());
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mFragmentManager.beginTransaction();
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getTitle();
    }
}
