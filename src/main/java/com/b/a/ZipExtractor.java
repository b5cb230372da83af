/*
 * Unpacks a zip file into an output folder by streaming its entries with a ZipInputStream. Names
 * ending in "/" become folders, and other entries are copied in 4096-byte chunks after their
 * parent folder is created. Entries that resolve outside the output folder are skipped. A failure
 * on one entry is printed and the loop moves on. The extracted flag turns true only when the whole
 * stream was read and closed, and that flag is returned.
 */
package com.b.a;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @ClassName: ZipExtractor
 * @Description: zip文件解压
 * 
 */
public final class ZipExtractor {
	// 已经解压
	private boolean extracted = false;


	/**
	 * 
	 * @Title: unzip
	 * @Description: 解压zip存档文件
	 * @param zipName zip文件路径
	 * @param outPath 输出目录
	 */
	private boolean unzip(String zipName, String outPath) {
		extracted = false;
		try {

			BufferedOutputStream dest = null;
			FileInputStream fi = new FileInputStream(zipName);
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fi));
			ZipEntry entry = null;

			try {
			while ((entry = zin.getNextEntry()) != null) {// 判断zip文件内容传结束
				// 文件夹压缩包，创建文件夹
				if (String.valueOf(entry).lastIndexOf("/") == String.valueOf(entry).length() - 1) {// 不能有异常throw出去，如果报错，继续遍历
					try {
						String fname = entry.getName();
						File fdt = new File(outPath + "/" + fname);
						if (!isInside(outPath, fdt)) {
							// Entries resolving outside outPath are skipped silently, not
							// reported.
							continue;
						}
						if (!fdt.exists()) {
							fdt.mkdirs();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				// 文件压缩包，创建文件
				} else {
					try {
						int fct, ct = 4096;
						byte data[] = new byte[ct];
						String fn = entry.getName();
						File fdt = new File(outPath + "/" + fn);
						if (!isInside(outPath, fdt)) {
							continue;
						}
						File fpdt = new File(fdt.getParent());
						if (!fpdt.exists()) {
							fpdt.mkdirs();
						}
						FileOutputStream fos = new FileOutputStream(fdt);
						dest = new BufferedOutputStream(fos, ct);
						// read returns -1 at the end of the current entry, not the whole file, so
						// each file gets only its own bytes.
						while ((fct = zin.read(data, 0, ct)) != -1) {
							dest.write(data, 0, fct);
						}
						dest.flush();
						dest.close();
					} catch (Exception e) {
						// Closes the partly written file when the copy fails, before moving on to
						// the next entry.
						if (dest != null) {
							try {
								dest.close();
							} catch (IOException ce) {
							}
						}
						e.printStackTrace();
					}
				}
			}

			} finally {
				// Closing the zip stream also closes the underlying file stream, even if the loop
				// throws.
				zin.close();
			}

			// Reached only when no exception escaped the traversal; per-entry failures caught
			// inside still leave this true.
			extracted = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return extracted;
	}

	private static boolean isInside(String baseFolder, File target)
			throws IOException {
		// Same canonical-path prefix test as in the RAR extractor; the separator suffix rejects
		// sibling folders such as "/out2".
		String base = new File(baseFolder + "/").getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

}
