/*
 * Lets the user pick a province and then a city, and returns both to the caller. Provinces are
 * read once in onCreate from the level-1 rows of the local `live_area` table. Tapping one calls
 * loadCities, which asks the local fallback or a remote task for that province's cities. A
 * non-empty city list opens `NameListActivityEx`, and the chosen name comes back through
 * onActivityResult. Every path ends in returnResult, except a reply with no "data" key or a
 * cancelled name list. returnResult sends the province and city (empty if none was chosen) and
 * closes the screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.NameListActivityEx;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.LocalDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.region.Province;
import com.xiaomi.mitv.phone.remotecontroller.ir.region.RegionRepository;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySelectActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Identifies the name list's result in onActivityResult.
   */
  private static final int REQUEST_CODE = 120;
  /**
   * `EXTRA_FLAG_PROVINCE` and `EXTRA_FLAG_CITY` carry the selection back in the result.
   * `EXTRA_FLAG_CITY` is also the incoming extra shown in the header.
   */
  public static final String EXTRA_FLAG_PROVINCE = "extra_flag_province";
  public static final String EXTRA_FLAG_CITY = "extra_flag_city";
  public static final String EXTRA_FLAG_DISTRICT = "extra_flag_district";
  private FlexibleListView listView;

  /**
   * Shows one row per entry of the activity's `cities` list, which holds provinces. Every row's
   * content group reports clicks to the activity with its position as the tag.
   */
  private final class CityAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;

    public CityAdapter(View.OnClickListener clickListener) {
      this.clickListener = clickListener;
    }

    @Override
    public final int getCount() {
      // Reports zero rows while `cities` is null, before or without a successful database read.
      return (CitySelectActivity.this.cities != null) ? CitySelectActivity.this.cities.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
      return CitySelectActivity.this.cities.get(position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    private final class ViewHolder
    {
      public TextView nameView;

      public View contentGroup;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      if (convertView == null) {
        convertView = View.inflate(CitySelectActivity.this, R.layout.province_list_item, null);
        viewHolder = new ViewHolder();
        viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
        viewHolder.contentGroup = convertView.findViewById(R.id.content_group);
        // The listener is set once, when the row is inflated. The position tag below is refreshed
        // on every bind instead.
        viewHolder.contentGroup.setOnClickListener(this.clickListener);

        convertView.setTag(viewHolder);
      } else {

        viewHolder = (ViewHolder) convertView.getTag();
      }
      // Recycled rows get the current position, so onClick resolves the entry now shown rather
      // than the one the view was first built for.
      viewHolder.contentGroup.setTag(Integer.valueOf(position));

      viewHolder.nameView.setText(CitySelectActivity.this.cities.get(position).name);

      return convertView;
    }
  }
  private CityAdapter adapter;
  public static final String TAG = "CitySelectActivity";
  private String selectedProvince;
  private String selectedCity;
  /**
   * Province rows from the database. It stays null if the query returned no cursor.
   */
  private List<Province> cities;

  private TextView cityNameView;

  public CitySelectActivity() {
    // Starts empty, so a result sent without a city choice carries "" rather than null.
    this.selectedCity = "";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    List<Province> provinces = null;
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_city_select);
    initViews();

    // Reuses the shared RegionRepository instance when one is set; otherwise a new one is built.
    SQLiteDatabase db = (RegionRepository.instance == null
        ? new RegionRepository(this)
        : RegionRepository.instance).helper.getReadableDatabase();
    // Each row's id and name columns become a `Province` entry.
    List<Province> loaded = new ArrayList<>();
    // Top-level areas (provinces) only
    Cursor cursor = db.query("live_area", null, "level=?", new String[]{"1"}, null, null, null);
    new StringBuilder("cursor: ").append(cursor);
    if (cursor != null) {
      // The cursor moves to the first row, and the loop then reads exactly `getCount()` rows,
      // advancing after each.
      cursor.moveToFirst();
      for (int i = 0; i < cursor.getCount(); i++) {
        int id = cursor.getInt(cursor.getColumnIndex("id"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        loaded.add(new Province(id, name));
        cursor.moveToNext();
      }
      cursor.close();
      // The database is closed here only when a cursor was returned.
      db.close();
      provinces = loaded;
    }
    // Assigned after the adapter was created. The adapter reads this field on every `getCount` and
    // `getView` call.
    this.cities = provinces;
  }

  private void initViews() {
    setTitle(R.string.select_area);
    this.listView = (FlexibleListView) findViewById(R.id.city_listview);
    this.listView.setCanLoadMore(false);
    this.listView.setCanPullDown(false);

    this.adapter = new CityAdapter(this);
    this.listView.setAdapter(this.adapter);

    this.cityNameView = (TextView) findViewById(R.id.city_name);

    try {
      Intent intent = getIntent();
      String city = intent.getStringExtra(EXTRA_FLAG_CITY);
      // The header is prefilled with the city passed in by the caller.
      this.cityNameView.setText(city);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public void onClick(View v) {
    // The position comes from the tag set in getView.
    int position = (Integer) v.getTag();
    if (this.cities != null) {
      try {
        this.selectedProvince = this.cities.get(position).name;
        // A null or empty province name is ignored and nothing loads.
        if (this.selectedProvince != null && this.selectedProvince.length() > 0) {
          this.cityNameView.setText(this.selectedProvince);
          loadCities(this.selectedProvince);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  private void loadCities(String province) {
    // Cleared so a result from this province never carries a city picked earlier.
    this.selectedCity = "";
    RemoteDataManager dataManager = RemoteDataManager.getInstance(this);
    RemoteDataManager.DataCallback callback = new RemoteDataManager.DataCallback() {
          @Override
          public final void onData(HttpResult.ResultCode code, JSONObject data) {
            if (HttpResult.ResultCode.OK.equals(code)) {
              // A successful reply without "data" returns without a result, leaving the province
              // list open.
              if (!data.has("data")) {
                return;
              }
              try {
                JSONArray array = data.getJSONArray("data");
                List<String> cities = new ArrayList<String>();
                // Entries without "name" are skipped. Example: `[{"name":"A"},{"id":3}]` yields
                // `["A"]`.
                for (int i = 0; i < array.length(); i++) {
                  JSONObject city = array.getJSONObject(i);
                  if (city.has("name")) {
                    cities.add(city.getString("name"));
                  }
                }
                // At least one city opens the name list. None sends the province alone with an
                // empty city.
                if (cities.size() > 0) {
                  String[] cityArray = new String[cities.size()];
                  for (int j = 0; j < cities.size(); j++) {
                    cityArray[j] = cities.get(j);
                  }
                  CitySelectActivity.this.openNameList(cityArray);
                  return;
                }
                CitySelectActivity.this.returnResult();
                return;
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            // A non-OK code, or an exception while parsing, also returns the province alone.
            CitySelectActivity.this.returnResult();
          }

          @Override
          public final void onDataOnly(JSONObject data) {
            CitySelectActivity.this.returnResult();
          }
        };
    // Use the local data source when it applies, otherwise run the remote task
    if (LocalDataManager.shouldUseFallback()) {
      // The local manager is initialised with the app context before it is asked for cities.
      LocalDataManager.init(dataManager.appContext);
      LocalDataManager.loadCities(province, callback);
    } else {
      // The remote task runs on `RemoteDataManager`'s shared executor and reports through the same
      // callback.
      new RemoteDataManager.CityTask(dataManager.appContext, province, callback)
          .executeOnExecutor(RemoteDataManager.executor, new Void[0]);
    }
  }

  private void openNameList(String[] names) {
    Intent intent = new Intent(this, NameListActivityEx.class);
    // The city names are passed as a string array under "extra_flag_data".
    intent.putExtra("extra_flag_data", names);
    // REQUEST_CODE identifies the name list's result in onActivityResult.
    startActivityForResult(intent, REQUEST_CODE);
  }
  /**
   * Sends the current province and city as an OK result and closes the screen. Callers set
   * `selectedCity` before calling it.
   */
  final void returnResult() {
    Intent result = new Intent();
    result.putExtra(EXTRA_FLAG_PROVINCE, this.selectedProvince);
    result.putExtra(EXTRA_FLAG_CITY, this.selectedCity);
    setResult(RESULT_OK, result);
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK && REQUEST_CODE == requestCode) {
      // "extra_flag_name" holds the chosen city. A cancelled name list leaves this screen open on
      // the province list.
      this.selectedCity = data.getStringExtra("extra_flag_name");
      returnResult();
      return;
    }
  }
}
