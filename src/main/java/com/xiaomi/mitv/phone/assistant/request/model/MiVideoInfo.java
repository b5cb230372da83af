/*
 * Holds one video card bound from six keys named like its fields; getters are given only for desc,
 * image_url, target and title.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class MiVideoInfo {

	@Binding
	private String sub_title;

	@Binding
	private String title;

	@Binding
	private String image_url;

	@Binding
	private String desc;

	@Binding
	private String hint_bottom;

	@Binding
	private String target;

	public String getDesc() {
		return desc;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getTarget() {
		return target;
	}

	public String getTitle() {
		return title;
	}

}
