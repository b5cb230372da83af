/*
 * Shows a two-page program guide in a ViewPager, hidden behind a terms-acceptance panel until the
 * account records agreement. onCreateView inflates the layout under the SDK theme and wires the
 * acceptance controls, the set-top-box switch and the search launcher. It then calls update(true)
 * to build the pager. Later calls from onResume, updateRecents or acceptance go through
 * update(false), which only refreshes the existing adapter's pages when that adapter was built on
 * the current child fragment manager. Otherwise it builds a new adapter, but only once an SDK
 * context exists and terms are agreed.
 */
package co.ralderia.sensy.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.R;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.RemoteManager;

public class EPGGuideFragment extends Fragment {
    private static final Logger LOGGER = new Logger(EPGGuideFragment.class.getName());

    EPGPagerAdapter mEPGPagerAdapter;

    ViewPager mViewPager;
    View view;
    View noInitView;
    CheckBox checkBox;
    View termsBtnView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is cloned with a themed context, so the layout resolves its attributes from
        // the SDK style rather than from the host activity's theme.
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SDKTheme);
        inflater = inflater.cloneInContext(contextThemeWrapper);
        view = inflater.inflate(R.layout.epg_guide_fragment, container, false);
        // The fragment object and its fields, including mEPGPagerAdapter, survive configuration
        // changes while the view is inflated again, so update must check whether the kept adapter
        // still matches.
        setRetainInstance(true);

        noInitView = view.findViewById(R.id.no_init_view);

        if (Account.get().hasAgreedTerms()) {
            noInitView.setVisibility(View.GONE);
        } else {
            noInitView.setVisibility(View.VISIBLE);

            // checkBox and termsBtnView are assigned only on this branch, and the listeners that
            // read them are also created only here.
            checkBox = (CheckBox) view.findViewById(R.id.terms_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is green while the box is checked and grey otherwise, and it
                    // stays clickable in both states. termsBtnView is assigned further down, but
                    // this runs only on a click after onCreateView has returned.
                    termsBtnView.setBackgroundResource(checkBox.isChecked() ? R.drawable.rounded_corners_brand_green : R.drawable.rounded_corners_brand_grey);
                }
            });

            TextView termsTextView = (TextView) view.findViewById(R.id.terms_description);
            termsTextView.setText(Html.fromHtml("I accept Sensy <b>Terms</b> and <b>Privacy Policy</b>"));
            termsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showTerms(getActivity());
                }
            });

            termsBtnView = view.findViewById(R.id.terms_link_button);
            termsBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the box unchecked, the user gets a message and the panel stays visible.
                    if (!checkBox.isChecked()) {
                        SensySDK.showMessage("Please indicate that you have read and agree to Sensy Terms and Privacy Policy");
                    } else {
                        Account.get().setAgreedTerms();
                        // On first acceptance, update(true) has built no adapter, so update(false)
                        // finds none to reuse and builds the pager now that terms are agreed.
                        update();
                        noInitView.setVisibility(View.GONE);
                    }
                }
            });
        }



        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        view.findViewById(R.id.btn_stb_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOGGER.info("Stb Switch Clicked");
                RemoteManager.onStbSwitchClicked();
            }
        });
        view.findViewById(R.id.search_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent showIntent = new Intent(Intent.ACTION_VIEW);
                showIntent.setClass(getContext(), EPGSearchActivity.class);
                startActivity(showIntent);
            }
        });
        // Forcing always builds a fresh adapter for this view's ViewPager, even when a kept
        // adapter exists.
        update(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    public void update() {
        update(false);
    }
    public void update(boolean forceUpdate) {
        // Reuse needs all three: not forced, an adapter exists, and its manager equals the current
        // child fragment manager; a different manager means the adapter belongs to an earlier one.
        boolean isAlreadySetup = (!forceUpdate && mEPGPagerAdapter != null && mEPGPagerAdapter.getFragmentManager().equals(getChildFragmentManager()));
        if(isAlreadySetup) {
            mEPGPagerAdapter.update(false);
            LOGGER.info("CNX Updating Guide Fragment");
        } else {
            // Without an SDK context or terms agreement nothing is built, and mEPGPagerAdapter
            // keeps its previous value.
            if(SensySDK.getContext() != null) {
                if (Account.get().hasAgreedTerms()) {
                    LOGGER.info("CNX Setting up Guide Fragment");
                    // Create an adapter that when requested, will return a fragment representing an object in
                    // the collection.
                    mEPGPagerAdapter = new EPGPagerAdapter(getChildFragmentManager());

                    // Set up the ViewPager, attaching the adapter.
                    mViewPager.setAdapter(mEPGPagerAdapter);

                    // Only after a new adapter is built are favorites and reminder status
                    // refreshed.
                    Backend.favoritesManager.updateFavorites();
                    Backend.remindersManager.updateReminderStatus();
                }
            }
        }
    }

    public void updateRecents(){
        update();
    }
}
