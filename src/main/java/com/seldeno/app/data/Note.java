/*
 * A text note with priority and line count; the text starts empty, not null.
 */
package com.seldeno.app.data;

public final class Note implements Entity {
	private static final long serialVersionUID = 2195298221733228278L;

	public int priority;
	public int lineCount;
	public String text = "";
}
