/*
 * Holds search criteria: type, level, text fields, locale and lists of genres, channels, brands
 * and Team.Player items.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class SearchQuery implements Entity {
    private static final long serialVersionUID = 1L;
	public short type = 0;
	public short level = 0;
	public String title;
	/**
	 * Starts as an empty string, while title and summary start null.
	 */
	public String keyword = "";
	public String summary;
	public List<String> genreList = new ArrayList();
	public List<String> channelList = new ArrayList();
	public List<String> brandList = new ArrayList();
	public String country;
	public String language;
	public List<Team.Player> itemList = new ArrayList();
	
}
