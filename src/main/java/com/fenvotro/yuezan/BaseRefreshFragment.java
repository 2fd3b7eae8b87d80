/*
 * Runs a refresh policy for a fragment through the subclass's tryRefresh. checkRefresh calls
 * tryRefresh when the fragment becomes visible, and on each timer tick, if more than
 * refreshInterval has passed since lastRefreshTime, or if autoRefresh is set and no refresh has
 * succeeded since the fragment was last hidden. A failed try starts a one-second Timer whose task
 * posts message 1 to timerHandler, which calls onTimerTick and so retries. A successful try stops
 * the timer. Hiding the fragment clears refreshed and stops the timer. lastRefreshTime is only
 * read in this class.
 */
package com.fenvotro.yuezan;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseRefreshFragment extends Fragment {
	protected long lastRefreshTime = 0;
	/**
	 * Five minutes in milliseconds: 1000 * 60 * 5 = 300000.
	 */
	protected long refreshInterval = 1000 * 60 * 5;
	
	public boolean autoRefresh = false;
	private boolean refreshed = false;
	
	public void onVisibilityChanged(boolean visible) {
		if(visible)
			checkRefresh();
		else {
			// Clearing refreshed lets autoRefresh trigger one more refresh the next time the
			// fragment is shown.
			refreshed = false;
			stopTimer();
			System.gc();
		}
	}
	
	public void onTimerTick() {
		checkRefresh();
	}
	
	Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
            	onTimerTick();
            }  
            super.handleMessage(msg);
        }
    };

	private Timer timer = null;
    private TimerTask timerTask = null;
    
    private void startTimer() {
		// The null check keeps repeated failed tries from stacking extra timers.
		if(timer == null) {
	        timer = new Timer();
	        timerTask = new TimerTask() {
	            @Override
	            public void run() {
	                Message message = new Message();
	                message.what = 1;
	                // run() executes on the Timer's own thread, so the tick is handed to
	                // timerHandler instead of calling checkRefresh directly.
	                timerHandler.sendMessage(message);
	            }
	        };
	        // The first tick comes after 1000 ms, and later ticks every 1000 ms until stopTimer
	        // cancels both the timer and its task.
	        timer.schedule(timerTask, 1000, 1000);
		}
	}
	
	private void stopTimer() {
		if (timer != null) {
        	timer.cancel();
        	timer = null;
        }
        
        if (timerTask != null) {
        	timerTask.cancel();
            timerTask= null;
        }
	}
	
	private void checkRefresh() {
		if(System.currentTimeMillis() - lastRefreshTime > refreshInterval
			|| (autoRefresh && !refreshed) ) {
			
			boolean refrehSuccess = tryRefresh();
			if(refrehSuccess) {
				refreshed = true;
				stopTimer();
			}
			else
				startTimer();
		}
	}
	
	abstract protected boolean tryRefresh();
}
