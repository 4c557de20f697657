package com.talrafen.varasservice.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pages, in the order they were added. The page that becomes the shown one gets
 * onPageShow, and the page it replaces onPageHide.
 */
public class NavigationPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> pages = new ArrayList<>();
    /**
     * The page ViewPager last made primary, and the page last told onPageShow (null between a
     * hide and the next show).
     */
    private Fragment primaryPage, shownPage;

    public NavigationPagerAdapter(FragmentManager fragmentManager, MainActivity activity) {
        super(fragmentManager);
    }

    /**
     * Returns the page's index.
     */
    public int addPage(Fragment page) {
        pages.add(page);
        return pages.size() - 1;
    }

    /**
     * Tells the page at the position onPageShow again when it is the shown one.
     */
    public void showAgain(int position) {
        if (shownPage == pages.get(position) && shownPage instanceof BaseFragment)
            ((BaseFragment) shownPage).onPageShow();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /**
     * ViewPager calls this before finishUpdate commits the fragment transaction, so the new page
     * may have no view yet: it is only remembered here and shown in finishUpdate. The replaced
     * page is told now, while it still has its view.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        primaryPage = (Fragment) object;
        if (shownPage != null && shownPage != primaryPage) {
            Fragment hiddenPage = shownPage;
            shownPage = null;
            if (hiddenPage instanceof BaseFragment)
                ((BaseFragment) hiddenPage).onPageHide();
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // The transaction is committed now, so the primary page is attached and has its view.
        if (primaryPage != null && primaryPage != shownPage) {
            shownPage = primaryPage;
            if (shownPage instanceof BaseFragment)
                ((BaseFragment) shownPage).onPageShow();
        }
    }
}
