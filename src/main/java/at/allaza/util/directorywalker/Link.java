/*
 * Mutable record built by checkLink: the path that was checked, its link target (null if the path
 * is not a link), and flags for whether it is a link, whether the target is a directory and
 * whether the target exists. The stepper reads these flags to decide whether to follow, queue or
 * drop a path.
 */
package at.allaza.util.directorywalker;

public class Link {
    private String source;
    private String target;
    private boolean isLink;
    private boolean isDirectory;
    private boolean targetExists;

    public Link(String source, String target, boolean isLink, boolean isDirectory, boolean targetExists) {
        this.source = source;
        this.target = target;
        this.isLink = isLink;
        this.isDirectory = isDirectory;
        this.targetExists = targetExists;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setLink(boolean link) {
        isLink = link;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public boolean isTargetExists() {
        return targetExists;
    }

    public void setTargetExists(boolean targetExists) {
        this.targetExists = targetExists;
    }

    @Override
    public String toString() {
        // The isDirectory flag is not shown in this text.
        return "Link{" +
                "source='" + source + '\'' +
                ", target='" + target + '\'' +
                ", isLink=" + isLink +
                ", targetExists=" + targetExists +
                '}';
    }
}
