package at.allaza.watchdog;

/**
 * management interface of the watchdog, you can check it out with jconsole
 * 
 * 
 */
public interface WatchDogMBean
{

	/**
	 * @param timeout
	 *            the timeout to set
	 */
	void setTimeout(long timeout);

	/**
	 * @return the timeout
	 */
	long getTimeout();

	/**
	 * run this watchdog now
	 * 
	 * @return the result of the operation
	 */
	Object startBlocking();

}
