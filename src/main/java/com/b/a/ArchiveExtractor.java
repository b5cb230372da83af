/*
 * Extracts a RAR archive into an output folder by walking its file headers in order until the next
 * header is null. Directory entries are created as folders, and each file entry is written through
 * its own output stream after its parent folders exist. Any entry whose resolved path falls
 * outside the output folder raises an IOException. Errors are rethrown after the finally block
 * closes whichever stream or archive is still open.
 */
package com.b.a;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @ClassName: ArchiveExtractor
 * @Description: 压缩文件解压
 * 
 */
public final class ArchiveExtractor {
	// 解压压缩文件
	public static boolean extractArchive(String zipFile, String outputFolder)
			throws Exception {
		Archive archive = null;
		FileOutputStream out = null;
		try {
			archive = new Archive(new File(zipFile));
			// 循环entry
			while (true) {
				// 内容
				FileHeader entry = archive.nextFileHeader();
				// 结束
				if (entry == null) {
					break;
				}
				// 名称中没有"."的目录条目在此创建
				new StringBuilder("fh1-->" + entry.getFileNameString().trim()).toString();
				// A directory entry whose trimmed name has no "." is created as a directory
				// here.
				if (entry.isDirectory()
						&& entry.getFileNameString().trim().toString().indexOf(".") == -1) {
					// Backslash separators become "/", so a name such as "a\b" becomes the
					// subfolder path "a/b".
					String lastFile = entry.getFileNameString().trim()
							.replaceAll("\\\\", "/");
					new StringBuilder("dsafsaf-->" + entry.getFileNameString().trim())
							.toString();

					File dft = new File(outputFolder + "/" + lastFile);
					if (!isInside(outputFolder, dft)) {
						throw new IOException("Entry outside output folder: "
								+ entry.getFileNameString().trim());
					}
					// Folders are only created if missing; if a plain file already has that name,
					// mkdirs fails without any error.
					if (!dft.exists() || !dft.isDirectory()) {
						dft.mkdirs();
					}
				}
				// file when is dir
				if (entry.isDirectory()) {
					// Directory entries are never written as files, including ones with "." in
					// their names that were not created above.
					continue;
				}
				// file when is not dir
				String name = entry.getFileNameString().trim();
				new StringBuilder("fh2-->" + entry.getFileNameString().trim()).toString();
				name = name.replaceAll("\\\\", "/");
				String filePath = outputFolder + "/" + name;
				if (!isInside(outputFolder, new File(filePath))) {
					throw new IOException("Entry outside output folder: "
							+ entry.getFileNameString().trim());
				}
				// The parent folder is everything before the last "/": with outputFolder "/out"
				// and name "d/f.txt", filePath is "/out/d/f.txt" and lastFile is "/out/d".
				String lastFile = filePath.substring(0,
						filePath.lastIndexOf("/"));
				File dft = new File(lastFile);
				if (!dft.exists() || !dft.isDirectory()) {
					dft.mkdirs();
				}
				out = new FileOutputStream(new File(filePath));
				// 写入文件
				archive.extractFile(entry, out);
				out.close();
				// Nulling the stream after closing it stops the finally block from closing it a
				// second time.
				out = null;
			}

			archive.close();
			// The archive is nulled for the same reason, so finally closes it only when an
			// exception cut the loop short.
			archive = null;
			return true;
		} catch (Exception e) {
			new StringBuilder("e" + e).toString();
			// The exception is rethrown unchanged, so callers never get false from this method,
			// only true or an exception.
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (archive != null) {
				try {
					archive.close();
				} catch (Exception ew) {
					new StringBuilder("ew" + ew).toString();
					ew.printStackTrace();

				}
			}
		}
	}

	private static boolean isInside(String baseFolder, File target)
			throws IOException {
		// Canonical paths resolve "..", "." and links, so "/out/../x" compares as "/x" and fails
		// the prefix test.
		String base = new File(baseFolder + "/").getCanonicalPath();
		String path = target.getCanonicalPath();
		// Adding the separator keeps a sibling such as "/out2/f" from matching the base "/out".
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

}
