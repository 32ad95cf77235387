/*
 * Counts down from sec to zero, ticking every distsec seconds on a java.util.Timer and passing
 * each tick to the callback on the activity's UI thread. start does nothing while a countdown
 * runs. stop, or reaching zero, cancels the task, and the final tick reports stop as true.
 */
package com.fennovel.app.common;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTasks {

	private int mSec;
	private Timer timer = new Timer();
	private TimerTask task;
	private Activity mContext;
	public interface ITimerTask {

		public void runTask(boolean stop, int sec);
		public void stopTask();
		public void startTask();
	}

	private boolean bRun = false;
	private int mCurSec;
	private ITimerTask mCallback;
	private int mDistSec;
	public TimerTasks(Activity con, int sec, int distsec, ITimerTask task){

		mSec = sec;
		mContext = con;
		mDistSec = distsec;
		mCallback = task;
	}

	/**
	 * Cancels only the TimerTask and keeps the Timer, so start can schedule a fresh task later.
	 */
	private void killTask() {
		bRun = false;
		mCurSec = 0;
		if(task != null)
			task.cancel();
		task = null;
	}

	public void start(){

		if(!bRun){
			bRun = true;
			mCurSec = mSec;
			task = new TimerTask() {

				@Override
				public void run() {

					mContext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// With sec 3 the ticks are (false,3), (false,2), (false,1), then
							// (true,0) once the countdown reaches zero.
							if(mCurSec <= 0){//倒计时结束

								killTask();

								if(mCallback != null){
									mCallback.runTask(true, mCurSec);
								}
							}else{

								if(mCallback != null)
									mCallback.runTask(false, mCurSec);
							}
							mCurSec--;
						}
					});
				}
			};
			// The first tick fires at once. distsec must be positive, because Timer.schedule
			// rejects a zero period.
			timer.schedule(task, 0, mDistSec*1000);

			if(mCallback != null)
				mCallback.startTask();
		}
	}

	public void stop(){
		killTask();
		if(mCallback != null)
			mCallback.stopTask();
	}
}
