package at.allaza.util.monitor;

import java.util.logging.Logger;

/**
 * The Class ConsoleProgressMonitor.
 */
public class ConsoleProgressMonitor implements ProgressMonitor {

    /** The logger. */
    private final Logger logger;

    /** The canceled. */
    private boolean canceled;

    /** The task name. */
    private String taskName;

    /** The progress. */
    private int progress;

    /** The total work. */
    private int totalWork;

    /**
     * Instantiates a new console progress monitor.
     *
     * @param logger the logger
     */
    public ConsoleProgressMonitor(final Logger logger) {
        // Fields start empty so done() can log before any beginTask without printing null.
        this.logger = logger;
        this.canceled = false;
        this.taskName = "";
        this.progress = 0;
        this.totalWork = 0;
    }

    /*
     * (non-Javadoc)
     * @see
     * at.allaza.util.monitor.ProgressMonitor#beginTask(java.lang.String, int)
     */
    @Override
    public void beginTask(final String name, final int totalWork) {
        // The progress count is reset here, so a monitor can be reused for another task.
        this.taskName = name;
        this.progress = 0;
        this.totalWork = totalWork;
        // The count is already reset to 0 at this point, so the start line always reads
        // 0/totalWork.
        logger.info("Beginning task: " + name + " (" + progress + "/" + totalWork + ")");
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#done()
     */
    @Override
    public void done() {
        logger.info("Finished task: " + taskName + " (" + progress + "/" + totalWork + ")");
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#isCanceled()
     */
    @Override
    public boolean isCanceled() {
        return this.canceled;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#setCanceled(boolean)
     */
    @Override
    public void setCanceled(final boolean value) {
        // The flag is only stored; workers must poll isCanceled, and nothing here stops any work.
        this.canceled = value;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#setTaskName(java.lang.String)
     */
    @Override
    public void setTaskName(final String name) {
        this.taskName = name;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#subTask(java.lang.String)
     */
    @Override
    public void subTask(final String name) {
        logger.info("Subtask: " + name);
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#worked(int)
     */
    @Override
    public void worked(final int work) {
        // Adds to the count without a cap, so progress can go past totalWork; every call writes an
        // INFO line.
        progress += work;
        logger.info("done (" + progress + "/" + totalWork + ")");
    }

}
