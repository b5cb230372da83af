/*
 * Builds a list of remote devices plus an optional ad row and binds each row's view.
 * rebuildEntries reads IR, TYPE_WIFI and TYPE_BLUETOOTH devices from DeviceModelManager into four
 * keyed sections, flattens them into entries and notifies the list; getView reads entries by
 * position. refresh asks for a location through LocationCallback, and onLocationResult stores it
 * and rebuilds so IR rows can be ordered and labelled by distance. adInfo and advPending are
 * shared by the build step, row binding and the ad click listeners.
 */
package com.xiaomi.mitv.phone.remotecontroller.global;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ad.AdUtils;
import com.xiaomi.mitv.phone.remotecontroller.ad.model.AdInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.LocationHelper;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.PatternDevice;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DeviceInfoFactory;
import com.xiaomi.mitv.phone.remotecontroller.utils.NetworkUtils2;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.LoadRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public final class ControllerListAdapter extends BaseAdapter {
	public static final String TAG = "ControllerListAdapter";
	/**
	 * These are section indices in display order, and TYPE_NONE holds the ad slot, so the ad row
	 * comes before every device row. TYPE_OTHER serves only as the section count (indices 0 to 3)
	 * and as a loop bound.
	 */
	private static final int TYPE_NONE = 0;
    private static final int TYPE_IR = 1;
    private static final int TYPE_WIFI = 2;
    private static final int TYPE_BLUETOOTH = 3;
    private static final int TYPE_OTHER = 4;
    private static final int ADV_TYPE = -995;

    /**
     * Holds one SparseArray per section, recreated by rebuildEntries. Keys set the row order
     * within a section, because valueAt walks keys in ascending order.
     */
    private List<SparseArray<ListEntry>> sections = new ArrayList<SparseArray<ListEntry>>();
    Context context; 
    /**
     * Set when an ad is assigned and cleared by the first completed ad image load. This tracks the
     * VIEW event once per assignment instead of on every rebind.
     */
    public boolean advPending;
    /**
     * The value -10000 means no location is known yet. formatDistance returns empty text while
     * latitude holds it, and onLocationResult replaces both values on success.
     */
    double latitude = -10000;
    double longitude = -10000;
    private List<ListEntry> entries = new ArrayList<ListEntry>();

	private android.view.View.OnClickListener clickListener;
	private android.view.View.OnLongClickListener longClickListener;

    public ControllerListAdapter(Context context, View.OnClickListener listener, final View.OnLongClickListener longClickListener) {
		this.context = context;
		clickListener = listener;
		this.longClickListener = longClickListener;
		rebuildEntries();
	}

	/**
	 * Represents one row. viewType is ADV_TYPE for the ad row. For an IR row backed by a
	 * MatchRecord, it holds the distance computed in rebuildEntries, which getView later passes to
	 * formatDistance. For every other row it stays TYPE_NONE.
	 */
	public final class ListEntry {
		public int viewType = TYPE_NONE;
		public RemoteDevice deviceItem = null;
	}
	
	private final class ViewHolder {
		View contentGroup;

		View advGroup;
		ImageView advImage;
		ImageView advCornerBottom;
		ImageView advCornerTop;
		View advSubtitleGroup;
		TextView advSubtitle;
		TextView advDetail;
		View advImgGroup;
		ImageView advCloseBtn;

		View groupGroup;
		TextView groupName;
		View groupBtn;
		ImageView deviceIcon;
		TextView title;
		TextView subtitle;
		TextView subtitleRight;
		TextView btnBottom;
		ImageView deviceTypeIcon; /* for wifi and bluetooth devices */
		TextView deviceStatus; /* for wifi device */
		View itemDivider;
	}
	
	public AdInfo adInfo;
	
	/**
	 * Returns null when no use was recorded. Otherwise it picks the largest unit below the elapsed
	 * time and truncates by integer division: 150000 ms gives 2 with the minute string, and
	 * 90000000 ms gives 1 with the day string. Anything up to one minute, including a future
	 * timestamp, gives just_used.
	 */
	private String formatLastUsed(long timeStamp) {
		if (timeStamp <= 0) return null;
		
    	long diff = System.currentTimeMillis() - timeStamp;
    	String text = "";
    	if (diff <= 60 * 1000) {
    		text = context.getResources().getString(R.string.just_used);
    	} else if (diff < 60 * 60 * 1000) {
    		text = context.getString(R.string.last_use_frame, 
    				"" + (diff / (60*1000)) + context.getResources().getString(R.string.minute));
    	} else if (diff < 24 * 60 * 60 * 1000) {
    		text = context.getString(R.string.last_use_frame, 
    				"" + (diff / (60*60*1000)) + context.getResources().getString(R.string.hour));
    	} else {
    		text = context.getString(R.string.last_use_frame, 
    				"" + (diff / (24*60*60*1000)) + context.getResources().getString(R.string.day));
    	}
    	return text;
	}

	 private void setAdvInfo(AdInfo ad) {
		new StringBuilder("setAdvUrl ").append(ad);
        advPending = true;
	    adInfo = ad;
		rebuildEntries();
	}

	/**
	 * Keeps the coordinates and rebuilds only on success. A false result leaves the previous
	 * coordinates, or the -10000 sentinel, in place.
	 */
	void onLocationResult(Boolean result, double lat, double lon) {
		new StringBuilder("getLocation result: ").append(result);
		if (result) {
			latitude = lat;
			longitude = lon;
			rebuildEntries();
		}
	}

	 void showAdv() {
		AdUtils.getInstance().onAdClick(context, adInfo);
	}
	 
	 /**
	  * Returns a section index only for the first row of a non-empty section, which is where a
	  * group header goes; other positions give -1. It adds up section sizes as it walks, and the
	  * inner loop skips empty sections except the last. With sizes 1, 3, 2, 0: position 0 gives 0,
	  * position 1 gives TYPE_IR, position 4 gives TYPE_WIFI, and position 2 gives -1.
	  */
	 private int getSectionForPosition(int position) {
		 int idx = 0;
		 for(int i = 0; i < TYPE_OTHER; i += 1) {			  
			  while (sections.get(i).size() == 0 && i < TYPE_OTHER - 1) {
				  i+= 1;
			  }				  
			  if (idx == position) {
				  return i;
			  }
			  idx += sections.get(i).size();
		}
		return -1;
	 }

	 /**
	  * Records "1.1.f.1", the same key that rebuildEntries and getView test with
	  * isNotRecentlyShown. It then notifies the list so rows rebind; entries are not rebuilt here.
	  */
	 void reportAdvExposure() {
		AdUtils util = AdUtils.getInstance();
		util.recordEntry("1.1.f.1");
		notifyDataSetChanged();
	 }

	/**
	 * Returns null for the ad row and for positions at or past the end. The position must not be
	 * negative.
	 */
	public final RemoteDevice getDeviceItem(int position) {
		RemoteDevice device = null;
		if (entries != null && position < entries.size()) {
			device = entries.get(position).deviceItem;
		}
		return device;
	}

	/**
	 * Rebuilds at once with the coordinates already held, then asks for a fresh location.
	 * LocationCallback passes the answer to onLocationResult, which rebuilds again on success.
	 */
	public final void refresh() {
		rebuildEntries();
		LocationHelper.getInstance().requestLocation(false, new LocationCallback(this));
	}
	
	/**
	 * Returns empty text while no location is known or when dist is 4000000 or more. Values up to
	 * 10, negatives included, give less_than_10m. From 1000 up, 1234 becomes round(123.4) = 123,
	 * then 1.23, and "#.##" drops trailing zeros, so 1500 shows 1.5. Below 1000 the integer is
	 * inserted as it is.
	 */
	private String formatDistance(int dist) {
		String text = "";
		if (latitude == -10000) {
			return text;
		}
		
		if		(dist <= 10)			text = context.getString(R.string.less_than_10m);
		else if	(dist >= 4000000)		text = "";
		else if	(dist >= 1000) {
			DecimalFormat dffmt = new DecimalFormat("#.##");
			double dd = Math.round(dist / 10.0) / 100.0;
		text = String.format(context.getString(R.string.rc_add_distance_km), dffmt.format(dd));
		} else {
			text = String.format(context.getString(R.string.rc_add_distance), Integer.valueOf(dist));
		}
			
		return text;
		
	}

	/**
	 * Recreates sections and entries from scratch on each call, rereading device lists from
	 * DeviceModelManager, and then notifies the list. The constructor, refresh, setAdvInfo and
	 * onLocationResult all call it.
	 */
	@SuppressLint("UseValueOf")
	public final void rebuildEntries() {
		sections.clear();
		for(int i = 0; i < TYPE_OTHER; i += 1) {
			sections.add(new SparseArray<ListEntry>());
		}
		List<RemoteDevice> irAll = new ArrayList<RemoteDevice>();
		// IR devices appear only when the IR feature is shown. Devices with a positive timeStamp
		// are taken out, sorted newest first and placed ahead of the rest, which keep the
		// manager's order.
		if (AppConfig.isShowIrFunction()) {
			List<RemoteDevice> ir = DeviceModelManager.SingletonHolder.getInstance().getAllDevices();
			List<RemoteDevice> irSelected = new ArrayList<RemoteDevice>();
			for (RemoteDevice r : ir) {
				if (r.timeStamp > 0) {
					irSelected.add(r);
				}
			}
			if (irSelected.size() > 0) {
				ir.removeAll(irSelected);
				Collections.sort(irSelected, new Comparator() {
					private int compareByTimeStamp(RemoteDevice o1, RemoteDevice o2) {
						return o1.timeStamp > o2.timeStamp ? -1 : (o1.timeStamp < o2.timeStamp ? 1 : 0);
					}
					public int compare(Object obj1, Object obj2) {
						return compareByTimeStamp((RemoteDevice) obj1, (RemoteDevice) obj2);
					}
				});
			}
			irAll.addAll(irSelected);
			irAll.addAll(ir);
		}
		List<RemoteDevice> wifi = DeviceModelManager.SingletonHolder.getInstance().getMilinkDevicesCopy();
		List<RemoteDevice> wifinRecent = DeviceModelManager.SingletonHolder.getInstance().getRecentDevicesCopy();
		List<RemoteDevice> wifinSecondary = DeviceModelManager.SingletonHolder.getInstance().getSecondaryDevicesCopy();
		List<RemoteDevice> all = new ArrayList<RemoteDevice>();
		all.addAll(irAll);
		all.addAll(wifi);
		all.addAll(wifinRecent);
		all.addAll(wifinSecondary);
		SparseArray<ListEntry> irList = sections.get(TYPE_IR);
		SparseArray<ListEntry> wifiList = sections.get(TYPE_WIFI);
		SparseArray<ListEntry> bluetoothList = sections.get(TYPE_BLUETOOTH);
		SparseArray<ListEntry> advList = sections.get(TYPE_NONE);//To save adv object
		// The slot index carries over from one IR device to the next
		int idx = 0;
		// idx is the key for the next IR row. Used MatchRecord devices come first and keep the
		// running idx, so they take 0, 1, 2 and so on. An unused MatchRecord restarts at its
		// distance, and a PatternDevice restarts at 100. A taken key moves the row to the next
		// free key. Example: two recent devices take 0 and 1, and an unused device at distance 1
		// collides and lands at 2.
		for (RemoteDevice dev : all) {
			ListEntry li = new ListEntry();
			li.deviceItem = dev;
			// IR controller types
			if (dev.type == 101 || dev.type == 102
                    || dev.type == 109){
				if (dev.device instanceof MatchRecord) {
					MatchRecord mr = (MatchRecord) dev.device;
					li.viewType = LocationHelper.calculateDistance(mr.getLatitude(), mr.getLongitude(), latitude, longitude);
					if (dev.timeStamp == 0) {//Recent brand always first.
						idx = li.viewType;// The closer device higher;
					}
				} else if (dev.device instanceof PatternDevice) {
					idx = 100;
				}
				while (irList.get(idx) != null) {
					idx += 1;
				}
				irList.put(idx, li);
			} else if (dev.type == 100) {
				// Type 100 and type 105 rows are appended in arrival order under keys 0, 1, 2 and
				// so on. A device whose type matches no branch gets no row.
				wifiList.append(wifiList.size(), li);
			} else if (dev.type == 105) {
				bluetoothList.append(bluetoothList.size(), li);
			}
		}
		//Here, to handle adv item
		if (adInfo != null && AppConfig.isMainlandChinaRegion() && adInfo.getImageUrl() != null && adInfo.getImageUrl().length() > 0
				&& AdUtils.getInstance().isNotRecentlyShown("1.1.f.1")) {
			// The ad row needs at least one device row, and its key is 0 because the sections were
			// just recreated. The analytics call is wrapped so that a failure there cannot stop
			// the rebuild.
			if (irList.size() != 0 || wifiList.size() != 0 || bluetoothList.size() != 0) {
				ListEntry le = new ListEntry();
				le.viewType = ADV_TYPE;
				advList.append(advList.size(), le);
				try {
					HashMap<String, String> startEvent = new HashMap<String, String>();
					startEvent.put("ir", "" + irList.size());
					Analytics2.trackEvent("Advertise", "ir_ctrl_count", startEvent);
				} catch (Exception e) {
				}
			}
		}
		// Sections are read in index order, and each SparseArray by ascending key. entries
		// therefore holds the ad row, then IR rows by key, then TYPE_WIFI rows, then
		// TYPE_BLUETOOTH rows.
		entries.clear();
		for (SparseArray<ListEntry> p0 : sections) {
			for (int i = 0; i < p0.size(); i += 1) {
				entries.add(p0.valueAt(i));
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.entries.size();
	}

	@Override
	public Object getItem(int position) {
		return (entries != null && position < entries.size()) ? entries.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled view keeps its old visibility, images, listeners and background, so each branch
	 * below resets what it does not set itself. The constructor's listeners are attached only when
	 * a view is first inflated.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.home_controller_list_item, null);
			holder = new ViewHolder();
			holder.advGroup = convertView.findViewById(R.id.adv_group);
			holder.advImage = (ImageView)convertView.findViewById(R.id.adv_image);
			holder.advCornerBottom = (ImageView)convertView.findViewById(R.id.adv_corner_bottom);
			holder.advCornerTop = (ImageView)convertView.findViewById(R.id.adv_corner_top);
			holder.advSubtitleGroup = convertView.findViewById(R.id.adv_subtitle_group);
			holder.advSubtitle = (TextView)convertView.findViewById(R.id.adv_subtitle);
			holder.advDetail = (TextView)convertView.findViewById(R.id.adv_detail);
			holder.advImgGroup = convertView.findViewById(R.id.adv_img_group);
			holder.advCloseBtn = (ImageView)convertView.findViewById(R.id.adv_close_btn);
			
			holder.groupBtn = convertView.findViewById(R.id.group_btn);
			holder.groupGroup = convertView.findViewById(R.id.group_group);
			holder.groupBtn = convertView.findViewById(R.id.group_btn);
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.subtitleRight = (TextView) convertView.findViewById(R.id.subtitle_r);
			holder.btnBottom = (TextView) convertView.findViewById(R.id.btn_bottom);
			holder.deviceTypeIcon = (ImageView) convertView.findViewById(R.id.device_type_icon);
			holder.deviceStatus = (TextView) convertView.findViewById(R.id.device_status);
			holder.itemDivider = convertView.findViewById(R.id.item_divider);
			convertView.setTag(holder);
			holder.contentGroup = convertView.findViewById(R.id.content_group);
			holder.contentGroup.setOnClickListener(this.clickListener);
			holder.groupBtn.setOnClickListener(this.clickListener);
			holder.contentGroup.setOnLongClickListener(longClickListener);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set again on every bind, because a recycled view may have served another position.
		holder.contentGroup.setTag(Integer.valueOf(position));

		ControllerListAdapter.ListEntry entry = (ControllerListAdapter.ListEntry) getItem(position);
		RemoteDevice device = entry == null ? null : entry.deviceItem;
		if (device == null) {
			holder.deviceIcon.setVisibility(View.GONE);
			holder.title.setVisibility(View.GONE);
	    	holder.subtitle.setVisibility(View.GONE);
	    	holder.subtitleRight.setVisibility(View.GONE);
	    	holder.deviceTypeIcon.setVisibility(View.GONE);
	    	holder.deviceStatus.setVisibility(View.GONE);
	    	// The ad is drawn only if its conditions still hold at bind time. These include
	    	// getNetworkType returning 1 and the same recent-display check used at build time.
	    	// Otherwise the ad group is hidden and its image cleared.
	    	if (entry != null && entry.viewType == ADV_TYPE
					&& AppConfig.isMainlandChinaRegion() && NetworkUtils2.getNetworkType(context) == 1
	    			&& adInfo != null && adInfo.getImageUrl() != null && AdUtils.getInstance().isNotRecentlyShown("1.1.f.1")) {
	    		holder.groupGroup.setVisibility(View.GONE);
	    		holder.contentGroup.setVisibility(View.GONE);
	    		holder.btnBottom.setVisibility(View.GONE);
	    		holder.advGroup.setVisibility(View.VISIBLE);
	    		if (adInfo.getCornerBottom() != null && adInfo.getCornerBottom().length() > 0) {
	    			ImageLoader.request(context).load(adInfo.getCornerBottom()).into(holder.advCornerBottom);
	    			holder.advCornerBottom.setVisibility(View.VISIBLE);
	    		} else {
	    			holder.advCornerBottom.setVisibility(View.INVISIBLE);
	    			holder.advCornerBottom.setImageResource(0);
	    		}
				// Hidden first on each bind. It is shown below only when there is no top corner
				// image and the target is a closeable AdInfo.Intenter.
				holder.advCloseBtn.setVisibility(View.GONE);
	    		if (adInfo.getCornerTop() != null && adInfo.getCornerTop().length() > 0) {
	    			ImageLoader.request(context).load(adInfo.getCornerTop()).into(holder.advCornerTop);
					holder.advCornerTop.setVisibility(View.VISIBLE);
					holder.advCornerTop.setClickable(false);
					holder.advCornerTop.setOnClickListener(null);
				} else {
					if (adInfo.getTargetInfo() != null && (adInfo.getTargetInfo() instanceof AdInfo.Intenter)
							&& ((AdInfo.Intenter)adInfo.getTargetInfo()).getCloseable() == 1) {//Only closeable is true, we then show the delete button
						holder.advCloseBtn.setClickable(true);
						holder.advCloseBtn.setOnClickListener(AdvCloseClickListener.of(this));
						holder.advCloseBtn.setVisibility(View.VISIBLE);
					}
					// Clickability, listener, image and visibility are all reset, because this
					// view may have shown a top corner image on an earlier bind.
					holder.advCornerTop.setClickable(false);
					holder.advCornerTop.setOnClickListener(null);
	    			holder.advCornerTop.setImageResource(0);
					holder.advCornerTop.setVisibility(View.INVISIBLE);
	    		}
	    		if (adInfo.getSubTitle() != null && adInfo.getSubTitle().length() > 0) {
					new StringBuilder("mAdInfo.getSubTitle() = ").append(adInfo.getSubTitle());
	    			holder.advSubtitleGroup.setVisibility(View.VISIBLE);
	    			holder.advSubtitle.setText(adInfo.getSubTitle());
					holder.advDetail.setOnClickListener(AdvDetailClickListener.of(this));
	    		} else {
	    			holder.advSubtitleGroup.setVisibility(View.GONE);
	    		}
				ImageConfig.Builder imageConfigBuilder = ImageLoader.request(context).load(adInfo.getImageUrl());
				// Tracks the VIEW event on the first completed load after advPending is set,
				// whether or not the load succeeded. Later rebinds find advPending false and track
				// nothing.
				imageConfigBuilder.callback = new LoadRequest.LoadCallback<Object>() {
					private void trackView() {
						if (advPending) {
							advPending = false;
							AdUtils.trackEvent(adInfo, "VIEW");
							HashMap<String, String> showEvent = new HashMap<String, String>();
							showEvent.put("action", "VIEW");
							Analytics2.trackEvent("Advertise", "controller", showEvent);
						}
					}

					@Override
					public void onLoadComplete(boolean success, ImageView imageView, Object data) {
						trackView();
					}
				};
				imageConfigBuilder.into(holder.advImage);
				holder.advImgGroup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adInfo != null) {
							AdUtils.getInstance().onAdClick(context, adInfo);
						}
					}
				});
	    	} else {
	    		holder.btnBottom.setVisibility(View.VISIBLE);
	    		holder.advImage.setImageResource(0);
	    		holder.advGroup.setVisibility(View.GONE);
	    	}
		} else {
			// Reset on each bind, because a recycled view may still carry the top-item background
			// set below for devices with a recorded use.
			holder.contentGroup.setBackgroundResource(R.drawable.list_item_bg);
	    	holder.btnBottom.setVisibility(View.GONE);
			holder.deviceIcon.setImageResource(DeviceInfoFactory.getExtendedHomeIcon(device.getKind()));
	    	holder.deviceIcon.setVisibility(View.VISIBLE);
	    	holder.title.setText(device.name);
	    	holder.title.setVisibility(View.VISIBLE);
	    	holder.subtitle.setVisibility(View.GONE);
	    	holder.subtitleRight.setVisibility(View.GONE);
	    	if (device.type == 100) {	    		
	    		holder.deviceTypeIcon.setVisibility(View.VISIBLE);
	    		holder.deviceTypeIcon.setImageResource(R.drawable.ic_wifi_v5);
	    		DeviceInfo deviceInfo = (DeviceInfo)device.device;
	    		// Grey is used only for a device that is discovered but not connected. Both other
	    		// states use the blue color.
	    		holder.deviceStatus.setTextColor(deviceInfo.discovered && !deviceInfo.connected ? 0xFF666666 : context.getResources().getColor(R.color.v5_blue_color));
	    		if (!deviceInfo.discovered) {
	    			holder.deviceStatus.setText(R.string.milink_device_newfound);
	    		} else {
		    		if (deviceInfo.connected) {
		    			holder.deviceStatus.setText(R.string.milink_device_online);				
		    		} else {
		    			holder.deviceStatus.setText(R.string.milink_device_offline);
		    		}
	    		}
	        	holder.deviceStatus.setVisibility(View.VISIBLE);
	    	} else if (device.type == 105) {
	    		holder.deviceTypeIcon.setVisibility(View.VISIBLE);
	    		holder.deviceTypeIcon.setImageResource(R.drawable.ic_bluetooth_v5);
	    		holder.deviceStatus.setVisibility(View.GONE);
			} else if (device.type == 109) {
	    		holder.deviceTypeIcon.setVisibility(View.GONE);
	    		holder.deviceStatus.setVisibility(View.GONE);
	    	} else {
				if (device.timeStamp > 0) {
		        	holder.contentGroup.setBackgroundResource(R.drawable.list_top_item_bg);
		    	}
	    		holder.deviceTypeIcon.setVisibility(View.GONE);
	    		holder.deviceStatus.setVisibility(View.GONE);
	    		if (device.device instanceof MatchRecord) {
	    			MatchRecord m = (MatchRecord)device.device;
	        		if (device.needsSync()) {
	        			holder.subtitle.setText(context.getString(R.string.from_share, m.getWifiSsid()));
	        			holder.subtitle.setVisibility(View.VISIBLE);
	        		}
	        		holder.subtitleRight.setVisibility(View.VISIBLE);
	        		// entry.viewType holds the distance that rebuildEntries computed for
	        		// MatchRecord rows.
	        		holder.subtitleRight.setText(formatDistance(entry.viewType));
	    		}
	    	}
	    	holder.contentGroup.setVisibility(View.VISIBLE);
	    	if (holder.advGroup.getVisibility() == View.VISIBLE) {
	    		holder.advImage.setImageResource(0);
	    	}
	    	holder.advGroup.setVisibility(View.GONE);
		}

		// A group header appears only on the first row of a device section, as reported by
		// getSectionForPosition. The ad section (0) and the -1 returned for other rows reach
		// default, which hides it.
		if (AppConfig.isShowIrFunction()) {
			holder.groupGroup.setVisibility(View.VISIBLE);
			holder.groupBtn.setVisibility(View.GONE);
			int type = getSectionForPosition(position);// position is based on the viewlist.
			switch(type) {
				case ControllerListAdapter.TYPE_WIFI:
					holder.groupName.setText(R.string.ir_device_wifi);
					break;
	        	case TYPE_BLUETOOTH:
	        		holder.groupName.setText(R.string.device_bluetoothi);
	            	break;
				case TYPE_IR:
					// The group button is shown only in the IR header, and only once
					// DeviceModelManager.loaded is true.
					if (AppConfig.isShowIrFunction() && DeviceModelManager.loaded.get()) {
						holder.groupBtn.setVisibility(View.VISIBLE);
					}
					holder.groupName.setText(R.string.ir_device_ir);
					break;
	            default:
	            	holder.groupGroup.setVisibility(View.GONE);
	            	break;
			}
		} else {
			holder.groupGroup.setVisibility(View.GONE);
		}
		return convertView;
	}

}
