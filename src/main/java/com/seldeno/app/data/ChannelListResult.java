/*
 * Same shape as ChannelList, reusing its entry type for a channel list and total.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListResult implements Entity {
	public List<ChannelList.ChannelItem> channels = new ArrayList();
	public int total = 0;
}
