/*
 * Holds one walk result: a path, a parent-directory string and a directory flag, all fixed at
 * construction. URL forms of the path and the parent are built from them with
 * FileTools.setUrlPrefix on first request and cached. The parent field depends on how the entry
 * was made, which is why the class note warns about it.
 */
package at.allaza.util.directorywalker;

import at.allaza.util.FileTools;

/**
 * NOTE: don't expect unique directory file fields (parentDirectoryFile, parentDirectoryUrl) therefore always check
 * for {@link #isDirectory()} before using them.
 */
public class FileEntryStruct {
    private final String filename;
    private final String parentDirectoryFile;
    private final boolean isDirectory;
    /**
     * Stays null until getUrl is first called, so toString shows null before then.
     */
    private String url;
    private String parentDirectoryUrl;


    public FileEntryStruct(final String filename, String parentDirectoryFile, boolean isDirectory) {
        this.filename = filename;
        this.parentDirectoryFile = parentDirectoryFile;
        this.isDirectory = isDirectory;
    }

    public String getFilename() {
        return filename;
    }

    public String getUrl() {
        if (url == null) {
            url = FileTools.setUrlPrefix(filename);
        }
        return url;
    }

    public String getParentDirectoryFile() {
        return parentDirectoryFile;
    }

    public String getParentDirectoryUrl() {
        if (parentDirectoryUrl == null) {
            parentDirectoryUrl = FileTools.setUrlPrefix(parentDirectoryFile);
        }
        return parentDirectoryUrl;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public String toString() {
        return "FileEntryStruct{" +
                "filename='" + filename + '\'' +
                ", parentDirectoryFile='" + parentDirectoryFile + '\'' +
                ", isDirectory=" + isDirectory +
                ", url='" + url + '\'' +
                ", parentDirectoryUrl='" + parentDirectoryUrl + '\'' +
                '}';
    }
}
