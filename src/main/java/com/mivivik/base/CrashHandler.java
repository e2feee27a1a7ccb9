/*
 * Becomes the default handler for uncaught exceptions after init is called. On a crash it writes
 * the cause chain to the log, shows a short toast, waits one second, closes every tracked activity
 * and exits with status 1.
 */
package com.mivivik.base;

import android.widget.Toast;

import com.mivivik.util.LogUtil;
import com.mivivik.util.ToastUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * UncaughtException处理类。当程序发生Uncaught异常的时候，由该类来接管程序，并记录错误报告。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";

	/**
	 * Used only as the context for the error toast.
	 */
	private BaseApplication application;
	
	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		
		ex.printStackTrace();
		LogUtil.error(TAG, "<File: " + TAG + "> --------- uncaughtException info start ---------------");
			String printStrs = "";
			Writer write = new StringWriter();
			PrintWriter pw = new PrintWriter(write);
			// Only the causes are written into the log string; the top exception itself goes to
			// standard error above. With ex caused by A, and A caused by B, the traces of A and B
			// are logged in that order.
			Throwable cause = ex.getCause();
			
			while (cause != null) {
				cause.printStackTrace(pw);
				cause = cause.getCause();
				pw.flush();
			}
			
			pw.close();
			
			printStrs += write.toString();
			
			LogUtil.error(TAG, "<File: " + TAG
					+ "  Func: uncaughtException> " + printStrs);
			LogUtil.error(TAG, "<File: " + TAG + "> ------------ uncaughtException info end ----------------");
			
		ToastUtil.makeText(application, "Application Error", Toast.LENGTH_SHORT);
		
		try {
			// Thread.sleep takes milliseconds, so the shutdown waits one second after the toast
			// call.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// Relies on the shared instance being set, which happens only in the main process.
		BaseApplication.getInstance().exitApp();
		
		System.exit(1);
	}

	public void init(BaseApplication application) {
		this.application = application;
		// Replaces the JVM-wide default handler for every thread without its own handler; the
		// earlier default is not kept or called.
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
}
