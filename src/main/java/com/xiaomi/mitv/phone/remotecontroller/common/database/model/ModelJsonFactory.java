/*
 * Adapts MatchRecord parsing to the RemoteProfile.JsonParser interface through one shared
 * instance.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

import org.json.JSONObject;

/**
 * The parser interface is used as a raw type, so parse returns Object. Callers of
 * MatchRecord.FACTORY receive a MatchRecord created by MatchRecord.fromJson.
 */
final class ModelJsonFactory implements RemoteProfile.JsonParser {

	/**
	 * One instance exists, and the private constructor stops any more from being made.
	 */
	private static final ModelJsonFactory INSTANCE = new ModelJsonFactory();

	private ModelJsonFactory() {
	}

	public static RemoteProfile.JsonParser getInstance() {
		return INSTANCE;
	}

	@Override
	public final Object parse(JSONObject data) {
		return MatchRecord.fromJson(data);
	}

}
