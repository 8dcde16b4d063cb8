/*
 * Serializable holder for a gallery folder's name, path and files. Equality and hash use the path
 * alone, so collections treat two instances with one path as the same folder.
 */
package com.ralberex.utils.gallery;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc A media folder of the device gallery with the files it holds; folders are equal by path.
 */
public class GalleryFolder implements Serializable {

	private static final long serialVersionUID = 1L;

	private String folderName;
	private String folderPath;
	private ArrayList<String> listOfFiles = new ArrayList<String>();

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	/**
	 * Returns the live list and there is no setter, so callers add files through it.
	 */
	public ArrayList<String> getListOfFiles() {
		return listOfFiles;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GalleryFolder))
			return false;
		String otherPath = ((GalleryFolder) o).folderPath;
		// Null-safe: two folders whose paths are both null are equal.
		return folderPath == null ? otherPath == null : folderPath.equals(otherPath);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null path hashes to 0.
		return folderPath == null ? 0 : folderPath.hashCode();
	}
}
