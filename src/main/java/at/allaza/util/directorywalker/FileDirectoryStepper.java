/*
 * Walks one or more root directories and hands out their entries one at a time: each directory
 * first, then the files listed in it. Directories wait in dirList and the files of the latest
 * listed directory wait in fileList. nextEntry empties fileList before it lists another directory,
 * and the constructor and getNextEntry keep one entry prefetched in currentEntry and one in
 * nextEntry. When link resolution is on, links are followed to their targets and each directory is
 * recorded so it is listed once.
 */
package at.allaza.util.directorywalker;

import at.allaza.util.FileTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import sun.awt.shell.ShellFolder;

public class FileDirectoryStepper {
    static Logger log = Logger.getLogger(FileDirectoryStepper.class.getName());

    private static enum STRATEGY {
        BREADTH_FIRST,
        DEAPTH_FIRST
    }

    /**
     * Fixed at BREADTH_FIRST, so nextPos always returns 0; since new directories are appended at
     * the end, dirList works as a first-in first-out queue.
     */
    private final static STRATEGY TYPE = STRATEGY.BREADTH_FIRST;

    /**
     * Paths listed from the last resolved directory; they are all handed out before another
     * directory is taken, which keeps currentDirectory valid as their parent.
     */
    private List<String> fileList = null;
    private List<FileEntryStruct> dirList = null;
    /**
     * Entry returned by the next getNextEntry call; null means the walk is finished.
     */
    private FileEntryStruct currentEntry = null;
    private FileEntryStruct nextEntry = null;
    private boolean doReturnDirectories = false;
    private String currentDirectory = null;
    private FileParserSettings settings;
    /**
     * Filled only while resolveLinks is on; paths are compared as exact strings, so two spellings
     * of one directory count as two directories.
     */
    private final Set<String> parsedDirectories = new HashSet<String>();

    public FileDirectoryStepper(FileParserSettings parserSettings) {
        settings = parserSettings;
        fileList = new LinkedList<String>();
        dirList = new LinkedList<FileEntryStruct>();
        doReturnDirectories = true;
        final List<String> startDirs = settings.getRootPath();
        String firstRootPath = null;
        for (String rootPath : startDirs) {
            // Each root is queued as a directory with an empty parent string.
            final FileEntryStruct struct = new FileEntryStruct(rootPath, "", true);
            dirList.add(struct);
            if (firstRootPath == null) {
                firstRootPath = rootPath;
            }
        }
        // With no roots this stays null, and both prefetch calls return null, so hasMoreEntries is
        // false at once.
        currentDirectory = firstRootPath;

        // keep one entry of lookahead so hasMoreEntries() can answer without walking
        currentEntry = nextEntry();
        nextEntry = nextEntry();
    }

    public FileParserSettings getSettings() {
        return settings;
    }

    /**
     * Returns the prefetched entry and fetches a new lookahead, so a single call may list a whole
     * directory; once the walk is over it keeps returning null.
     */
    public synchronized FileEntryStruct getNextEntry() {
        final FileEntryStruct returnValue = currentEntry;

        currentEntry = nextEntry;
        nextEntry = nextEntry();

        return returnValue;
    }

    public boolean hasMoreEntries() {
        final boolean returnValue = currentEntry != null;

        return returnValue;
    }

    public String nextFile() {
        // Directory entries are skipped; null is returned only when no entries remain.
        while (hasMoreEntries()) {
            final FileEntryStruct next = getNextEntry();
            if (!next.isDirectory()) {
                return next.getFilename();
            }
        }
        return null;
    }

    public List<String> allFiles() {
        return allFiles(null);
    }

    public List<String> allFiles(Integer maxFiles) {
        final List<String> list = new ArrayList<String>();

        String next;
        do {
            next = nextFile();
            if (next != null) {
                list.add(next);
            }
            // The cap is checked after each add, so with maxFiles 3 the method returns as soon as
            // three names are collected; a null cap reads to the end.
            if (maxFiles != null && list.size() >= maxFiles) {
                return list;
            }
        } while (next != null);

        return list;
    }


