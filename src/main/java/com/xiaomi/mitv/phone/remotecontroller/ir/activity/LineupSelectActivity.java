/*
 * Lets the user pick a TV carrier lineup for the remote described by the RemoteInfo2 received as
 * "type_info". On each resume it either locates the device (when the type needs a location and no
 * lineup load has started yet) or queries lineups directly. The location, or the city chosen in
 * CitySelectActivity, fills province, city and district, which feed the query to LocalDataManager
 * or to a RemoteDataManager.LineupMatchTask. The answer comes back through a weakly held callback
 * that fills the adapter and shows the alphabet indexer. Tapping a row copies that lineup into
 * typeInfo, then either registers and selects a device and finishes, or opens the edit, brand list
 * or IR match screen, whose OK result finishes this screen too.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.AlphabetFastIndexer;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.event.DeviceRecord;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.DvbCarrierListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKLineups;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;
import com.xiaomi.mitv.phone.remotecontroller.utils.UiUtils;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

public class LineupSelectActivity extends LoadingActivity implements View.OnClickListener{
    public static final String TAG = "LineupSelectActivity";
    /**
     * Remote description read from the intent; onClick fills it from the tapped lineup and passes
     * it to the next screen, and initViews and loadData read it, so onCreate must set it first.
     */
    private RemoteInfo2 typeInfo;
    private FlexibleListView brandListView;
    TextView cityNameView;
    View failGroup;
    DvbCarrierListAdapter adapter;
    /**
     * Last parsed response; rows reach the adapter only from a non-null value here, so onClick can
     * read its prune options.
     */
    private DKLineups lineups;
    String province;
    String city;
    String district;
    AlphabetFastIndexer indexer;
    /**
     * Set at the first loadLineups call; after that, loadData reloads on resume without locating
     * again, which keeps a city picked by hand.
     */
    private boolean lineupsLoaded = false;

    private static final int REQUEST_CITY = 1;
    /**
     * Shared by the edit, brand list and IR match screens, whose OK result ends this screen too.
     */
    private static final int REQUEST_MATCH = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try {
            // A failed read is only logged, leaving typeInfo unset.
            typeInfo = (RemoteInfo2) intent.getSerializableExtra("type_info");
        } catch (Exception e) {
            e.printStackTrace();
        }

        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_lineup_select);
        setTitle(R.string.select_dvb_carrier);
        setAction(R.string.my_setting, R.drawable.btn_setting_v5, v -> onLocationSettingsClick());
        // Types that need no location hide the city row and the locate-again group.
        if (!typeInfo.needLocation) {
            findViewById(R.id.city_group).setVisibility(View.GONE);
            findViewById(R.id.fail_group).setVisibility(View.GONE);
        }

        brandListView = (FlexibleListView) findViewById(R.id.ir_brand_listview);
        // The whole lineup set is shown at once, with no paging or pull-down refresh.
        brandListView.setCanLoadMore(false);
        brandListView.setCanPullDown(false);
        adapter = new DvbCarrierListAdapter(this, this);
        brandListView.setAdapter(adapter);
        ListView listView = brandListView.getListView();
        if (listView != null){
            indexer = (AlphabetFastIndexer) findViewById(R.id.listview_indexer);
            // Stays hidden until a successful response arrives with the alphabet index enabled.
            indexer.setVisibility(View.INVISIBLE);
            indexer.setVerticalPosition(true);
            indexer.attachListView(listView);
            // The indexer wraps this listener, and this listener tracks the section of the first
            // visible row.
            listView.setOnScrollListener(indexer.wrapScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public final void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    final String letter = adapter.getSectionName(firstVisibleItem);
                    if (letter != null) {
                        // The section is set only when the letter changes, so scrolling within the
                        // rows under "B" does not reset it on every scroll event.
                        if (!TextUtils.equals(letter, lastIndexLetter)) {
                            indexer.setCurrentSection(letter);
                            lastIndexLetter = letter;
                        }
                    }
                }
            }));
        }

        cityNameView = (TextView) findViewById(R.id.city_name);
        cityNameView.setText(R.string.locate_current_place);
        failGroup = findViewById(R.id.fail_group);
        failGroup.findViewById(R.id.btn_location).setOnClickListener(v -> onLocateClick());
        failGroup.setVisibility(View.INVISIBLE);

        findViewById(R.id.local_location).setOnClickListener(v -> onSelectCityClick());
        findViewById(R.id.city_group).setOnClickListener(v -> onCitySelectClick());
        setLoadingMargin(getResources().getDimensionPixelSize(R.dimen.loading_margin_bottom));
    }

    @Override
    public void onLoadingClick() {

    }

    @Override
    public void onLoadFailClick() {
        // Retries with the current province and city and does not locate again.
        loadLineups();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so lineups are queried again each time the screen comes back to
        // the foreground.
        loadData();
    }

    private void loadData(){
        // Lineups load directly when no location is needed or a load has already started;
        // otherwise the location comes first and its result triggers the load.
        if (!typeInfo.needLocation || lineupsLoaded)
            loadLineups();
        else{
            requestLocation();
        }
    }

    final void requestLocation(){
        showLoading();

        LocationHelper.getInstance().requestLocation(false,
                (success, lat, lon, cp, cc, ca, places) -> handleLocationResult(success, lat, lon, cp, cc, ca));
    }

    void handleLocationResult(Boolean success, double lat, double lon, String cp, String cc, String ca) {
        new StringBuilder("location: ").append(lat).append(" ").append(lon).append(" city: ").append(cc);
        hideLoading();
        this.province = cp;
        this.city = cc;
        this.district = ca;
        // The label starts from the province, the city replaces it when present, and the district
        // is appended; for example "Guangdong", "Shenzhen", "Nanshan" gives "Shenzhen Nanshan",
        // and a null city gives "Guangdong Nanshan". The local city shadows the field.
        String city = this.province;
        if (this.city != null)
            city = this.city;
        if (this.district != null && city != null)
            city = city + " " + this.district;
        cityNameView.setText(city);
        // On failure the fields are still stored and the locate-again group appears, but no
        // lineups are loaded.
        if (success)
            loadLineups();
        else
            failGroup.setVisibility(View.VISIBLE);
    }

    /**
     * A static class holding the activity weakly, so a pending query does not keep a closed screen
     * alive; results are dropped once the activity is collected or finishing.
     */
    private static final class LineupCallback implements RemoteDataManager.DataCallback {
        private WeakReference<LineupSelectActivity> activityRef;

        LineupCallback(LineupSelectActivity activity) {
            this.activityRef = new WeakReference<LineupSelectActivity>(activity);
        }

        @Override
        public final void onData(HttpResult.ResultCode resultCodes, JSONObject jsons) {
            if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing())
                activityRef.get().handleLineupResponse(resultCodes, jsons);
        }

        @Override
        public final void onDataOnly(JSONObject jsons) {
            // A response with only data always counts as a failure and shows the retry view.
            if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing())
                activityRef.get().showRetry();
        }
    }

    private void handleLineupResponse(HttpResult.ResultCode resultCode, JSONObject jsons) {
        // Any code other than OK shows the retry view.
        if(resultCode.equals(HttpResult.ResultCode.OK)){
            hideLoading();
            if (HttpResult.ResultCode.OK.equals(resultCode)) {
                // If parsing yields null, loading is still hidden but the adapter keeps its
                // previous rows.
                lineups = DKLineups.valueOf(jsons);
                if (AppConfig.useAlphabetIndex()) {
                    if (LocalDataManager.isEnabled() && lineups != null) {
                        // Sorting happens only for the local data source, and only when the
                        // alphabet index is used.
                        lineups.sort();
                    }
                    indexer.setVisibility(View.VISIBLE);
                }
                if (lineups != null) {
                    adapter.setLineups(lineups.getLineups());
                }
            } else {
                showRetry();
            }
        }else
            showRetry();
    }

    @Override
    public void showRetry() {
        // Hides the indexer so it does not stay visible over the retry view.
        indexer.setVisibility(View.INVISIBLE);
        super.showRetry();
    }

    final void loadLineups(){
        // The flag is set before the query, so later resumes skip locating even if this load
        // fails.
        lineupsLoaded = true;
        failGroup.setVisibility(View.INVISIBLE);
        showLoading();
        RemoteDataManager dataManager = RemoteDataManager.getInstance(this);
        LineupCallback callback = new LineupCallback(this);
        // Local lineup data is queried directly; otherwise a task fetches it
        if (LocalDataManager.isEnabled()) {
            // The local store is initialised with the app context before each query; it is given
            // only province and city, while the remote task also gets the district.
            LocalDataManager.init(dataManager.appContext);
            LocalDataManager.loadLineups(province, city, callback);
        } else {
            // Runs on the shared RemoteDataManager executor, not the default serial one.
            new RemoteDataManager.LineupMatchTask(dataManager.appContext, callback, province, city, district)
                    .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
        }
    }

    final void selectCity(){
        Bundle bundle = new Bundle();
        bundle.putString(CitySelectActivity.EXTRA_FLAG_CITY, city);
        // The chosen place comes back in onActivityResult under REQUEST_CITY.
        UiUtils.startActivityForResult(REQUEST_CITY, this, CitySelectActivity.class, bundle);
    }

    void onSelectCityClick(){
        selectCity();
    }

    private void onLocateClick(){
        requestLocation();
    }

    private void onCitySelectClick() {
        selectCity();
    }

    private void onLocationSettingsClick(){
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case REQUEST_CITY:
                    try {
                        province = data.getStringExtra(CitySelectActivity.EXTRA_FLAG_PROVINCE);
                        city = data.getStringExtra(CitySelectActivity.EXTRA_FLAG_CITY);
                        district = data.getStringExtra(CitySelectActivity.EXTRA_FLAG_DISTRICT);
                        // This label, unlike the located one, keeps the province and appends city
                        // and district when present, such as "Guangdong Shenzhen Nanshan".
                        String text = province;
                        if (city != null){
                            text = text + " " + city;
                        }
                        if (district != null){
                            text = text + " " + district;
                        }
                        cityNameView.setText(text);
                    } catch (Exception e) {
                        // Extraction errors are only logged, and the list is still cleared and
                        // reloaded.
                        e.printStackTrace();
                    }
                    // Clearing first keeps rows from the previous place from being tapped while
                    // the new query runs.
                    adapter.setLineups(null);
                    loadLineups();
                    break;
                case REQUEST_MATCH:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    protected String lastIndexLetter;

    @Override
    public void onClick(View v) {
        // The tag carries the row position, and the adapter was created with this activity as its
        // click listener.
        int index = (Integer) v.getTag();
        DKLineups.DKLineup lineup = (DKLineups.DKLineup) adapter.getItem(index);
        if (lineup == null){
            return;
        }
        List<String> mids = lineup.getMatchIds();
        typeInfo.name = lineup.getDisplayName();
        typeInfo.brand = typeInfo.name; // the remote's brand in its default name (brand, then type), as the lineup names it
        typeInfo.lineup = lineup.getLineup();
        typeInfo.sp = lineup.getSp();
        typeInfo.deviceType = lineup.getDeviceType();
        // Both vendor fields get the id looked up from the lineup's vendor name.
        typeInfo.vendor = typeInfo.vendorId = VendorCommon.getIdByName(lineup.getVendorName());
        typeInfo.tpBrandId = lineup.getTPBrandId();
        boolean showNext = false;
        // A set-top box lineup with exactly one match id already knows its remote, so it goes to
        // the edit screen and an analytics record is sent; with zero or several ids, matching
        // continues on a later screen.
        if (typeInfo.deviceType == 2 && mids.size() == 1){
            typeInfo.matchId = mids.get(0);
            showNext = true;
            DeviceRecord deviceRecord = new DeviceRecord(4);
            deviceRecord.brandId = typeInfo.deviceType;
            deviceRecord.modelId = typeInfo.brandId;
            deviceRecord.model = typeInfo.name;
            deviceRecord.status = 0;
            deviceRecord.mode = typeInfo.vendorId;
            deviceRecord.extra = typeInfo.matchId;
            deviceRecord.categoryId = typeInfo.categoryId;
            Analytics2.dispatch(deviceRecord);
        }
        new StringBuilder("gotoMatch:  lineup: ").append(typeInfo.lineup);
        // When IR matching is off, or the lineup has no sp and brandId is negative, no further
        // screen opens: the device bound to this lineup is reused or created, selected, and this
        // screen finishes with OK.
        if (!AppConfig.canMatchIr() || (typeInfo.sp == null && typeInfo.brandId < 0)) {
            int remoteControlId = DeviceModelManager.getInstance().findDeviceIdByLineup(typeInfo.lineup);
            // A negative id means no device is bound to this lineup yet, so a new device of type
            // 103 is built around a match record carrying the lineup id.
            if (remoteControlId < 0) {
                MatchRecord dataRecord = new MatchRecord(null, 2, typeInfo.brandId, typeInfo.name,
                        typeInfo.vendorId, typeInfo.matchId, "0");
                dataRecord.setLineupId(typeInfo.lineup);
                RemoteDevice device = new RemoteDevice(typeInfo.name, 103, dataRecord);
                DeviceModelManager.getInstance().addDevice(device);
                // The new device's remoteId is the id that gets selected.
                remoteControlId = device.remoteId;
            }
            DeviceModelManager.getInstance().selectDeviceById(remoteControlId);
            setResult(RESULT_OK);
            finish();
            return;
        }
        if(showNext){
            Intent intent = new Intent(this, EditDeviceActivity.class);
            intent.putExtra("type_info", typeInfo);
            startActivityForResult(intent, REQUEST_MATCH);
        }else {
            Intent intent = null;
            // Type 5 gets a fresh IPTV description with match type 4, this lineup and the IPTV
            // prune option for the brand list; other types keep the filled typeInfo with the
            // set-top box prune option and go to IR matching.
            if (typeInfo.deviceType == 5) {
                intent = new Intent(this, BrandListActivity.class);
                RemoteInfo2 info = new RemoteInfo2();
                info.deviceType = 5;
                info.typeName = "IPTV";
                info.matchType = 4;
                info.lineup = typeInfo.lineup;
                info.prunOption = lineups.getIpTVPrunOption();
                intent.putExtra("type_info", info);
            } else {
                intent = new Intent(this, MatchIRActivityV52.class);
                typeInfo.prunOption = lineups.getSTBPrunOption();
                intent.putExtra("type_info", typeInfo);
            }
            startActivityForResult(intent, REQUEST_MATCH);
        }
    }
}
