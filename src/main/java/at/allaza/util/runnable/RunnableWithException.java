/*
 * Runs subclass code from run(), stores any Throwable it throws instead of letting it escape, and
 * counts down a latch so another thread can block in waitFinish() and then read getThrowable(); a
 * rerun resets both.
 */
package at.allaza.util.runnable;

import java.util.concurrent.CountDownLatch;

public abstract class RunnableWithException implements Runnable {

	private Throwable throwable = null;
	
	private CountDownLatch latch  = new CountDownLatch(1);
	
	@Override
	public void run() {
		if(latch.getCount()==0) {
			latch = new CountDownLatch(1);
		}
		throwable = null;
		try {
			runWithException();
		} catch (Throwable t) {
			throwable = t;
		}
		latch.countDown();
	}
	
	protected abstract void runWithException() throws Throwable;
	
	public boolean hasThrowable() {
		return throwable != null;
	}
	
	public Throwable getThrowable() {
		return throwable;
	}
	
	public void waitFinish() {
		try {
			latch.await();
		} catch (InterruptedException e) {
			//ignore
		}
	}
}
