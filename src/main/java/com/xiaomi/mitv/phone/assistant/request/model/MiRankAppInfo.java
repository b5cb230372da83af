/*
 * Wraps one ranking list, with the same @Model settings as MiCategoryAppInfo. The bound id, name
 * and "apps" array of MiAppInfo are read through getters.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class MiRankAppInfo {
	@Binding
	private int id;
	
	@Binding
	private String name;
	
	@Binding(key = "apps")
	private MiAppInfo[] miAppInfos;

	public int getId() {
		return id;
	}

	public MiAppInfo[] getMiAppInfos() {
		return miAppInfos;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("MiRankAppInfo{");
		sb.append("id=").append(id);
		sb.append(", name='").append(name).append('\'');
		// Arrays.toString prints "null" for an unset array and otherwise calls each MiAppInfo's
		// toString.
		sb.append(", miAppInfos=").append(Arrays.toString(miAppInfos));
		sb.append('}');
		return sb.toString();
	}
	
}
