package com.belsanex.cn.ganga.log;

import android.content.Context;

import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.task.SaveLogTask;
import com.belsanex.cn.ganga.task.UpLoadLogTask;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide singleton. The context from the first getInstance call is kept and later ones are
 * ignored. Saving and uploading share one pool of three threads, and uploads wait on one timer.
 */
public class PLogUpLoad {
	private Context mContext;
	private ExecutorService service = Executors.newFixedThreadPool(3);
	private Timer timer = new Timer();
	private static PLogUpLoad logUpload;

	private PLogUpLoad(Context context) {
		this.mContext = context;
	}

	public static PLogUpLoad getInstance(Context context) {
		synchronized (PLogUpLoad.class) {
			if (logUpload == null)
				logUpload = new PLogUpLoad(context);
			return logUpload;
		}
	}

	public void saveLog(String otherLog, String logText) {
		SaveLogTask saveLogTask = new SaveLogTask(mContext, otherLog, logText);
		service.execute(saveLogTask);
	}

	public void upLoad() {
		try {
			// Upload is scheduled only when this check passes. Any exception from the check or the
			// scheduling is printed and dropped.
			if (IUtils.isAvaiableSpaceSDCard(1)) {
				timer.schedule(new UploadTimerTask(), 5 * 1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class UploadTimerTask extends TimerTask {

		@Override
		public void run() {
			// The timer thread only hands the task to the pool.
			UpLoadLogTask uploadTask = new UpLoadLogTask(mContext);
			service.execute(uploadTask);
		}
	}
}
