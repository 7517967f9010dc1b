package com.evnofen.amemorize.helper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Packs and unpacks the app's archives: an .aml file is a zip under another extension.
 */
public class ZipHelper {

	private static final int BUFFER_SIZE = 2048;
	private static final String ZIP_EXTENSION = ".zip";

	/**
	 * Unzip a ZIP file
	 */
	public static boolean unzipToFile(String srcZipFileName, String destDirectoryName) {
		try {
			BufferedInputStream bufIS = null;
			// create the destination directory structure (if needed)
			File destDirectory = new File(destDirectoryName);
			destDirectory.mkdirs();

			// open the zip file
			File file = new File(srcZipFileName);
			ZipFile zipFile = new ZipFile(file, ZipFile.OPEN_READ);
			Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

			// for every entry in the Zip
			while (zipFileEntries.hasMoreElements()) {
				// grab a zip file entry
				ZipEntry entry = zipFileEntries.nextElement();
				File destFile = new File(destDirectory, entry.getName()
						.replace("\\", "/"));
				if (!isInsideDirectory(destDirectory, destFile)) {
					continue;
				}
				File parentDestFile = destFile.getParentFile();
				parentDestFile.mkdirs();

				if (!entry.isDirectory()) {
					// get the input stream for the entry
					bufIS = new BufferedInputStream(
							zipFile.getInputStream(entry));
					int currentByte;

					// establish - buffer for writing the file
					byte data[] = new byte[BUFFER_SIZE];

					// write the current file to the destination
					FileOutputStream fOS = new FileOutputStream(destFile);
					BufferedOutputStream bufOS = new BufferedOutputStream(fOS,
							BUFFER_SIZE);
					while ((currentByte = bufIS.read(data, 0, BUFFER_SIZE)) != -1) {
						bufOS.write(data, 0, currentByte);
					}

					// close the output streams
					bufOS.flush();
					bufOS.close();
					// check if the file is also a zip file
					// if so, unzip it to its own directory
					if (entry.getName().toLowerCase(Locale.ENGLISH)
							.endsWith(ZIP_EXTENSION)) {
						// unzip file to its own directory
						String zipFilePath = destDirectory.getPath()
								+ File.separatorChar + entry.getName();
						unzipToFile(
								zipFilePath,
								zipFilePath.substring(
										0,
										zipFilePath.length()
												- ZIP_EXTENSION.length()));
					}
				}
			}
			// done with the zip file
			bufIS.close();
			// indicate everything went well.
			return true;

		} catch (Exception e) {
			e.printStackTrace();
			// indicate there was a problem.
			return false;
		}
	}

	public static boolean isInsideDirectory(File directory, File file)
			throws IOException {
		String base = directory.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Zips every file below dir into zip, with entry names relative to dir.
	 */
	public static void zipDirectory(File dir, File zip) throws IOException {
		ZipOutputStream zipOS = new ZipOutputStream(new FileOutputStream(zip));
		zipFiles(dir, "", zipOS);
		zipOS.close();
	}

	private static void zipFiles(File dir, String prefix, ZipOutputStream zipOS)
			throws IOException {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				zipFiles(file, prefix + file.getName() + "/", zipOS);
			} else {
				zipOS.putNextEntry(new ZipEntry(prefix + file.getName()));
				copyStream(new FileInputStream(file), zipOS);
				zipOS.closeEntry();
			}
		}
	}

	/**
	 * Copies parentPath/amlFileName to a .zip file beside it and returns that file's path.
	 */
	public String convertToZip(String parentPath, String amlFileName)
			throws IOException {
		File zip = new File(parentPath, amlFileName.replace(".aml",
				ZIP_EXTENSION));
		OutputStream out = new FileOutputStream(zip);
		copyStream(new FileInputStream(new File(parentPath, amlFileName)), out);
		out.close();
		return zip.getAbsolutePath();
	}

	// the names of all entries in the zip file
	public List<String> findingNameTypeOfAmlFile(String zipPath)
			throws IOException {
		List<String> names = new ArrayList<String>();
		ZipFile zipFile = new ZipFile(zipPath);
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			names.add(entries.nextElement().getName());
		}
		zipFile.close();
		return names;
	}

	public boolean deleteZip(File zip) {
		return zip.delete();
	}

	// copies in to out and closes in
	public static void copyStream(InputStream in, OutputStream out)
			throws IOException {
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
	}
}
