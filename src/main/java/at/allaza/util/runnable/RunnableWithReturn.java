package at.allaza.util.runnable;

import java.util.concurrent.CountDownLatch;

/**
 * Runnable that generates a return value.
 * Generic is the type of the return value.
 * 
 * run() computes the return value, usually on a separate thread.
 * If another thread should wait till run() is finished -> call waitFinish().
 *
 * @param <T>
 */
public abstract class RunnableWithReturn<T> implements Runnable {

	private T result = null;
	
	private CountDownLatch latch  = new CountDownLatch(1); 
	
	@Override
	public void run() {
		// A counted-down latch is swapped for a fresh one so the runnable can be reused.
		if(latch.getCount()==0) {
			latch = new CountDownLatch(1);
		}
		// A null result is stored as-is, so hasReturn() cannot tell "returned null" from "not
		// finished".
		try {
			result = runWithReturn();
		} finally {
			latch.countDown();
		}
	}
	
	/**
	 * An exception thrown here still releases waitFinish().
	 */
	protected abstract T runWithReturn();
	
	public boolean hasReturn() {
		return result != null;
	}
	
	public T getReturn() {
		return result;
	}
	
	public void waitFinish() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
