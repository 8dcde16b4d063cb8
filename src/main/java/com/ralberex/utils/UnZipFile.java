package com.ralberex.utils;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * @desc Unzips a downloaded asset archive into a folder.
 */
public class UnZipFile {

	public UnZipFile(Activity activity) {
	}

	/**
	 * Extracts the archive into outputFolder and hands the path of the last file extracted to the callback
	 * (not called when nothing could be extracted).
	 */
	public void unZipIt(String zipFile, String outputFolder, AssetDownloaderThread.UnZipCallbak callbak) {
		String lastFilePath = null;
		// One 4 KB buffer is reused for every entry.
		byte[] buffer = new byte[4096];
		ZipInputStream zis = null;
		try {
			File folder = new File(outputFolder);
			if (!folder.exists())
				folder.mkdirs();
			zis = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File newFile = new File(folder, entry.getName());
				// Skips entries that resolve outside the folder, such as "../x". The appended
				// separator stops "out2" from passing as inside "out".
				if (!newFile.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator))
					continue;
				if (entry.isDirectory()) {
					newFile.mkdirs();
					continue;
				}
				// Archives may list files without their directory entries, so the parent is
				// created here.
				newFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(newFile);
				int len;
				// read() returns -1 at the end of the current entry, not of the archive.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
				fos.close();
				lastFilePath = newFile.getAbsolutePath();
			}
		} catch (IOException e) {
			// An error ends extraction. Files written so far stay, and the callback still gets the
			// last complete one.
			LogUtils.errorMsg("unZipIt " + e.getMessage());
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs only after the stream is closed, on the caller's thread.
		if (lastFilePath != null && callbak != null)
			callbak.jobDone(lastFilePath);
	}
}
