/*
 * Shows shared remote controls found through a location-based query, grouped into tabs by device
 * kind, and lets the user fetch and open one. onCreate builds the views and calls
 * startLocationQuery, which checks location permission before asking SharedDeviceManager for
 * shared devices. showTabs turns a device list into RCTypeGroup objects with an "all" group first,
 * adds one TextView tab per group and tells the pager to rebuild. Each pager fragment keeps only
 * its index and reads its group through getTypeGroup, so tab order, page order and typeGroups
 * order must stay the same. A row tap sets the activity's isBusy flag and requests the IR code;
 * handleShareResult clears the flag, and on success stores the device and launches it.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.PermissionChecker;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.LocationResultListener;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.ShareRcListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.share.SharedDeviceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareRCListActivity extends LoadingActivity {
    /**
     * Request code passed to launchDevice and matched in the fragment's onActivityResult.
     */
    private static final int REQUEST_CODE_SHARE = 3001;
    public static final String TAG = "ShareRCListActivity";
    /**
     * True while a fragment's code request is running; onClick ignores taps while it is set, and
     * handleShareResult clears it.
     */
    public boolean isBusy = false;
    /**
     * Backs both the tabs and the pager pages; once showTabs has run, index 0 is the "all" group.
     * getCount and getTypeGroup lock on it.
     */
    List<RCTypeGroup> typeGroups;
    LinearLayout typeContentView;
    HorizontalScrollView typeScrollView;
    ViewPager listPager;
    ShareRCPagerAdapter pagerAdapter;
    TextView failGroupTitle;
    View failGroup;

    /**
     * One tab's data: the devices of one mapped kind, or all devices when type is -1, with the tab
     * label.
     */
    public final class RCTypeGroup {
        List<RemoteDevice> items;
        String name;
        int type;

        public RCTypeGroup() {
        }
    }

    @Override
    public void onLoadingClick() {
    }

    @Override
    public void onLoadFailClick() {
        startLocationQuery();
    }

    /**
     * Hides the failure panel and shows loading. Without fine-location permission it shows the
     * no-permission message and asks for the permission with request code 0. Otherwise it starts
     * the share query with a callback that holds this activity.
     */
    private void startLocationQuery() {
        this.failGroup.setVisibility(View.INVISIBLE);
        showLoading();
        // Any value other than 0 (PERMISSION_GRANTED) counts as not granted.
        if (PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            hideLoading();
            this.failGroupTitle.setText(R.string.share_rc_get_location_no_permission);
            this.failGroup.setVisibility(View.VISIBLE);
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 0); // asked; once granted the query runs
            return;
        }
        SharedDeviceManager.requestLocationShare(new ShareRCListLoadCallback(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read because one permission was asked for; after a denial the
        // no-permission message stays visible.
        if (grantResults.length > 0 && grantResults[0] == 0) {
            startLocationQuery();
        }
    }

    /**
     * Repeats the view setup done in onCreate, without starting the location query.
     */
    private void initViews() {
        setContentView(R.layout.activity_sharerc_list);
        setTitle(R.string.share_rc_list_title);
        this.failGroup = findViewById(R.id.fail_group);
        this.failGroupTitle = (TextView) findViewById(R.id.fail_group_title);
        this.typeScrollView = (HorizontalScrollView) findViewById(R.id.rc_type_scrollview);
        this.typeContentView = (LinearLayout) findViewById(R.id.rc_type_contentview);
        this.listPager = (ViewPager) findViewById(R.id.rc_list_pager);
        this.pagerAdapter = new ShareRCPagerAdapter(getSupportFragmentManager());
        this.listPager.setAdapter(this.pagerAdapter);
        this.listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Tabs are added in the same order as pages, so the child at a page position is
                // that page's tab; it is null until showTabs has added tabs.
                View tab = ShareRCListActivity.this.typeContentView.getChildAt(position);
                if (tab != null) {
                    // Scrolls the tab strip so the selected tab's left edge is visible.
                    ShareRCListActivity.this.typeScrollView.smoothScrollTo(tab.getLeft(), tab.getTop());
                    ShareRCListActivity.this.highlightTab(position);
                }
            }
        });
    }

    /**
     * Returns 1 when the first group has fewer items, so larger groups sort first; sizes 3 and 5
     * give 1, which puts the group of 5 ahead. Equal sizes give -1, never 0.
     */
    static int compareByCount(RCTypeGroup first, RCTypeGroup second) {
        return first.items.size() < second.items.size() ? 1 : -1;
    }

    /**
     * With a null or empty list it shows a message that depends on SharedDeviceManager.isSharing
     * and returns without adding tabs. Otherwise it builds the groups, adds the tabs, publishes
     * the groups and highlights the first tab.
     */
    void showTabs(List<RemoteDevice> list) {
        hideLoading();
        if (list == null || list.size() == 0) {
            if (SharedDeviceManager.isSharing()) {
                this.failGroupTitle.setText(R.string.share_rc_not_found);
            } else {
                this.failGroupTitle.setText(R.string.share_rc_get_location_error);
            }
            this.failGroup.setVisibility(View.VISIBLE);
            return;
        }
        List<RCTypeGroup> groups = new ArrayList<>();
        // Keyed by the mapped kind, so each kind gets exactly one group; valueAt walks the keys in
        // ascending order before the sort.
        SparseArray<RCTypeGroup> sparseArray = new SparseArray<>();
        for (RemoteDevice remoteDevice : list) {
            int kind = remoteDevice.getKind();
            // Some kinds are shown under the tab of a related kind
            if (kind == 5) {
                // A device of kind 5 and one of kind 2 both land in the group keyed 2, which is
                // named for kind 2.
                kind = 2;
            }
            if (kind == 10000) {
                kind = 12;
            }
            if (kind == 10001) {
                kind = 1;
            }
            RCTypeGroup group = sparseArray.get(kind);
            if (group == null) {
                group = new RCTypeGroup();
                group.items = new ArrayList();
                group.type = kind;
                group.name = DeviceInfoFactory.getDeviceName(getBaseContext(), kind);
                sparseArray.put(kind, group);
            }
            group.items.add(remoteDevice);
        }
        for (int i = 0; i < sparseArray.size(); i++) {
            groups.add(sparseArray.valueAt(i));
        }
        // The sort runs before the "all" group is inserted, so the comparator never moves that
        // group.
        Collections.sort(groups, ShareRCListComparator.getInstance());
        RCTypeGroup allGroup = new RCTypeGroup();
        allGroup.items = new ArrayList();
        // Holds every device in the list's original order, including those whose kind was
        // remapped.
        allGroup.items.addAll(list);
        allGroup.type = -1;
        allGroup.name = getString(R.string.ir_device_all_ir);
        // Devices of kinds 2, 5 and 1 give three tabs: "all" with 3 items, then a kind-2 group
        // with 2 items and a kind-1 group with 1, in the comparator's order.
        groups.add(0, allGroup);
        // Each tab fills the 48 dp type bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Used as the left and right padding of every tab.
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.margin_45);
        for (int i = 0; i < groups.size(); i++) {
            RCTypeGroup group = groups.get(i);
            TextView textView = new TextView(getBaseContext());
            textView.setText(group.name);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.blue_focus_global_9));
            textView.setFocusable(true);
            textView.setClickable(true);
            // Pixels, matching the pixel value that getDimension returns.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_42));
            // The tag is the tab's index in groups, which is also its pager position.
            // onTabClick reads it back.
            textView.setTag(Integer.valueOf(i));
            textView.setPadding(dimensionPixelSize, 0, dimensionPixelSize, 0);
            textView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.finger_size)); // a finger wide, however short the type's name
            textView.setLayoutParams(layoutParams);
            textView.setOnClickListener(ShareRCListClickListener.create(this));
            this.typeContentView.addView(textView);
        }
        synchronized (this.typeGroups) {
            // Set only after all tabs exist, so every group index has a matching tab for
            // highlightTab and onPageSelected.
            this.typeGroups = groups;
        }
        // getItemPosition returns POSITION_NONE, so this rebuilds every page from the new list.
        this.pagerAdapter.notifyDataSetChanged();
        // Page 0 is shown first, so tab 0 gets the focus colour to match.
        highlightTab(0);
    }

    /**
     * Fragments call this with the index stored in their arguments; an index past the end gives
     * null.
     */
    public final RCTypeGroup getTypeGroup(int i) {
        synchronized (this.typeGroups) {
            if (i >= this.typeGroups.size()) {
                return null;
            }
            return this.typeGroups.get(i);
        }
    }

    /**
     * Resets every tab to the normal colour, then colours the one at index; index must name an
     * existing tab, because that child is used without a null check.
     */
    final void highlightTab(int index) {
        int childCount = this.typeContentView.getChildCount();
        TextView textView = (TextView) this.typeContentView.getChildAt(index);
        for (int i = 0; i < childCount; i++) {
            ((TextView) this.typeContentView.getChildAt(i)).setTextColor(getResources().getColor(R.color.blue_focus_global_9));
        }
        textView.setTextColor(getResources().getColor(R.color.share_rc_title_focus_color));
    }

    void onTabClick(View view) {
        // The tag is the Integer set in showTabs.
        int position = ((Integer) view.getTag()).intValue();
        // The smooth page change also fires onPageSelected, which scrolls the tab strip into view.
        this.listPager.setCurrentItem(position, true);
        highlightTab(position);
    }

    private void showLoadingIndicator() {
        showLoading();
    }

    private void hideLoadingIndicator() {
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Created before setAdapter, because the adapter's getCount locks on this list and would
        // fail on null.
        this.typeGroups = new ArrayList();
        setContentView(R.layout.activity_sharerc_list);
        setTitle(R.string.share_rc_list_title);
        this.failGroup = findViewById(R.id.fail_group);
        this.failGroupTitle = (TextView) findViewById(R.id.fail_group_title);
        this.typeScrollView = (HorizontalScrollView) findViewById(R.id.rc_type_scrollview);
        this.typeContentView = (LinearLayout) findViewById(R.id.rc_type_contentview);
        this.listPager = (ViewPager) findViewById(R.id.rc_list_pager);
        this.pagerAdapter = new ShareRCPagerAdapter(getSupportFragmentManager());
        this.listPager.setAdapter(this.pagerAdapter);
        this.listPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                View tab = ShareRCListActivity.this.typeContentView.getChildAt(position);
                if (tab != null) {
                    ShareRCListActivity.this.typeScrollView.smoothScrollTo(tab.getLeft(), tab.getTop());
                    ShareRCListActivity.this.highlightTab(position);
                }
            }
        });
        // Runs after the views exist, since startLocationQuery touches failGroup and
        // failGroupTitle.
        startLocationQuery();
    }

    /**
     * Every page is rebuilt from the current typeGroups. getItemPosition returns POSITION_NONE
     * (-2), so notifyDataSetChanged discards all pages, and instantiateItem removes any cached
     * fragment first.
     */
    final class ShareRCPagerAdapter extends FragmentPagerAdapter {
        private static final String TAG = "RCListPagerAdapter";

        public ShareRCPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // makeFragmentName is private in FragmentPagerAdapter, so it is reached by reflection
        private String getFragmentTag(int viewId, int itemId) {
            try {
                Method declaredMethod = FragmentPagerAdapter.class.getDeclaredMethod("makeFragmentName", new Class[]{Integer.TYPE, Long.TYPE});
                declaredMethod.setAccessible(true);
                return (String) declaredMethod.invoke(this, new Object[]{Integer.valueOf(viewId), Integer.valueOf(itemId)});
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * Removes the fragment cached under this position's tag. executePendingTransactions
         * applies the removal at once rather than on a later pass.
         */
        private void removeFragment(ViewGroup viewGroup, int i) {
            String fragmentTag = getFragmentTag(viewGroup.getId(), i);
            Fragment fragment = ShareRCListActivity.this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                FragmentTransaction transaction = ShareRCListActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                ShareRCListActivity.this.getSupportFragmentManager().executePendingTransactions();
            }
        }

        @Override
        public final int getCount() {
            int size;
            // Reads the size under the list's lock, the same lock getTypeGroup holds.
            synchronized (ShareRCListActivity.this.typeGroups) {
                size = ShareRCListActivity.this.typeGroups.size();
            }
            return size;
        }

        @Override
        public final Fragment getItem(int i) {
            // Each fragment stores only its position; it looks up its group when its view is
            // created, so it sees whatever typeGroups holds at that moment.
            ShareRCListFragment shareRCListFragment = new ShareRCListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("list_info", i);
            shareRCListFragment.setArguments(bundle);
            return shareRCListFragment;
        }

        @Override
        public final int getItemPosition(Object obj) {
            return POSITION_NONE;
        }

        // Drops a cached fragment for this position so that a fresh one is created
        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int i) {
            // The position doubles as the item id, matching FragmentPagerAdapter's default
            // getItemId.
            String fragmentTag = getFragmentTag(viewGroup.getId(), i);
            Fragment fragment = ShareRCListActivity.this.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null) {
                FragmentTransaction transaction = ShareRCListActivity.this.getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                // The removal must finish before super.instantiateItem looks up the same tag;
                // otherwise the old fragment would be reattached in place of a new one from
                // getItem.
                ShareRCListActivity.this.getSupportFragmentManager().executePendingTransactions();
            }
            return super.instantiateItem(viewGroup, i);
        }
    }

    /**
     * Lists the devices of one group. Row taps arrive at onClick with the row index as the view's
     * tag.
     */
    public static final class ShareRCListFragment extends Fragment implements View.OnClickListener {
        public static final String KEY_LIST_INFO = "list_info";
        private ShareRcListAdapter adapter;
        private FlexibleListView listView;
        /**
         * Device of the last tapped row. handleShareResult takes its name from it, and
         * onActivityResult updates its sort counters.
         */
        RemoteDevice selectedItem;

        /**
         * Does nothing once the fragment is detached. Otherwise it hides loading and clears isBusy
         * on both success and failure.
         */
        void handleShareResult(MatchRecord matchRecord, boolean success, RemoteDevice remoteDevice) {
            if (getActivity() != null) {
                ((ShareRCListActivity) getActivity()).hideLoading();
                if (success) {
                    // The IR data already on remoteDevice is copied into matchRecord, which then
                    // replaces remoteDevice.device.
                    matchRecord.setIrData(((MatchRecord) remoteDevice.device).getIrData());
                    // The name comes from the tapped item, not from the record passed in.
                    remoteDevice.name = this.selectedItem.name;
                    remoteDevice.type = 107;
                    remoteDevice.device = matchRecord;
                    DeviceModelManager.getInstance().addDevice(remoteDevice);
                    // REQUEST_CODE_SHARE brings the result back to this fragment's
                    // onActivityResult.
                    DeviceModelManager.launchDevice(getActivity(), remoteDevice, REQUEST_CODE_SHARE, false, false, this);
                } else {
                    Toast.makeText(getActivity(), R.string.get_data_fail_tips, Toast.LENGTH_LONG).show();
                }
                ((ShareRCListActivity) getActivity()).isBusy = false;
            }
        }

        @Override
        public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Only results for a selected item with an intent are used.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SHARE && this.selectedItem != null && intent != null) {
                try {
                    // A null or non-numeric action ends in the catch. 1 raises the sort order and
                    // 0 raises the sort group; any other number changes nothing but still
                    // refreshes the list.
                    int action = Integer.parseInt(intent.getAction());
                    MatchRecord matchRecord = (MatchRecord) this.selectedItem.device;
                    if (action == 1) {
                        matchRecord.setSortOrder(matchRecord.getSortOrder() + 1);
                    } else if (action == 0) {
                        matchRecord.setSortGroup(matchRecord.getSortGroup() + 1);
                    }
                    this.adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public final void onClick(View view) {
            RemoteDevice remoteDevice;
            // Taps are ignored while the fragment is detached or another request is running.
            if (getActivity() != null && !((ShareRCListActivity) getActivity()).isBusy) {
                int position = ((Integer) view.getTag()).intValue();
                ShareRcListAdapter shareRcListAdapter = this.adapter;
                // A tag outside the adapter's items gives null.
                if (shareRcListAdapter.items == null || position >= shareRcListAdapter.items.size()) {
                    remoteDevice = null;
                } else {
                    remoteDevice = shareRcListAdapter.items.get(position).device;
                }
                this.selectedItem = remoteDevice;
                MatchRecord matchRecord = (MatchRecord) this.selectedItem.device;
                ((ShareRCListActivity) getActivity()).showLoading();
                ((ShareRCListActivity) getActivity()).isBusy = true;
                // The callback receives this fragment and the tapped record.
                IRManager2.sendRemoteCode(matchRecord.getVendorId(), matchRecord.getType(), matchRecord.getBrandId(), matchRecord.getBrandName(), matchRecord.getMatchId(), new ShareRCListRecordCallback(this, matchRecord));
            }
        }

        @Override
        @Nullable
        public final View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
            View root = layoutInflater.inflate(R.layout.fragment_sharerc_list, viewGroup, false);
            this.listView = (FlexibleListView) root.findViewById(R.id.ir_sharerc_listview);
            this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.listView.setVerticalScrollBarEnabled(false);
            this.listView.setDivider(getResources().getDrawable(R.color.main_theme_divider_color));
            this.adapter = new ShareRcListAdapter(viewGroup.getContext(), this);
            this.listView.setAdapter(this.adapter);
            Bundle arguments = getArguments();
            if (arguments != null) {
                // This index comes from getItem. If getTypeGroup returns null, the adapter is left
                // with no group data.
                int i = arguments.getInt("list_info");
                RCTypeGroup typeGroup = ((ShareRCListActivity) getActivity()).getTypeGroup(i);
                if (typeGroup != null) {
                    ShareRcListAdapter shareRcListAdapter = this.adapter;
                    List<RemoteDevice> list = typeGroup.items;
                    // The group's items are handed to the listener together with the adapter for
                    // this location request.
                    LocationHelper.getInstance().requestLocation(false, new LocationResultListener(shareRcListAdapter, list));
                }
            }
            return root;
        }
    }
}
