package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListResult implements Entity2 {
	/**
	 * Reuses ChannelList.ChannelItem; total is not derived from channels.
	 */
	public List<ChannelList.ChannelItem> channels = new ArrayList();
	public int total = 0;
}
