/*
 * Captures this process's logcat output into a file and can append that file to a trace file on
 * external storage. getInstance hands out one shared LogFile. start(fileName) empties the file and
 * launches a LogDumper thread that runs "logcat -v time", keeps lines containing the process id
 * and appends them with a local timestamp prefix. stop asks the thread to finish. writetoTrace
 * copies every line of the current log file onto the end of hme_v_log_trace.txt, but only when
 * that trace file already exists.
 */
package com.huawei.videoengine;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogFile {
	private File logFile;
	private ArrayList<String> logLineList;
	private static File TraceFile;
	private int mPId;
	private LogDumper mLogDumper = null;
	//默認輸出logcat
	public static boolean g_bOpenLogcat = true;
	private static LogFile INSTANCE = null;
	/**
	 * The prefix records when the dumper read the line, not logcat's own time field.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSS");

	private LogFile() {
		mPId = android.os.Process.myPid();
	}

	public static LogFile getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LogFile();
		}
		return INSTANCE;
	}

	/**
	 * 開啟LOG輸出方式,輸出logcat日誌。
	 * @param padb  true or false
	 */
	public static void openLogcat(boolean padb){
		g_bOpenLogcat = padb;
	}
	
	public void start(String fileName) {
		// A dumper still running from an earlier start is stopped, so a thread is never started
		// twice and the new dumper appends to the fresh file.
		stop();
		logFile = new File(fileName);
		// The file is deleted and recreated so each run starts empty; if the delete fails, the
		// dumper appends to the old content.
		if (logFile.exists()) {
			if (logFile.delete()) {
				try {
					if (!logFile.createNewFile()) {
						if (g_bOpenLogcat) {
							Log.e("Logerr", "logFile createNewFile fail..");
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// stop() has cleared the dumper, so each start builds a new one.
		mLogDumper = new LogDumper(String.valueOf(mPId), fileName);
		mLogDumper.start();
	}

	public void stop() {
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	public void writetoTrace() {
		try {
			String sdcardPath = Environment.getExternalStorageDirectory()
					.getCanonicalPath();
			TraceFile = new File(sdcardPath + "/hme_v_log_trace.txt");

			if (!TraceFile.exists()) {
				if (g_bOpenLogcat) {
					Log.e("Logerr", "trace is not exists");
				}
				return;
			}

			// The list is rebuilt on every call, so each call appends the whole log again, and
			// repeated calls duplicate lines in the trace.
			logLineList = new ArrayList<String>();
			try {
				FileInputStream input     = new FileInputStream(logFile);
				// The dumper writes the log as UTF-8, so it is read back as UTF-8.
				BufferedReader  streamRet = new BufferedReader(new InputStreamReader(input, "UTF-8"));
				String          tmpLog    = null;
				
			    while ((tmpLog = streamRet.readLine()) != null) {
			    	logLineList.add(tmpLog);
			    }
			    
			    streamRet.close();
			} catch (FileNotFoundException e) {
				if (g_bOpenLogcat) {
					Log.e("Logerr", logFile + "not exist");
				}
				e.printStackTrace();
			} catch (Exception e) {
				if (g_bOpenLogcat) {
					Log.e("Logerr", "code or readLine");
				}
				e.printStackTrace();
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(TraceFile, true);
				int iTemp = 0;
			    while (logLineList.size() > iTemp) {
			    	fos.write((logLineList.get(iTemp) + "\n").getBytes("UTF-8"));
			    	iTemp++;
			    }
			    fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Log.e("Logerr", "TraceFile failed!" + e.getMessage());
		}
	}

	private class LogDumper extends Thread {
		private Process logcatProc = null;
		private BufferedReader mReader = null;
		/**
		 * Volatile so that a stopLogs call from another thread is seen by the run loop.
		 */
		private volatile boolean mRunning = true;
		private FileOutputStream out = null;

		public LogDumper(String pid, String fileName) {
			try {
				// If opening fails, out stays null; run still drains logcat but writes nothing.
				out = new FileOutputStream(fileName, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Only sets the flag, so a readLine that is blocked keeps the thread alive until logcat
		 * produces another line.
		 */
		public void stopLogs() {
			mRunning = false;
		}

		@Override
		public void run() {
			try {
				try {
					logcatProc = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time"});
				} catch (IOException e) {
					// No logcat on this machine: the dump ends with nothing written.
				}
				if (logcatProc == null) {
					return;
				}

				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream(), "UTF-8"));
				String line = null;
				// The first line is dropped without being filtered.
				mReader.readLine();
				while (mRunning && (line = mReader.readLine()) != null) {
					// Catches a stop that arrived while readLine was blocked, so that line is not
					// written.
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					// This is a substring match: for pid 123, lines from pid 1234 or any message
					// containing "123" are also kept.
					if (out != null && line.contains(String.valueOf(mPId))) {
						out.write((simpleDateFormat.format(new Date()) + "  "
								+ line + "\n").getBytes("UTF-8"));
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs whether the loop ended by stop, end of stream or an I/O error, so the
				// logcat process is always destroyed and the streams are closed.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					out = null;
				}
			}
		}
	}
}
