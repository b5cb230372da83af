/*
 * Lists the brands for one device type and turns the tapped brand into a remote setup request.
 * onCreate reads the `RemoteInfo2` and the power-only flag from the intent, builds the views, and
 * then asks `RemoteDataManager` for the brand list. The callback fills the adapter with hot brands
 * first and then every brand sorted by the comparator. An alphabet indexer follows the scroll
 * position. A brand tap copies the brand's ids into `deviceInfo` and opens either the IR match
 * screen or the device edit screen. Any successful child result is handed back to the caller and
 * this screen closes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.AlphabetFastIndexer;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch.BrandSearchActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.BrandListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class BrandListActivity extends LoadingActivity implements View.OnClickListener {
    /**
     * Shared by the search, match and edit screens, so onActivityResult can tell all of their
     * results apart from other requests.
     */
    private static final int REQUEST_CODE = 113;
    private FlexibleListView listView;
    /**
     * Assigned in initViews only when the `FlexibleListView` exposes an inner `ListView`.
     */
    AlphabetFastIndexer indexer;
    public boolean dataLoaded;
    public static final String TAG = "BrandListActivity";
    /**
     * Received as the "type_info" extra. Its `brandId` holds the device type used for the title
     * and the brand fetch. onClick then writes the chosen brand's fields into it before it is
     * passed to the next screen.
     */
    RemoteInfo2 deviceInfo;
    boolean onlyMatchTvPower;
    /**
     * Null until a response with data arrives. The search bar checks it to decide whether to pass
     * "deviceTypeId".
     */
    List<DKBrandResponse.Brand> brands;
    BrandListAdapter adapter;
    /**
     * The last section sent to the indexer. onScroll compares against it so the indexer is updated
     * only when the section changes.
     */
    protected String currentLetter;

    public BrandListActivity() {
        this.dataLoaded = false;
        this.onlyMatchTvPower = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        try {
            this.deviceInfo = (RemoteInfo2) intent.getSerializableExtra("type_info");
            this.onlyMatchTvPower = intent.getBooleanExtra("only_match_tv_power", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before loadBrands, because the load callback uses `adapter` and `indexer`,
        // which are created here.
        initViews();

        loadBrands(this.deviceInfo.brandId);
    }

    private void initViews() {
        setContentView(R.layout.activity_brand_list);
        // The title is formatted with the device name looked up from `deviceInfo.brandId`.
        setTitle(getString(R.string.select_brand, DeviceInfoFactory.getDeviceName(this, this.deviceInfo.brandId)));

        View searchToolbar = findViewById(co.ralderia.sensy.R.id.search_bar);
        searchToolbar.setOnClickListener(new View.OnClickListener()
            {
              @Override
              public final void onClick(View v)
              {
                  Intent intent = new Intent(BrandListActivity.this, BrandSearchActivity.class);
                  // The device type is added only when at least one brand has loaded.
                  // `only_match_tv_power` and `type_info` are always passed.
                  if (BrandListActivity.this.brands != null && BrandListActivity.this.brands.size() > 0) {
                      intent.putExtra("deviceTypeId", BrandListActivity.this.deviceInfo.brandId);
                  }
                  intent.putExtra("only_match_tv_power", BrandListActivity.this.onlyMatchTvPower);
                  intent.putExtra("type_info", BrandListActivity.this.deviceInfo);
                  // Every child screen uses REQUEST_CODE, so onActivityResult can forward any
                  // of their successful results.
                  BrandListActivity.this.startActivityForResult(intent, REQUEST_CODE);
              }
            });

        this.listView = (FlexibleListView) findViewById(R.id.ir_brand_listview);
        // The list is a fixed set of rows, with no paging or pull-to-refresh.
        this.listView.setCanLoadMore(false);
        this.listView.setCanPullDown(false);

        this.adapter = new BrandListAdapter(this, this);
        this.listView.setAdapter(this.adapter);

        ListView innerListView = this.listView.getListView();
        if (innerListView != null) {

          this.indexer = (AlphabetFastIndexer) findViewById(R.id.listview_indexer);
          // Kept hidden until a brand load succeeds. The load callback shows it unless the
          // fallback source is in use.
          this.indexer.setVisibility(View.INVISIBLE);
          this.indexer.setVerticalPosition(true);
          this.indexer.attachListView(innerListView);
          // The indexer wraps this listener so it can react to scrolling itself, and our callback
          // only has to report section changes.
          innerListView.setOnScrollListener(this.indexer.wrapScrollListener(new AbsListView.OnScrollListener()
                {

                  @Override
                  public final void onScrollStateChanged(AbsListView view, int scrollState) {}

                  @Override
                  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Example: scrolling so the first visible row's section becomes "B" while
                    // `currentLetter` is "A" moves the indexer to "B". Further rows in "B" cause
                    // no call, and a null section name is ignored.
                    String letter = BrandListActivity.this.adapter.getSectionName(firstVisibleItem);
                    if (letter != null && !TextUtils.equals(letter, BrandListActivity.this.currentLetter)) {
                        BrandListActivity.this.indexer.setCurrentSection(letter);
                        BrandListActivity.this.currentLetter = letter;
                    }
                  }
                }));
        }
      }

    private void loadBrands(int deviceType) {
      // The loading view is hidden at the start of every onData call, whatever the result code.
      showLoading();
      RemoteDataManager.getInstance(this).fetchBrandList(deviceType, new RemoteDataManager.DataCallback() {
            @Override
            public final void onData(HttpResult.ResultCode code, JSONObject data) {
              BrandListActivity.this.hideLoading();
              if (HttpResult.ResultCode.OK.equals(code)) {
                // When the local fallback data is in use the indexer stays hidden. Otherwise it is
                // shown.
                if (LocalDataManager.shouldUseFallback()) {
                  BrandListActivity.this.indexer.setVisibility(View.INVISIBLE);
                } else {
                  BrandListActivity.this.indexer.setVisibility(View.VISIBLE);
                }
                // The JSON is reparsed into a `DKBrandResponse`. A null result or null `data`
                // shows the retry view instead of the list.
                DKBrandResponse brandResponse = BaseResponse.parseResponse(data.toString(), DKBrandResponse.class);
                if (brandResponse != null && brandResponse.data != null) {
                  BrandListActivity.this.brands = brandResponse.data;
                  BrandListAdapter adapter = BrandListActivity.this.adapter;
                  List<DKBrandResponse.Brand> brands = brandResponse.data;
                  // The adapter's hot and full brand lists are rebuilt from this response before
                  // `items` is filled.
                  adapter.hotBrands.clear();
                  adapter.brands.clear();
                  if (brands != null) {
                    adapter.brands.addAll(brands);
                    for (DKBrandResponse.Brand brand : adapter.brands) {
                      // A copy of each brand whose category is "hot" is stored under its priority.
                      // The loop below adds the copies to `items` in the order `valueAt` returns
                      // them.
                      if (brand.category.equals("hot")) {
                        DKBrandResponse.Brand hotBrand = new DKBrandResponse.Brand(brand);
                        adapter.hotBrands.put(hotBrand.priority, hotBrand);
                      }
                      // The pinyin of the display name is set on every brand before the sort that
                      // follows.
                      brand.setPhoneticize(PinyinUtil.toPinyin(brand.getDisplayName()));
                    }
                    try {
                      // `Collections.sort` throws `IllegalArgumentException` when a comparator
                      // breaks its contract. That case is logged and the list keeps whatever order
                      // it has.
                      Collections.sort(adapter.brands, new BrandListAdapter.BrandComparator());
                    } catch (IllegalArgumentException e) {
                      e.printStackTrace();
                    }
                    // Hot brands come first and are followed by the full sorted list, so a hot
                    // brand appears twice. For example, 3 hot brands out of 50 give 53 rows.
                    for (int i = 0; i < adapter.hotBrands.size(); i++) {
                      adapter.items.add(adapter.hotBrands.valueAt(i));
                    }
                    adapter.items.addAll(adapter.brands);
                  }
                  adapter.notifyDataSetChanged();
                } else {
                  BrandListActivity.this.showRetry();
                }
              } else {
                BrandListActivity.this.showRetry();
              }
            }

            @Override
            public final void onDataOnly(JSONObject data) {
              // A callback that delivers data without a result code is treated as a failure.
              BrandListActivity.this.showRetry();
            }
          });
    }

    @Override
    public void onClick(View v) {
      // The clicked view's tag must be an `Integer` adapter position. A missing tag would fail
      // when it is unboxed.
      Integer tag = (Integer) v.getTag();
      DKBrandResponse.Brand brand = (DKBrandResponse.Brand) this.adapter.getItem(tag.intValue());
      if (brand != null) {
          // The brand's id, display name and yellow id are written into fields of `deviceInfo`
          // that the next screen receives.
          this.deviceInfo.modelId = brand.brandid;
          this.deviceInfo.model = brand.getDisplayName();
          this.deviceInfo.versionCode = brand.yellow_id;
          // Each provider's id goes into a field chosen by its type, and types not listed are
          // ignored. A later provider of the same type overwrites an earlier one.
          for (DKBrandResponse.Brand.BrandProvider provider : brand.providers) {
            switch (provider.type) {
              case "mi":
                this.deviceInfo.category = provider.id;
                break;
              case "yk":
                this.deviceInfo.tag = provider.id;
                break;
              case "kk":
                this.deviceInfo.protocol = provider.id;
                break;
              case "xm":
                this.deviceInfo.version = provider.id;
                break;
              case "mx":
                this.deviceInfo.remark = provider.id;
                break;
            }
          }
        // Mi-branded devices of type 1 or 12 skip IR matching and go straight to editing
        if (this.deviceInfo.modelId == VendorCommon.MI_BRAND_ID && (this.deviceInfo.brandId == 1 || this.deviceInfo.brandId == 12)) {

          // A fresh `RemoteInfo2` is sent instead of `deviceInfo`, so the brand and provider
          // values copied above are not passed on. It carries only the fixed type 10001 and the Mi
          // yellow id.
          RemoteInfo2 remoteInfo = new RemoteInfo2();
          remoteInfo.brandId = 10001;
          remoteInfo.versionCode = VendorCommon.MI_YELLOW_ID;
          remoteInfo.deviceType = remoteInfo.brandId; // the edit screen reads the type as deviceType
          openEditDevice(remoteInfo);
        }
        else {

          // `startMatchOrEdit` repeats the same Mi check, so this call always reaches the match
          // screen.
          startMatchOrEdit();
        }
      }
    }

    @Override
    public void onLoadingClick() {}

    @Override
    public void onLoadFailClick() {
      // Retry refetches the same device type.
      loadBrands(this.deviceInfo.brandId);
    }

    /**
     * Routes to the edit screen for a Mi brand of type 1 or 12, and otherwise to the IR match
     * screen with the filled `deviceInfo` and power-only flag.
     */
    private void startMatchOrEdit() {
      if (this.deviceInfo.modelId == VendorCommon.MI_BRAND_ID && (this.deviceInfo.brandId == 1 || this.deviceInfo.brandId == 12)) {

        RemoteInfo2 remoteInfo = new RemoteInfo2();
        remoteInfo.brandId = 10001;
        remoteInfo.versionCode = VendorCommon.MI_YELLOW_ID;
        remoteInfo.deviceType = remoteInfo.brandId; // the edit screen reads the type as deviceType
        openEditDevice(remoteInfo);
        return;
      }
      Intent intent = new Intent(this, MatchIRActivityV52.class);
      intent.putExtra("type_info", this.deviceInfo);
      intent.putExtra("only_match_tv_power", this.onlyMatchTvPower);
      startActivityForResult(intent, REQUEST_CODE);
    }
    private boolean isDataLoaded() {
      return this.dataLoaded;
    }
    private void markDataLoaded() {
      this.dataLoaded = true;
    }
    /**
     * Uses `REQUEST_CODE`, so a successful edit is forwarded by onActivityResult.
     */
    private void openEditDevice(RemoteInfo2 info) {
      Intent intent = new Intent(this, EditDeviceActivity.class);
      intent.putExtra("type_info", info);
      startActivityForResult(intent, REQUEST_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A successful result from search, match or edit is forwarded to the caller and this screen
      // closes, while a cancelled result leaves the list open.
      if (resultCode == RESULT_OK && REQUEST_CODE == requestCode) {
        // The child's result intent is passed on unchanged.
        setResult(RESULT_OK, data);
        finish();
      }
    }
}
