package at.allaza.util.monitor;

/**
 * The Interface ProgressMonitor.
 */
public interface ProgressMonitor {

	/**
	 * Begin task.
	 *
	 * @param name
	 *            the name
	 * @param totalWork
	 *            the total work
	 */
	public void beginTask(String name, int totalWork);

	/**
	 * Done.
	 */
	public void done();

	/**
	 * Checks if is canceled.
	 *
	 * @return true, if is canceled
	 */
	public boolean isCanceled();

	/**
	 * Sets the canceled.
	 *
	 * @param value
	 *            the new canceled
	 */
	public void setCanceled(boolean value);

	/**
	 * Sets the task name.
	 *
	 * @param name
	 *            the new task name
	 */
	public void setTaskName(String name);

	/**
	 * Sub task.
	 *
	 * @param name
	 *            the name
	 */
	public void subTask(String name);

	/**
	 * Worked.
	 *
	 * @param work
	 *            the work
	 */
	public void worked(int work);

}
