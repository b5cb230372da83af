/*
 * Describes a device (name, brand, model, remote type, code sets, icon URL and its IR functions)
 * and can turn its type name into a localized title read from another installed application's
 * string resources. resolveLocalizedTitle picks a resource name by matching the type against
 * DeviceTypes constants, then loads that string. fillLocalizedName stores the raw type and tries
 * the whole type; if that fails, it retries with the text before the last space and re-appends the
 * rest. When every lookup fails, localizedName stays equal to the raw type.
 */
package com.ixsavo.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class DeviceInfo {
	static String TAG = "Device";
	
	public String name = "";
	public String brand = "";
	public String model = "";
	public String remoteType = "";
	public int deviceType = 0;
	public int[] codeSets = null;
	public String iconUrl = "";

	/**
	 * The constructor overwrites this default with its argument, which may be null.
	 */
	public List<IrCodeSet> functions = new ArrayList<IrCodeSet>();
	
	public String rawName = "";
	// Localized title. e.g. TV(English) vs Fernseher(Deutsch) vs TV(EspaÃ±ol)
	public String localizedName = "";
	
	public DeviceInfo(String _name, String _brand, String _model, String _remoteType,
					  int _deviceType, int[] _codeSets, String _iconUrl, List<IrCodeSet> _functions) {
		name = _name;
		brand = _brand;
		model = _model;
		remoteType = _remoteType;
		deviceType = _deviceType;
		codeSets = _codeSets;
		iconUrl = _iconUrl;
		functions = _functions;
	}

	/**
	 * Get the Resources instance of QRemote application, and then load the string from resources.
	 * 
	 * @param type title type
	 * @return localized title
	 */
	static String resolveLocalizedTitle(String type, Context context) {
		String title = null;

		PackageManager pkgManager = context.getPackageManager();

		Resources qremoteRes = null;

		try {
			// If the package is not installed, the method logs a warning and returns null before
			// checking the type at all.
			qremoteRes = pkgManager.getResourcesForApplication("com.lge.qremote");
		} catch (PackageManager.NameNotFoundException e) {
			Log
			.w(TAG,
			"com.lge.qremote package can not be found, string resources won't be extracted.");
			return null;
		}

		if (qremoteRes != null) {
			int id = -1;

			// Each check is an exact, case-sensitive equals: "TV" matches, while "tv" or "TV 2"
			// leave id unchanged.
			if (DeviceTypes.TYPE_TV.equals(type)) {
				id = qremoteRes.getIdentifier("title_tv_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_STB.equals(type)) {
				id = qremoteRes.getIdentifier("title_iptv_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_AUDIO.equals(type)) {
				id = qremoteRes.getIdentifier("title_audio_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_AIR_CON.equals(type)) {
				id = qremoteRes.getIdentifier("title_aircon_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_DVD_BD.equals(type)) {
				id = qremoteRes.getIdentifier("title_dvd_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_BLURAY.equals(type)) {
				id = qremoteRes.getIdentifier("title_bluray_chck", "string", "com.lge.qremote");
			}
			if (DeviceTypes.TYPE_VIDEO_PROJECTOR.equals(type)) {
				id = qremoteRes.getIdentifier("title_projector_chck", "string", "com.lge.qremote");
			}

			// getIdentifier returns 0 for an unknown resource name, which skips the load. A
			// NotFoundException from getString is swallowed, and the method then returns null.
			if (id != 0) {
				try {
					title = qremoteRes.getString(id);
					if (title != null) {
						return title;
					} else {
						Log.w(TAG, "The resource string is not found. It's the edited device name.");
					}
				} catch (Resources.NotFoundException e) {
					// Invalid resource: fall through and return null.
				}
			}
		}

		new StringBuilder().append("There is no matched title for this device { ") .append(type).append(" }. Return null.");

		return title;
	}
	
	/**
	 * Example: for type "TV 2" the full lookup fails, so the prefix "TV" is tried; if it resolves,
	 * localizedName becomes that title plus " 2", with the postfix keeping its leading space. A
	 * null type only logs a warning and leaves both names as they were.
	 */
	private void fillLocalizedName(Context context, String type) {
		if (type != null) {
			rawName = type;
			localizedName = type;
			String title = resolveLocalizedTitle(type, context);
			
			if (title != null) {
				localizedName = title;
			} else {
				// Only the last space splits, so "Video Projector 3" tries "Video Projector",
				// which equals TYPE_VIDEO_PROJECTOR.
				int last_space = type.lastIndexOf(" ");
				if (last_space != -1) {
					String prefix = type.substring(0,last_space);
					String postfix = type.substring(last_space);
					String prefix_title = resolveLocalizedTitle(prefix,context);
					if (prefix_title != null) {
						localizedName = prefix_title + postfix;
					}
				} else {
					//there is no resource for this title. same raw_name.
				}
			}
			
		} else {
			Log
					.w(TAG,
							"The device name is NULL. fillLocalizedName failed.");
		}
	}
}
