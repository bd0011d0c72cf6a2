/*
 * Handler that can hold its thread between messages. After pause is called, dispatchMessage
 * finishes the current message and then waits on a condition until resume clears the flag and
 * signals.
 */
package com.evvalio.appinbox.sessions;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class PausableHandler extends Handler {

    private volatile boolean mPaused;
    private final Lock       mLock           = new ReentrantLock();
    private final Condition  mPauseCondition = mLock.newCondition();

    

    @Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		
		// The flag is checked only after dispatch, so pausing never interrupts a message that is
		// being handled.
		if(mPaused){
			
			mLock.lock();
            try {
                // Waiting in a loop means a wakeup while still paused goes straight back to
                // waiting.
                while (mPaused){
                	 mPauseCondition.awaitUninterruptibly();	
                }                
            } finally {
                mLock.unlock();
            }
		}
	}

	void pause() {
		
		// Sets the flag without locking; it takes effect once the current message has been
		// handled.
		mPaused = true;
    }
    
	void resume() {
		
        if (mPaused) {
        	
        	 mPaused = false;  
        	
        	 // Signals under the same lock the waiting thread uses, so the paused dispatcher wakes
        	 // up.
        	 mLock.lock();
             try {
            	 
            	 mPauseCondition.signalAll();
            	 
             } finally {
                 mLock.unlock();
             }
        }
    }
}
