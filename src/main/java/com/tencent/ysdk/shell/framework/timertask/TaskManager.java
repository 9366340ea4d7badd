/*
 * Keeps one process-wide set of named tasks and drives them all from a single java.util.Timer that
 * ticks every mPeriod milliseconds, with the first tick at once. addTask stores a task under its
 * name if that name is free, then starts the timer lazily. removeTask drops a task by name. On
 * each tick, TaskDispatcher runs every task whose counter has reached its interval and increments
 * the others. The monitor on mTaskMap is shared by adding, removing and the dispatcher, so a tick
 * cannot fall between a put and its counter reset.
 */
package com.tencent.ysdk.shell.framework.timertask;

import com.tencent.ysdk.shell.libware.file.Logger;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时任务分发管理类
 * 单例模式，只需维护一个实例存储任务即可
 */
public class TaskManager {

	/**
	 * Base tick of the timer, 60 000 ms; each task runs every interval + 1 ticks, so an interval of 4
	 * means about every five minutes.
	 */
	private static final int PERIOD = 60 * 1000;

	/**
	 * volatile is needed for the double-checked locking below, so other threads never see a partly
	 * built instance.
	 */
	private static volatile TaskManager instance = null;

	protected Timer timer = null;
	protected boolean started = false;
	/**
	 * Only read in startTimer, so a change takes effect only when the timer is next started.
	 */
	protected long mPeriod = PERIOD;
	private static final String LOG_TAG = "YSDK_TASK";
	protected ConcurrentHashMap<String, BaseTask> mTaskMap = new ConcurrentHashMap<String, BaseTask>();

	// 单例使用工场模式创建
	private TaskManager() {
	}

	public static TaskManager getInstance() {
		if (instance == null) {
			synchronized (TaskManager.class) {
				if (instance == null) {
					instance = new TaskManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 启动定时器
	 */
	public synchronized void startTimer() {
		if (started) {
			return;
		}
		// A cancelled Timer cannot be reused, so each start needs a new one.
		timer = new Timer();
		// 任务每隔一个PERIOD的倍数重复执行 任务内部自行处理真正的frequency的执行
		timer.schedule(new TaskDispatcher(), 0, mPeriod);
		started = true;
	}

	/**
	 * 停止定时器
	 */
	public synchronized void stopTimer() {
		if (timer != null && started) {
			timer.cancel();
			timer = null;
			started = false;
		}
	}

	/**
	 * 添加一个定时任务
	 */
	public int addTask(BaseTask t) {
		Logger.d(LOG_TAG, "add task:" + t.getTaskName());
		int ret = -1;
		// If the name is already taken, the existing task is kept, the new one is ignored and -1
		// is returned.
		if (!mTaskMap.containsKey(t.getTaskName())) {
			synchronized (mTaskMap) {
				mTaskMap.put(t.getTaskName(), t);
				t.resetNotifiedTimes();
				ret = 0;
			}
		}
		// startTimer returns at once if the timer is already running.
		if (!started) {
			startTimer();
		}
		return ret;
	}

	public BaseTask getTaskByName(String name) {
		if (mTaskMap.containsKey(name)) {
			return mTaskMap.get(name);
		}
		return null;
	}

	/**
	 * 移除一个定时任务
	 */
	public Boolean removeTask(String taskName) {
		Logger.d(LOG_TAG, "remove task:" + taskName);
		Boolean ret = false;
		// ConcurrentHashMap rejects null keys, so a null name returns false without touching the
		// map.
		if (taskName != null && mTaskMap.containsKey(taskName)) {
			synchronized (mTaskMap) {
				mTaskMap.remove(taskName);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 在定时器线程中分发各定时任务的run方法
	 */
	private class TaskDispatcher extends TimerTask {

		@Override
		public void run() {
			synchronized (mTaskMap) {
				for (Map.Entry<String, BaseTask> entry : mTaskMap.entrySet()) {
					BaseTask task = entry.getValue();
					// Tasks run on an exact match. For example, with interval 2 and a counter at
					// 0, the counter goes to 1, then 2, and the next tick runs the task and resets
					// it.
					if (task.getNotifiedTimes() == task.getMyInterval()) {
						task.run();
						task.resetNotifiedTimes();
					} else {
						task.increaseNotifiedTimes();
					}
				}
			}
		}
	}

}
