/*
 * Holds a folder's files, which sort by name, and a file count stored apart from the list.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class Folder implements Entity {
	private static final long serialVersionUID = -6358065578704438419L;
	public List<File> files = new ArrayList<File>();
	public int fileCount = 0;

	public static final class File implements Entity, Comparable<File> {

		private static final long serialVersionUID = 6579767242005830344L;
		public int fileId;
		public String path;
		public String fileName;
		public String mimeType;
		public String checksum;

		@Override
		public final int compareTo(File _other) {
			// Sorts by fileName using String.compareTo, so order is case-sensitive and a null
			// fileName on either side throws NullPointerException.
			return fileName.compareTo(_other.fileName);
		}
	}
}
