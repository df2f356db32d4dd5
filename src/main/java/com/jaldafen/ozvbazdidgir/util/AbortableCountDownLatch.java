/*
 * A CountDownLatch whose waiters can be released early by abort, after which every await throws
 * AbortedException instead of returning.
 */
package com.jaldafen.ozvbazdidgir.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortableCountDownLatch extends CountDownLatch {

	/**
	 * Because it extends InterruptedException, callers that already catch interruption also catch
	 * an abort.
	 */
	public static class AbortedException extends InterruptedException {
		public AbortedException() {
			super();
		}
	}

	protected boolean aborted = false;


	public void abort()
	{
	    // Nothing to abort once the count has reached zero.
	    if (this.getCount() == 0)
	      return;

	    this.aborted = true;

	    // Zeroing the count wakes blocked waiters. The flag is set first so that they see it once
	    // they wake.
	    while(this.getCount() > 0) {
	    	this.countDown();
	    }
	}
	public boolean await(long timeout, TimeUnit unit)

	  throws InterruptedException 
	{
	    boolean result = super.await(timeout, unit);

	    if (this.aborted)
	      throw new AbortedException();

	    return result;
	}

	public void await()
	  throws InterruptedException 
	{
	    super.await();

	    if (this.aborted)
	      throw new AbortedException();
	  }


	public AbortableCountDownLatch (int n) { super(n);}
}
