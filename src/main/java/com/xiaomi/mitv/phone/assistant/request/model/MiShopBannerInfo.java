/*
 * Adapts a shop image into a VideoBannerInfo by copying its _id into id and its url into poster,
 * and keeps the image for getShopImageInfo.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.phone.remotecontroller.common.model.CustShopData;

public class MiShopBannerInfo extends VideoBannerInfo {

	private CustShopData.CustShopImage mShopImageInfo;

	public MiShopBannerInfo(CustShopData.CustShopImage shopImageInfo) {
		mShopImageInfo = shopImageInfo;
		id = mShopImageInfo._id;
		poster = mShopImageInfo.url;
	}

	public CustShopData.CustShopImage getShopImageInfo() {
		return mShopImageInfo;
	}

}
