/*
 * Collects the direct entries of one directory whose names fully match any of several regular
 * expressions, either into a new list or appended to a caller's list.
 */
package ixrarex.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FileUtils {
	private FileUtils() {
	}
	
	public static List<File> getFiles(File directory, final String... patterns) {
		List<File> files = new ArrayList<>();
		getFiles(files, directory, patterns);
		return files;
	}
	
    public static void getFiles(List<File> targetList, File directory, final String... patterns) {
    	final File[] tmp = directory.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				for(String pattern : patterns) {
					// String.matches must match the whole name, so ".*[.]png" accepts "a.png" but
					// "png" does not; with no patterns nothing is accepted.
					if(name.matches(pattern)) {
						return true;
					}
				}
				return false;
			}
		});
    	// listFiles gives null when the path is not a directory or cannot be read, and the list is
    	// then left unchanged.
    	if(tmp != null) {
    		targetList.addAll(Arrays.asList(tmp));
    	}
    }
}