    /**
     * Files queued by the last directory are served first, tagged with currentDirectory as their
     * parent. Any exception is printed and the entry that caused it is skipped.
     */
    private FileEntryStruct nextEntry() {
        FileEntryStruct returnValue = null;

        try {

            // Files are taken before any new directory, so currentDirectory still names the
            // directory they were listed from.
            if (!fileList.isEmpty()) {
                returnValue = new FileEntryStruct(fileList.remove(0), currentDirectory, false);
            } else {
                // With checkUrisExist on, missing directories at the head of the queue are dropped
                // until the head exists or the queue is empty.
                if (settings.isCheckUrisExist()) {
                    int counter = 0;
                    if (!dirList.isEmpty()) {
                        boolean done;
                        do {
                            final int element = nextPos();
                            final FileEntryStruct entry = dirList.get(element);
                            final File file = new File(entry.getFilename());
                            final boolean notFound = !file.exists();
                            if (notFound) {
                                dirList.remove(counter);
                            }
                            done = !(notFound) || (dirList.isEmpty());
                        } while (!done);
                    }
                }
                if (!dirList.isEmpty()) {
                    returnValue = resolveNextDir();
                } else {

                    if (fileList.size() > 0 || dirList.size() > 0) {
                        returnValue = nextEntry();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // the failed entry is already off its queue, so the walk goes on with the next one
            returnValue = nextEntry();
        }
        if (returnValue != null) {
            log.fine("next entry: \"" + returnValue.toString() + "\"");
        }
        return returnValue;
    }

    /**
     * Removes the head of dirList, lists it, queues its subdirectories (only when walkRecursive is
     * set) and its files, and returns the removed entry, so a directory comes before its files; a
     * skipped link moves on to the next queued directory by recursion.
     */
    private FileEntryStruct resolveNextDir() throws IOException {
        FileEntryStruct returnValue = null;
        final int element = nextPos();
        final FileEntryStruct newdir = dirList.remove(element);

        String tempDir = newdir.getFilename();

        if (settings.isResolveLinks()) {
            final Link link = checkLink(tempDir);
            if (link.isLink()) {
                if (link.isTargetExists()) {
                    if (!link.isDirectory()) {
                        // nextEntry catches this, prints it and goes on; the root has already left
                        // dirList.
                        throw new UnsupportedOperationException("no files may be given as starting point: '" + tempDir + "'(->" + link.getTarget() + ")");
                    }
                    tempDir = link.getTarget();
                    tempDir = tempDir.replace('\\', '/');
                } else {
                    tempDir = null;
                }
            }
            // A directory already listed, for example reached again through a link, is skipped.
            if (parsedDirectories.contains(tempDir)) {
                tempDir = null;
            }
        }
        if (tempDir == null) {
            if (!dirList.isEmpty()) {
                return resolveNextDir();
            } else {
                return null;
            }
        } else {
            // Set here, before any of the files queued below are handed out by nextEntry.
            currentDirectory = tempDir;
            if (settings.isResolveLinks()) {
                parsedDirectories.add(currentDirectory);
            }
        }

        // Listing and the queued paths use tempDir, which is the target of a linked directory.
        final FileParserSettings newSettings = new FileParserSettings(tempDir, settings.getFileFilter(), settings.getExcludeList(), false);
        final String newSubDirs[] = FileTools.subDirList(newSettings);
        final String newFilenames[] = FileTools.fileList(newSettings);
        if (settings.isWalkRecursive()) {
            // Appended at the end: for a root with subdirectories a and b, the children of a are
            // listed only after b.
            for (int i = 0;
                 i < newSubDirs.length;
                 i++) {
                final String s = newSubDirs[i];
                final FileEntryStruct struct = makePath(tempDir.replace('\\', '/'),
                        s, true);
                dirList.add(struct);
            }
        }
        for (int i = 0;
             i < newFilenames.length;
             i++) {
            final String s = newFilenames[i];
            final FileEntryStruct struct = makePath(tempDir, s, false);
            final String fileName = struct.getFilename();
            // A link in the file list is followed: a target that exists and is a directory not yet
            // listed is queued as a directory, even when walkRecursive is off; a file target is
            // queued by its target path. A link whose target is missing is dropped.
            if (settings.isResolveLinks()) {
                final Link link = checkLink(fileName);
                if (link.isLink()) {
                    if (link.isTargetExists()) {
                        if (!(parsedDirectories.contains(link.getTarget()))) {
                            if (link.isDirectory()) {
                                final FileEntryStruct dirStruct = new FileEntryStruct(link.getTarget(), "", true);
                                dirList.add(dirStruct);
                            } else {
                                fileList.add(link.getTarget());
                            }
                        }
                    }
                } else {
                    fileList.add(fileName);
                }
            } else {
                fileList.add(fileName);
            }
        }
        // The constructor sets this flag to true, so the entry taken from the queue is returned,
        // not the link target it may have been resolved to.
        if (doReturnDirectories) {
            returnValue = newdir;
        }
        return returnValue;
    }

    /**
     * Uses ShellFolder to detect links; paths in the result have backslashes turned into forward
     * slashes, and a directory target also gets a final slash from setFinalDirectorySlash.
     */
    private Link checkLink(String fileName) throws IOException {
        final Link returnValue;

        final File f = new File(fileName);
        final ShellFolder folder = ShellFolder.getShellFolder(f);
        if (folder.isLink()) {
            String target = folder.getLinkLocation().toString();
            if (FileTools.exists(target)) {
                boolean isDirectory = false;
                isDirectory = FileTools.isDirectory(target);
                if (isDirectory) {
                    target = FileTools.setFinalDirectorySlash(target);
                }
                returnValue = new Link(fileName, target.replace('\\', '/'), true, isDirectory, true);
            } else {
                if (target != null) {
                    target = target.replace('\\', '/');
                }
                returnValue = new Link(fileName, target, true, false, false);
            }
        } else {
            returnValue = new Link(fileName.replace('\\', '/'), null, false, false, false);
        }
        return returnValue;
    }

    /**
     * Index in dirList of the next directory to process: the head for breadth-first, the tail for
     * depth-first.
     */
    private int nextPos() {
        int element;
        if (TYPE == STRATEGY.BREADTH_FIRST) {
            element = 0;
        } else if (TYPE == STRATEGY.DEAPTH_FIRST) {
            element = dirList.size() - 1;
        } else {
            throw new UnsupportedOperationException("This enumeration type is not supported");
        }
        return element;
    }

    /**
     * Joins path and name, turns backslashes into forward slashes, and uses the result as both
     * filename and parent, so a subdirectory's parent field holds its own path, unlike roots
     * (empty) and files (their listing directory).
     */
    private FileEntryStruct makePath(String path, String suffix, boolean isDirectory) {
        path = FileTools.setFinalDirectorySlash(path) + suffix;
        if (isDirectory) {
            path = FileTools.setFinalDirectorySlash(path);
        }
        path = path.replace('\\', '/');
        FileEntryStruct returnValue;
        returnValue = new FileEntryStruct(path, path, isDirectory);

        return returnValue;
    }

    @Override
    public String toString() {
        // Shows the entry the next getNextEntry call will return.
        return "current File: \"" + currentEntry + "\", more Files available: " + hasMoreEntries();
    }
}
