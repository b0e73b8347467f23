package com.ixtavia.android.ads;

/**
 * The cache folders: Tinmoo's folder holds one folder for each type, PPCDialog's on external storage.
 */
enum CacheType {
	/**
	 * These are the folder names on disk. Renaming one leaves the pictures already cached under
	 * the old name unfound.
	 */
	Tinmoo("tinmoo"), PPCDialog("ppcdialog");

	private final String dirName;

	CacheType(String dirName) {
		this.dirName = dirName;
	}

	String getDirName() {
		return dirName;
	}
}
