/*
 * Supplies the guide's two fixed pages, on-air shows at position 0 and channels at 1, and keeps
 * references to both so update can push refreshes into them. A reference is set when getItem
 * creates a page, or when instantiateItem returns a page the manager already held. That second
 * path covers pages restored by the manager without a call to getItem.
 */
package co.ralderia.sensy.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

class EPGPagerAdapter extends FragmentPagerAdapter {

    /**
     * Kept so the guide fragment can compare it with its current child fragment manager when
     * deciding whether to reuse this adapter.
     */
    private final FragmentManager fragmentManager;

    @Override
    public int getCount() {
        return 2;
    }

    private EPGShowsFragment epgShowsFragment;
    private EPGChannelsFragment epgChannelsFragment;

    EPGPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    FragmentManager getFragmentManager() {
        return this.fragmentManager;
    }

    /**
     * FragmentPagerAdapter does not call getItem for a page its manager already holds; such a page
     * is recorded by instantiateItem. Positions other than 0 or 1 return null.
     */
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch(i) {
            case 0:
                // Each new page receives this adapter.
                epgShowsFragment= EPGShowsFragment.newInstance(this);
                fragment = epgShowsFragment;
                break;
            case 1:
                epgChannelsFragment = EPGChannelsFragment.newInstance(this);
                fragment = epgChannelsFragment;
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns either the fragment the manager already holds for this position or a new
        // one from getItem.
        Object page = super.instantiateItem(container, position);
        if (page instanceof EPGShowsFragment) epgShowsFragment = (EPGShowsFragment) page;
        if (page instanceof EPGChannelsFragment) epgChannelsFragment = (EPGChannelsFragment) page;
        return page;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions other than 0 or 1 get an empty title.
        String label = "";
        switch(position) {
            case 0:
                label = "On Air";
                break;
            case 1:
                label = "Channels";
                break;
        }
        return label;
    }

    /**
     * Pages not instantiated yet are skipped.
     */
    void update(boolean forceUpdate) {
        if(epgShowsFragment != null) {
            epgShowsFragment.update(forceUpdate);
        }
        if(epgChannelsFragment != null) {
            epgChannelsFragment.update(forceUpdate);
        }
    }
}
