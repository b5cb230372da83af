/*
 * Fetches the brand list for one device type and hosts a searchable view of it. onCreate adds the
 * search field to the action bar, reads the type id from the intent and requests brands through
 * RemoteDataManager while showing a loading state. A parsed list is kept and handed to a new
 * BrandSearchFragment and its presenter, while a failed request shows retry, which refetches. The
 * fragment starts its child screens through this activity with REQUEST_CODE_MATCH, so their OK
 * result becomes this screen's own result.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.List;

import org.json.JSONObject;

public class BrandSearchActivity extends LoadingActivity {

    /**
     * The fragment starts both its match and edit screens with this code through the activity, so
     * their results come back here unchanged.
     */
    protected static final int REQUEST_CODE_MATCH = 1113;
    /**
     * Stays -1 when the intent lacks the extra; kept so a retry refetches the same type.
     */
    int deviceTypeId = -1;
    /**
     * Set only from a successful response, just before the fragment and presenter that read it are
     * built.
     */
    List<DKBrandResponse.Brand> brands;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        // Must run before the fragment attaches, because getSearchEdit and the fragment look up
        // the field and cancel button among the views added here.
        initSearchBar();

        deviceTypeId = getIntent().getIntExtra("deviceTypeId", -1);
        loadBrands(deviceTypeId);
    }


    private void loadBrands(int deviceId) {
        showLoading();
        RemoteDataManager.getInstance(this)
                .fetchBrandList(deviceId, new RemoteDataManager.DataCallback() {
                    @Override
                    public void onData(HttpResult.ResultCode resultCode, JSONObject jsonObject) {
                        BrandSearchActivity.this.hideLoading();
                        // An OK result whose body parses to null, or has no data, hides
                        // loading and offers retry.
                        if (HttpResult.ResultCode.OK.equals(resultCode)) {
                            DKBrandResponse brandResponse = BaseResponse.parseResponse(jsonObject.toString(), DKBrandResponse.class);
                            if (brandResponse != null && brandResponse.data != null) {
                                brands = brandResponse.data;
                                showBrandFragment();
                            } else {
                                BrandSearchActivity.this.showRetry();
                            }
                        } else {
                            BrandSearchActivity.this.showRetry();
                        }
                    }

                    @Override
                    public void onDataOnly(JSONObject jsonObject) {
                        BrandSearchActivity.this.showRetry();
                    }
                });
    }

    private void showBrandFragment() {
        // The response can arrive after the activity is destroyed, and then no fragment is added.
        // commitAllowingStateLoss lets the add go through even after state has been saved, where
        // commit would throw.
        if (!isDestroyed()) {
            BrandSearchFragment brandSearchFragment = new BrandSearchFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.contentFrame, brandSearchFragment, brandSearchFragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
            // Not stored here: the constructor passes itself to the fragment through setPresenter,
            // and the fragment keeps it.
            new BrandSearchPresenterImpl(brandSearchFragment, brands);
        }
    }


    /**
     * Looks the field up in the action bar on every call, so it returns null until initSearchBar
     * has added the search group.
     */
    public final EditText getSearchEdit() {
        return (EditText) mBaseActionBar.findViewById(R.id.edit);
    }

    private View getCancelView() {
        return mBaseActionBar.findViewById(com.xiaomi.mishopsdk.R.id.cancel);
    }

    private void initSearchBar() {

        // Inflated without a parent, so the layout params are supplied on addView instead.
        View searchView = LayoutInflater.from(this).inflate(R.layout.search_edit_group, null, false);
        mBaseActionBar.addView(searchView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        EditText searchEdit = getSearchEdit();
        searchEdit.requestFocus();
        // Keeps the keyboard up for the focused field once the window shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onLoadFailClick() {
        loadBrands(deviceTypeId);
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_MATCH closes this screen. It forwards the data
        // with RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_MATCH) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
