package at.allaza.watchdog;

/**
 * Specification to be used by {@link WatchDog} to execute operations in the watchdog thread. The
 * method {@link #execute()} should be implemented to run the operation.
 * 
 * 
 */
public interface OperationSpecification<RESULT>
{
	/**
	 * name of the operation to be executed
	 * 
	 * @return name of this operation
	 */
	String name();

	/**
	 * execute this operation until done or if {@link #stopWorking()} was called from the watch dog
	 * because the timeout is reached. If the operation code of this method throws an exception the
	 * worker thread is aborted and the exception is accessable with {@link WatchDog#getException()}.
	 * 
	 * @throws Exception
	 *             when some code in here throws an {@link Exception}, and in the implementing code
	 */
	void execute() throws Exception;

	/**
	 * tell the current operation it should stop working no matter how far it happend to be with its
	 * operation. This could be used for example to jump out of some blocking socket reads etc
	 */
	void stopWorking();

	/**
	 * get the result of the operation done. It is returned to the invoker after the
	 * {@link WatchDog#startBlocking()} method returns
	 * 
	 * @return operation result
	 */
	RESULT getResult();

}
