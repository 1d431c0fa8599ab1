package at.allaza.util.monitor;

import java.lang.management.ManagementFactory;
import java.sql.Date;
import java.text.SimpleDateFormat;

import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

/**
 * The Class MxBeanProgressMonitor monitors the progress of a worker via a MXBean
 * JMX connection. Only a stringified type (name without white spaces) and an
 * instance name (dito) are mandatory.
 */
public class MxBeanProgressMonitor implements ProgressMonitor, MxBeanProgress {

    /** The current task name. */
    private String task;

    /** The current subtask name. */
    private String subtask;

    /** The total work units. */
    private int total;

    /** The already worked units. */
    private int worked;

    /** The canceled flag if the progress should be canceled. */
    private boolean canceled;

    /** The done flag, true if the task is done. */
    private boolean done;

    /** The start time. */
    private long startTime;

    /**
     * Instantiates a new mx bean progress monitor.
     *
     * @param type the type of the progress, e.g. a stringified class for the worker
     * instance. Must not contain any white space.
     * @param name the name of the instance. Must not contain any white space.
     *
     * @throws InstanceAlreadyExistsException  the instance already exists
     * exception
     * @throws MBeanRegistrationException  the mbean registration exception
     * @throws NotCompliantMBeanException  the not compliant mbean exception
     * @throws MalformedObjectNameException  the malformed object name exception
     * @throws NullPointerException  the null pointer exception
     */
    public MxBeanProgressMonitor(String type, String name) throws InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException, NullPointerException {
        // Fields are set before registration because the MBean server may read attributes as soon
        // as registerMBean returns.
        this.task = "";
        this.subtask = "";
        this.total = 0;
        this.worked = 0;
        this.canceled = false;
        this.done = false;
        this.startTime = 0;

        MBeanServer managementServer = ManagementFactory.getPlatformMBeanServer();
        // The type and name go straight into an ObjectName, so characters such as ',', '=' or ':'
        // produce a malformed or different name; registering the same pair twice throws
        // InstanceAlreadyExistsException.
        managementServer.registerMBean(this, new ObjectName("Progress:type=" + type + ",name=" + name));
    }

    /*
     * (non-Javadoc)
     * @see
     * at.allaza.util.monitor.ProgressMonitor#beginTask(java.lang.String, int)
     */
    public void beginTask(String name, int totalWork) {
        this.task = name;
        this.total = totalWork;
        // Wall-clock time is recorded so elapsed and remaining time can be measured from the start
        // of this task.
        this.startTime = System.currentTimeMillis();
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#done()
     */
    public void done() {
        this.done = true;
        // Setting worked to the total makes getPercentage report 1 after completion, whatever
        // worked() calls were made.
        this.worked = this.total;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#isDone()
     */
    public boolean isDone() {
        return this.done;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#isCanceled()
     */
    public boolean isCanceled() {
        return this.canceled;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#setCanceled(boolean)
     */
    public void setCanceled(boolean value) {
        this.canceled = value;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#setTaskName(java.lang.String)
     */
    public void setTaskName(String name) {
        this.task = name;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#subTask(java.lang.String)
     */
    public void subTask(String name) {
        this.subtask = name;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.ProgressMonitor#worked(int)
     */
    public void worked(int work) {
        this.worked += work;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getSubTask()
     */
    @Override
    public String getSubTask() {
        return this.subtask;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getTotal()
     */
    @Override
    public int getTotal() {
        return this.total;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getTask()
     */
    @Override
    public String getTask() {
        return this.task;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getWorked()
     */
    @Override
    public int getWorked() {
        return this.worked;
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getExpectedFinish()
     */
    @Override
    public String getExpectedFinish() {

        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

        long now = System.currentTimeMillis();
        // Average milliseconds per unit; with nothing worked yet this divides by zero and gives
        // infinity or NaN.
        double perSubTask = (now - startTime) / (1.0 * getWorked());
        double remaining = perSubTask * (this.total - this.worked);

        // The cast to int truncates remaining times beyond about 24.8 days, shifting the finish
        // date; java.sql.Date extends java.util.Date, so it formats as usual.
        return df.format(new Date(now + (int) Math.ceil(remaining)));
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getPercentage()
     */
    @Override
    public float getPercentage() {
        // Float division: 0 total gives NaN or infinity instead of throwing.
        return (float) getWorked() / getTotal();
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getTimeRemaining()
     */
    @Override
    public float getTimeRemaining() {
        // getTimeWorked is in whole seconds, so the rate is 0 during the first second and
        // remaining time shows 0.
        float perSubTask = getTimeWorked() / getWorked();
        return perSubTask * (this.total - this.worked);
    }

    /*
     * (non-Javadoc)
     * @see at.allaza.util.monitor.MxBeanProgress#getTimeWorked()
     */
    @Override
    public float getTimeWorked() {
        // Integer division by 1000 truncates to whole seconds before the widening to float.
        return (System.currentTimeMillis() - startTime) / 1000;
    }
}
