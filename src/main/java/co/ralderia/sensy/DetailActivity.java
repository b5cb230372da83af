/*
 * Screen showing details for one timeline item. It reads the item from the launching intent and
 * fills the header at once. It then asks the backend for the full EPG detail and passes the result
 * to the embedded DetailFragment. On Lollipop and later the status bar is made translucent and the
 * toolbar is pushed down by the status bar height.
 */
package co.ralderia.sensy;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.EPGDetail;
import co.ralderia.sensy.data.Detail;
import co.ralderia.sensy.data.TimelineItem;
import co.ralderia.sensy.view.DetailFragment;
import co.ralderia.sensy.view.DetailHeaderHolder;

import retrofit2.Response;

public class DetailActivity extends FragmentActivity {
    private static final Logger LOGGER = new Logger(DetailActivity.class.getName());
    DetailHeaderHolder headerHolder;
    DetailFragment detailFragment;
    /**
     * Null until the backend detail request succeeds; public so it can be read from outside the
     * activity.
     */
    public Detail detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_activity);

        // The custom back view performs the normal back handling.
        View back = findViewById(R.id.action_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = AppUtils.getStatusBarHeight(this);
            Resources resources = getResources();

            // A 55 dp toolbar height in pixels, e.g. 110 px at density 2.0; with a 48 px status
            // bar the collapsing toolbar's minimum height becomes 158 px.
            int abHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, resources.getDisplayMetrics());

            // calculate toolbar height
            int minHeight = abHeight + statusBarHeight;

            // set minimum height to toolbar
            View collapsingToolbar = findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setMinimumHeight(minHeight);


            // Update the margins of the toolbar
            View toolbar = findViewById(R.id.toolbar);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // With a translucent status bar the content draws beneath it, so the toolbar's top
            // margin equals the status bar height to keep it below.
            params.topMargin = statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        // The intent must carry a TimelineItem under "timelineItem"; the header binding and log
        // line below read it without a null check.
        TimelineItem timelineItem = (TimelineItem) getIntent().getParcelableExtra("timelineItem");

        headerHolder = new DetailHeaderHolder(findViewById(R.id.detail_header));
        headerHolder.bindData(timelineItem);


        LOGGER.info("BBX Got item " + timelineItem.item_type + ", id=" + timelineItem.item_id);
        // Looked up through getFragmentManager, so detail_activity must declare the fragment with
        // id detail_fragment.
        detailFragment = (DetailFragment) getFragmentManager().findFragmentById(R.id.detail_fragment);
        // Detail arrives asynchronously: until success runs only the header is filled, and on
        // failure the user sees a short message while the fragment stays empty.
        Backend.getDetail(timelineItem.item_type, timelineItem.item_id, false, new Callback<EPGDetail>() {
            @Override
            public void success(EPGDetail epgDetail, Response apiResponse) {
                DetailActivity.this.detail =  new Detail(epgDetail);
                detailFragment.setDetail(detail);

                LOGGER.info("BBX Detail in " + epgDetail);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                SensySDK.showMessage("Error getting details");
                LOGGER.info("BBX Detail read error " + retrofitError.getMessage());
            }
        });
    }
}
