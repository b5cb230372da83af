package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public class Folder implements Entity2 {
	private static final long serialVersionUID = -6358065578704438419L;
	public List<File2> files = new ArrayList<File2>();
	/**
	 * fileCount is not tied to files.size() by any code here.
	 */
	public int fileCount = 0;

	public static final class File2 implements Entity2, Comparable<File2> {

		private static final long serialVersionUID = 6579767242005830344L;
		public int fileId;
		public String path;
		public String fileName;
		public String mimeType;
		public String checksum;

		/**
		 * Sorts by fileName, case-sensitive; a null fileName throws NullPointerException.
		 */
		@Override
		public final int compareTo(File2 _other) {
			return fileName.compareTo(_other.fileName);
		}
	}
}
