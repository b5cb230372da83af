/*
 * Shows brand search results under the activity's action-bar search field and turns a tapped brand
 * into a child screen. onActivityCreated wires the adapter, the clear button and the text field,
 * and each text change calls the presenter, which answers through setBrands and showNoResult. The
 * presenter arrives through setPresenter and may still be null, so every call checks it first.
 * Selecting a brand copies its ids into the intent's RemoteInfo2 and starts either
 * MatchIRActivityV52 or EditDeviceActivity through the activity with REQUEST_CODE_MATCH.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.mishopsdk.R;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.FlexibleListView;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.EditDeviceActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.MatchIRActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.ItemListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteInfo2;

import java.util.List;

public final class BrandSearchFragment extends Fragment implements BrandSearchContract.BrandSearchView {

    /**
     * Package-private so ClearClickListener can reach it; null until the presenter's constructor
     * calls setPresenter.
     */
    BrandSearchContract.BrandSearchPresenter presenter;
    private BrandListAdapter adapter;
    private FlexibleListView listView;
    private View noResultView;
    /**
     * Both set in onActivityCreated and read by ClearClickListener at click time.
     */
    View clearButton;
    EditText searchEdit;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned root to the container.
        View rootView = inflater.inflate(com.evlerio.flvuk.remotecontroller.R.layout.activity_brand_search_list, container, false);

        noResultView = rootView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.no_result_view);
        listView = (FlexibleListView) rootView.findViewById(com.evlerio.flvuk.remotecontroller.R.id.main_list);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast ties this fragment to BrandSearchActivity as its host.
        BrandSearchActivity activity = (BrandSearchActivity) getActivity();

        adapter = new BrandListAdapter(activity, itemClickListener);
        ActionBar actionBar = activity.getActionBar();
        actionBar.getCustomView();

        // The list shows each result set whole, with no paging or pull-down.
        listView.setCanLoadMore(false);
        listView.setCanPullDown(false);
        listView.setAdapter(adapter);
        // The cancel button comes from the search group the activity added; it stays hidden until
        // the field has text.
        clearButton = activity.mBaseActionBar.findViewById(R.id.cancel);
        clearButton.setVisibility(View.GONE);
        searchEdit = activity.getSearchEdit();

        clearButton.setOnClickListener(ClearClickListener.create(this));
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the search on the full text: typing "so" calls search("s") and
                // then search("so"), while deleting back to empty calls clearResults instead.
                String newText = s.toString();
                if (TextUtils.isEmpty(newText)) {
                    if (clearButton.getVisibility() != View.GONE) {
                        clearButton.setVisibility(View.GONE);
                    }

                    if (presenter != null) {
                        presenter.clearResults();
                    }
                } else {
                    if (clearButton.getVisibility() != View.VISIBLE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    if (presenter != null) {
                        presenter.search(newText);
                    }
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for any editor action, but only DONE is consumed; other
                // actions return false so default handling still runs.
                hideKeyboard();
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (presenter != null) {
                        // Searches the current text again, the same text the watcher already
                        // searched.
                        presenter.search(searchEdit.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        // Posted to run later on the UI thread, after the current setup has finished.
        searchEdit.post(new Runnable() {
            @Override
            public void run() {
                searchEdit.requestFocus();
            }
        });

    }

    private void hideKeyboard() {
        // Any exception here, such as from a null activity once the fragment is detached, is
        // caught and ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    private void clearSearch() {
        if (presenter != null) {
            presenter.clearResults();
        }
        // Setting empty text also fires the watcher, which calls clearResults and hides the button
        // as well.
        searchEdit.setText("");
        clearButton.setVisibility(View.GONE);
    }


    @Override
    public void setBrands(List<DKBrandResponse.Brand> brands) {
        // Replaces the whole list, with null counting as empty. The no-result view is hidden here,
        // so showNoResult must come after this call for the message to stay visible.
        adapter.items.clear();
        if (brands != null) {
            adapter.items.addAll(brands);
        }
        adapter.notifyDataSetChanged();
        if (noResultView.getVisibility() != View.GONE) {
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setPresenter(BrandSearchContract.BrandSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showNoResult() {
        // Only shows the message; the next setBrands hides it, and clearResults never shows it.
        if (noResultView.getVisibility() != View.VISIBLE) {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    private static final class BrandListAdapter extends ItemListAdapter<DKBrandResponse.Brand> {
        public BrandListAdapter(Context context, View.OnClickListener onClickListener) {
            super(context, onClickListener);
        }

        @Override
        public final String getLabel(int position) {
            DKBrandResponse.Brand brand = getItem(position);
            // A position with no item gets a null label.
            return brand != null ? brand.getDisplayName() : null;
        }
    }

    private void selectBrand(DKBrandResponse.Brand brand) {

        BrandSearchActivity activity = (BrandSearchActivity) getActivity();

        // The type info is read from the activity's intent, and the brand's values are written
        // into its fields below.
        RemoteInfo2 typeInfo = (RemoteInfo2) activity.getIntent().getSerializableExtra("type_info");
        boolean onlyMatchTvPower = activity.getIntent().getBooleanExtra("only_match_tv_power", false);

        typeInfo.modelId = brand.brandid;
        typeInfo.model = brand.getDisplayName();
        typeInfo.versionCode = brand.yellow_id;
        // Only the five listed provider types set a field and other types are skipped; if a type
        // repeats, the last one wins.
        for (DKBrandResponse.Brand.BrandProvider p : brand.providers) {
            switch (p.type) {
                case "xm":
                    typeInfo.version = p.id;
                    break;
                case "mi":
                    typeInfo.category = p.id;
                    break;
                case "kk":
                    typeInfo.protocol = p.id;
                    break;
                case "mx":
                    typeInfo.remark = p.id;
                    break;
                case "yk":
                    typeInfo.tag = p.id;
                    break;
            }
        }

        // This case skips matching. A fresh RemoteInfo2 goes to EditDeviceActivity, started
        // through the activity as the match is, so its saved result closes the search.
        if (typeInfo.modelId == VendorCommon.MI_BRAND_ID &&
                (typeInfo.brandId == 1 || typeInfo.brandId == 12)) {
            RemoteInfo2 spTypeInfo = new RemoteInfo2();
            spTypeInfo.brandId = 10001;
            spTypeInfo.versionCode = VendorCommon.MI_YELLOW_ID;
            spTypeInfo.deviceType = spTypeInfo.brandId; // the edit screen reads the type as deviceType
            Intent intentToEdit = new Intent(activity, EditDeviceActivity.class);
            intentToEdit.putExtra("type_info", spTypeInfo);
            activity.startActivityForResult(intentToEdit, BrandSearchActivity.REQUEST_CODE_MATCH);
        } else {
            // Only this path forwards only_match_tv_power; the edit path above sends just the
            // fresh type info.
            Intent intent = new Intent(getActivity(), MatchIRActivityV52.class);
            intent.putExtra("type_info", typeInfo);
            intent.putExtra("only_match_tv_power", onlyMatchTvPower);
            // Started through the activity rather than the fragment, so the result reaches
            // BrandSearchActivity.onActivityResult with this exact request code.
            activity.startActivityForResult(intent, BrandSearchActivity.REQUEST_CODE_MATCH);

        }

    }


    /**
     * Each row view's tag must hold its position as an Integer; a null brand at that position is
     * ignored.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            DKBrandResponse.Brand brand = adapter.getItem(position);
            if (brand != null) {
                selectBrand(brand);
            }
        }
    };
}
