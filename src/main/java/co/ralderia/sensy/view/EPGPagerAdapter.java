package co.ralderia.sensy.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Fixed two pages: 0 is "On Air" and 1 is "Channels". It keeps the page fragments it creates so
 * update() can forward to them.
 */
class EPGPagerAdapter extends FragmentPagerAdapter {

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
     * The fields are set only when getItem runs. FragmentPagerAdapter does not call getItem for a
     * page its manager already holds. Positions other than 0 or 1 return null.
     */
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch(i) {
            case 0:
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
     * Pages that getItem has not created yet are skipped.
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
