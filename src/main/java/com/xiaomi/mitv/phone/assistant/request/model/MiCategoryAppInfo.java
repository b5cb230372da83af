/*
 * Wraps one category's app list. The @Model annotation names "data", "status_msg" and "status" for
 * the enclosing response, and the bound id, total and "apps" array are read through getters.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class MiCategoryAppInfo {
	@Binding
	private int id;
	
	/**
	 * getMiAppInfos returns this same array, not a copy, so a caller's changes reach this object.
	 */
	@Binding(key = "apps")
	private MiAppInfo[] miAppInfos;
	
	@Binding
	private int total;

	public int getId() {
		return id;
	}

	public MiAppInfo[] getMiAppInfos() {
		return miAppInfos;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MiRankAppInfo{");
		sb.append("id=").append(id);
		sb.append(", total='").append(total).append('\'');
		sb.append(", miAppInfos=").append(Arrays.toString(miAppInfos));
		sb.append('}');
		return sb.toString();
	}
}
