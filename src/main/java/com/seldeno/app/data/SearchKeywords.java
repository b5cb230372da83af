/*
 * Holds a name, code, title and description with lists of brands, channels, categories and
 * keywords, each empty on creation.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class SearchKeywords implements Entity {
	private static final long serialVersionUID = -2105076275779533457L;
	public List<String> brands = new ArrayList();
	public String name;
	public String code;
	public String title;
	public List<String> channels = new ArrayList();
	public String description;
	public List<String> categories = new ArrayList();
	public List<String> keywords = new ArrayList();
	
}
