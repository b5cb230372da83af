/*
 * Describes a dynamic form: a title, a published flag and an ordered list of fields, each with a
 * kind code, name, label, default value, placeholder, pattern and help text.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态表单
 *
 */
public class Form implements Entity {

	public boolean published;
	public String title;
	public List<FormField> fields = new ArrayList<FormField>();

	public static final class FormField implements Entity {
		public short kind;
		public String name;
		public String label;
		public String defaultValue;
		public String placeholder;
		public String pattern;
		public String helpText;
	}
}
