/*
 * Defines the two sides of brand search: the view shows a brand list or a no-result state and
 * receives its presenter, and the presenter filters by keyword or clears the list.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;

import java.util.List;

public interface BrandSearchContract {

    interface BrandSearchPresenter {

        void search(String keyword);

        void clearResults();

    }

    interface BrandSearchView {

        void setBrands(List<DKBrandResponse.Brand> brands);

        void setPresenter(BrandSearchPresenter presenter);

        void showNoResult();
    }
}
