package at.allaza.util.directorywalker;

import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a {@link FileDirectoryStepper} walks: the root paths, which files it returns and how.
 */
public class FileParserSettings {
    private final List<String> rootPath;
    private final FileFilter fileFilter;
    private final List<String> excludeList;
    private final boolean walkRecursive;
    /**
     * Both flags default to false and, unlike the other settings, may change after construction.
     */
    private boolean resolveLinks = false;
    private boolean checkUrisExist = false;

    /**
     * @param fileFilter the files to return, null for all files
     * @param excludeList names of files and directories to skip, null for none
     */
    public FileParserSettings(String rootPath, FileFilter fileFilter, List<String> excludeList, boolean walkRecursive) {
        this(Collections.singletonList(rootPath), fileFilter, excludeList, walkRecursive);
    }

    public FileParserSettings(List<String> rootPath, FileFilter fileFilter, List<String> excludeList, boolean walkRecursive) {
        // The root paths are copied, so later changes to the caller's list have no effect; the
        // exclude list is kept as given.
        this.rootPath = new ArrayList<String>(rootPath);
        this.fileFilter = fileFilter;
        // null becomes an empty list, so callers can test contains without a null check.
        this.excludeList = excludeList == null ? Collections.<String>emptyList() : excludeList;
        this.walkRecursive = walkRecursive;
    }

    public List<String> getRootPath() {
        return rootPath;
    }

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public List<String> getExcludeList() {
        return excludeList;
    }

    public boolean isWalkRecursive() {
        return walkRecursive;
    }

    public boolean isResolveLinks() {
        return resolveLinks;
    }

    public void setResolveLinks(boolean resolveLinks) {
        this.resolveLinks = resolveLinks;
    }

    public boolean isCheckUrisExist() {
        return checkUrisExist;
    }

    public void setCheckUrisExist(boolean checkUrisExist) {
        this.checkUrisExist = checkUrisExist;
    }
}
