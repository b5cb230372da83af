/*
 * Holds a poster's address, bound from the "cdn" key into url, together with its md5 string;
 * toString prints both for logging.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class PosterInfo {

	@Binding
	private String md5;
	@Binding(key = "cdn")
	private String url;

	public String getMd5() {
		return md5;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PosterInfo{");
		sb.append("md5='").append(md5).append('\'');
		sb.append(", url='").append(url).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
