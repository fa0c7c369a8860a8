package shims;

import java.io.File;

/** File facts that the ad feed's cache reads. */
public final class FileShim {

	private FileShim() {
	}

	public static long getLength(File file) {
		return file.length();
	}
}
