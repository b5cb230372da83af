/*
 * Filters the brand list by keyword and pushes the outcome to the view. The constructor registers
 * itself with the view and wraps the brands in a PinyinFilter that indexes each brand's display
 * name. search keeps, in filter order, every entry whose pinyin, fullPinyin or initials contain
 * the lowercased keyword, then calls setBrands and, if nothing matched, showNoResult. clearResults
 * sends an empty list without the message.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.brandsearch;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class BrandSearchPresenterImpl implements BrandSearchContract.BrandSearchPresenter {


    private BrandSearchContract.BrandSearchView view;

    private PinyinFilter<DKBrandResponse.Brand> brandList;

    public BrandSearchPresenterImpl(BrandSearchContract.BrandSearchView view, List<DKBrandResponse.Brand> brands) {
        this.view = view;
        view.setPresenter(this);
        this.brandList = new PinyinFilter<>(brands, DisplayNameProvider.getInstance());
    }


    private static String labelOf(DKBrandResponse.Brand area) {
        return area.getDisplayName();
    }

    private static String displayNameOf(DKBrandResponse.Brand area) {
        return area.getDisplayName();
    }


    @Override
    public void clearResults() {
        view.setBrands(Collections.<DKBrandResponse.Brand>emptyList());
    }

    @Override
    public void search(String keyword) {

        PinyinFilter<DKBrandResponse.Brand> filter = brandList;
        List searchedItems;
        // A null or empty keyword, or no indexed items, gives an empty result and therefore the
        // no-result message.
        if (keyword != null && !keyword.isEmpty() && filter.items != null && filter.items.size() != 0) {
            // Lowercased with the default locale, so "SO" and "so" give the same matches.
            String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
            searchedItems = new ArrayList<>();
            // an entry matches when any of its three searchable texts contains the keyword
            for (PinyinFilter.FilterItem<DKBrandResponse.Brand> entry : filter.items) {
                if (entry.pinyin.contains(lowerKeyword) || entry.fullPinyin.contains(lowerKeyword)
                        || entry.initials.contains(lowerKeyword)) {
                    searchedItems.add(entry.value);
                }
            }
        } else {
            searchedItems = Collections.EMPTY_LIST;
        }

        // setBrands hides the no-result view, so it must run before showNoResult.
        view.setBrands(searchedItems);
        if (searchedItems.size() == 0) {
            view.showNoResult();
        }

    }
}
