/*
 * Supplies the tab pages of a ViewPager: three fixed fragment types chosen by position, with the
 * tab count and titles taken from the titles list. Each fragment returned by instantiateItem is
 * kept in fragmentCache by position until destroyItem removes it, so the cache holds only pages
 * currently created.
 */
package app.phrase.ui;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.GrammarListFragment;
import app.fragments.PracticeListFragment;
import app.fragments.ReviewListFragment;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {

    final SparseArray fragmentCache = new SparseArray<>();
    ArrayList pageItems;
    ArrayList titles;

    public TabPagerAdapter(FragmentManager fm, ArrayList titles, ArrayList pageItems) {
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode: only the
        // selected page's fragment reaches the resumed state.
        super(fm, 1);
        this.pageItems = pageItems;
        this.titles = titles;
    }

    /**
     * Return fragment with respect to Position .
     */

    @Override
    public Fragment getItem(int position) {
        // Called only when the FragmentManager holds no fragment for the position yet; any
        // position past 2 gets another grammar list.
        switch (position) {
            case 0:
                return GrammarListFragment.newInstance();
            case 1:
                return ReviewListFragment.newInstance();
            case 2:
                return PracticeListFragment.newInstance();
            default:
                return GrammarListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The tab count follows titles, not pageItems.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions past the end of titles get no title.
        if (position < titles.size()) {
            return (CharSequence) titles.get(position);
        }

        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment already attached for this position when there is one, so the
        // cache points at the live instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // An IllegalStateException from removal or teardown is caught and ignored.
        try {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state with the pager.
        return null;
    }
}
