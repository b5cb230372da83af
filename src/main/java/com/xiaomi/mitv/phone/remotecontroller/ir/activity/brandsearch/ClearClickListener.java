/*
 * Handles taps on the search bar's clear button: it clears the presenter's results when one is
 * set, empties the fragment's search field and hides the button. It reads the fragment's fields at
 * click time, so they must already be set in onActivityCreated.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import android.view.View;

final class ClearClickListener implements View.OnClickListener {

    private final BrandSearchFragment brandSearchFragment;

    private ClearClickListener(BrandSearchFragment brandSearchFragment) {

        this.brandSearchFragment = brandSearchFragment;
    }

    public static View.OnClickListener create(BrandSearchFragment brandSearchFragment) {

        return new ClearClickListener(brandSearchFragment);
    }

    @Override
    public void onClick(View view) {
        if (brandSearchFragment.presenter != null) {
            brandSearchFragment.presenter.clearResults();
        }
        brandSearchFragment.searchEdit.setText("");
        brandSearchFragment.clearButton.setVisibility(View.GONE);
    }
}
