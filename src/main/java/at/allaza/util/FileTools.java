package at.allaza.util;

import at.allaza.util.directorywalker.FileParserSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Static helpers for file names, paths and directory listings.
 */
public final class FileTools {

	private static final String FILE_URL_PREFIX = "file:";

	private FileTools() {
	}

	/**
	 * Reads the stream to its end; the stream is not closed.
	 */
	public static byte[] readStreamIntoByteArray(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	/**
	 * Appends a slash unless the path already ends with '/' or '\'.
	 */
	public static String setFinalDirectorySlash(String path) {
		// An empty path becomes "/"; a path ending in '\' keeps it and gets no '/'.
		if (path.endsWith("/") || path.endsWith("\\")) {
			return path;
		}
		return path + "/";
	}

	/**
	 * Resolves "." and ".." and double separators, see {@link #resolvePath(String, boolean)}.
	 */
	public static String resolvePath(String path) {
		return FilenameUtils.normalize(path);
	}

	/**
	 * Resolves "." and ".." and double separators; a final slash is kept.
	 * @param unixSeparator true to use '/' as separator, else the system separator
	 * @return the resolved path, or null if the path climbs above its root
	 */
	public static String resolvePath(String path, boolean unixSeparator) {
		// With unixSeparator true, "a/b/../c" gives "a/c" and "../a" gives null.
		return FilenameUtils.normalize(path, unixSeparator);
	}

	/**
	 * "file:/a/b" and "file:///a/b" give "/a/b"; other paths are returned unchanged.
	 */
	public static String removeFileUrlPrefix(String path) {
		if (path != null && path.startsWith(FILE_URL_PREFIX)) {
			path = path.substring(FILE_URL_PREFIX.length());
			if (path.startsWith("//")) {
				path = path.substring(2);
			}
		}
		return path;
	}

	/**
	 * Turns a file path into a "file:" URL with '/' separators; a URL is returned unchanged.
	 */
	public static String setUrlPrefix(String path) {
		if (path == null || path.startsWith(FILE_URL_PREFIX)) {
			return path;
		}
		// Only the separators change: "C:\a" gives "file:C:/a", without "//", which
		// removeFileUrlPrefix turns back into "C:/a".
		return FILE_URL_PREFIX + path.replace('\\', '/');
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean isDirectory(String path) {
		return new File(path).isDirectory();
	}

	/**
	 * @return the sorted names of the directories in the first root path, without the excluded ones
	 */
	public static String[] subDirList(FileParserSettings settings) {
		return list(settings, true);
	}

	/**
	 * @return the sorted names of the files in the first root path that pass the file filter,
	 * without the excluded ones
	 */
	public static String[] fileList(FileParserSettings settings) {
		return list(settings, false);
	}

	private static String[] list(FileParserSettings settings, boolean directories) {
		List<String> names = new ArrayList<String>();
		// Only the first root path is listed; an empty root list throws. listFiles gives null when
		// the path is no directory or cannot be read, which yields an empty result.
		File[] files = new File(settings.getRootPath().get(0)).listFiles();
		if (files != null) {
			for (File file : files) {
				// Excludes match the exact file name; the file filter applies to files only.
				if (file.isDirectory() != directories || settings.getExcludeList().contains(file.getName())) {
					continue;
				}
				if (directories || settings.getFileFilter() == null || settings.getFileFilter().accept(file)) {
					names.add(file.getName());
				}
			}
		}
		// Natural String order, case-sensitive: "B" sorts before "a".
		Collections.sort(names);
		return names.toArray(new String[names.size()]);
	}
}
