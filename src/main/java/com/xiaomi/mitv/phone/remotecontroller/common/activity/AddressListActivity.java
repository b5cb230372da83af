/*
 * This screen lists place names from LocationHelper and returns the one the user taps. onCreate
 * builds the list and calls loadAddresses. That method shows the loading state and requests
 * places; in the callback it hides loading and refills the adapter. A failed load can be retried
 * through onLoadFailClick. Each row's root view carries its TextView as tag, so onClick reads the
 * tapped text, sends it back with RESULT_OK and finishes.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;

import java.util.List;

public class AddressListActivity extends LoadingActivity implements View.OnClickListener {
    private AddressAdapter adapter;
    private FlexibleListView listView;

    private void initViews() {
        setContentView(R.layout.activity_address_list);
        setTitle(R.string.choose_address_title);
        listView = (FlexibleListView)findViewById(R.id.address_listview);
        adapter = new AddressAdapter(this, this);
        listView.setAdapter(adapter);

        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        listView.setClickable(true);
    }

    /**
     * A null list leaves the current rows as they are. Otherwise the old rows are cleared first,
     * so a retry does not append duplicates.
     */
    private void fillAddresses(List<String> addresses) {
        if (addresses != null) {
            adapter.clear();
            adapter.addAll(addresses);
        }
    }

    private void loadAddresses() {
        showLoading();
        // The success flag and the coordinates are not read. The raw addresses list goes straight
        // to the adapter as strings.
        LocationHelper.getInstance().requestPlaces(new LocationHelper.LocationListener2() {
            @Override
            public final void onLocationResult(Boolean success, double latitude, double longitude, String province, String city, String district, List addresses) {
                hideLoading();
                fillAddresses(addresses);
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            // The clicked view is a row root whose tag is the TextView set in getView, so its text
            // is the address. A failed cast or a null is caught and printed, and the screen then
            // stays open.
            String address = (String) ((TextView) v.getTag()).getText().toString();
            // The address becomes the result Intent's action string, which is how the caller
            // receives it.
            Intent intent = new Intent(address);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        setTitle(R.string.choose_address_title);
        listView = (FlexibleListView)findViewById(R.id.address_listview);
        adapter = new AddressAdapter(this, this);
        listView.setAdapter(adapter);

        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        listView.setClickable(true);
        loadAddresses();
    }

    @Override
    public void onLoadFailClick() {
        loadAddresses();
    }

    @Override
    public void onLoadingClick() {
    }

    public final class AddressAdapter extends ArrayAdapter<String> {
        private View.OnClickListener clickListener;
        private int layoutRes = R.layout.brand_list_item;

        public AddressAdapter(Context context,
                View.OnClickListener clickListener) {
            super(context, R.layout.brand_list_item);
            this.clickListener = clickListener;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;

            // Rows are recycled. A new row stores its TextView as tag and gets the shared click
            // listener; a reused row only takes the TextView back from its tag.
            if (convertView == null) {
                convertView = View.inflate(AddressListActivity.this, R.layout.brand_list_item, null);
                textView = (TextView) convertView.findViewById(R.id.item_cnname);
                convertView.setTag(textView);
                convertView.setOnClickListener(clickListener);
            } else {
                textView = (TextView) convertView.getTag();
            }

            String address = (String) getItem(position);

            // A null item leaves the recycled row showing its previous text.
            if (address != null) {
                textView.setTag(address);
                textView.setText(address);
            }

            return convertView;
        }
    }
}
