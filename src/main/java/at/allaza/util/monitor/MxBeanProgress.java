package at.allaza.util.monitor;

import javax.management.MXBean;

/**
 * The Interface MxBeanProgress.
 */
@MXBean
public interface MxBeanProgress {

    /**
     * Total of worked to do.
     *
     * @return int
     */
    public int getTotal();

    /**
     * Actual of already worked.
     *
     * @return int
     */
    public int getWorked();

    /**
     * Normalized percentage of worked. 50% of work =&gt; percentage = 0.5
     *
     * @return float
     */
    public float getPercentage();

    /**
     * Time the worker already worked since the task starts.
     *
     * @return float, time in s after task starts.
     */
    public float getTimeWorked();

    /**
     * Estimated time the worker still needs to work to finish the task.
     *
     * @return float, time in s.
     */
    public float getTimeRemaining();

    /**
     * Estimated time of finish of a task.
     *
     * @return String, time in the format dd.MM.yy HH:mm:ss
     */
    public String getExpectedFinish();

    /**
     * Title of the current task.
     *
     * @return String
     */
    public String getTask();

    /**
     * Title of the current subtask.
     *
     * @return String
     */
    public String getSubTask();

    /**
     * Flag indicating if a worker is finished.
     *
     * @return boolean
     */
    public boolean isDone();

    /**
     * Flag indicating if a worker was canceled.
     *
     * @return boolean
     */
    public boolean isCanceled();
}
