/*
 * Hands queued download tasks to worker threads. addTask queues a task and, through tryStartTask,
 * either starts a new DownLoadThread or wakes the idle ones. Each worker loops on threadWaitTask.
 * That call returns the next task, or returns null once the queue is still empty after a wait of
 * up to 30 seconds, and the worker then ends. currentNum counts live workers and idleThreadNum
 * counts those blocked in wait.
 */
package com.huawei.digital.tv.update;

import com.huawei.ambp.ability.log.Logger;

import java.util.Vector;

/**
 * Queue of download tasks served by at most maxThreadNum (3) worker threads. The worker counts
 * change, and idle workers wait, under this object's lock.
 */
public class DownLoadManager {
    private static final String TAG = "DownLoadManager";

    /**
     * Created eagerly and shared through getinstance; the public constructor still allows separate
     * managers with their own queues.
     */
    public static DownLoadManager instance = new DownLoadManager();

    private int maxThreadNum = 3;

    private static final int MAX_THREAD_WAIT_TIOME = 30 * 1000;

    private Vector<DownLoadTask> threadQueue = null;

    private int currentNum = 0;

    private int idleThreadNum = 0;

    public DownLoadManager() {
        // Starts with room for 4 tasks and grows by 4 at a time.
        this.threadQueue = new Vector<DownLoadTask>(4, 4);
    }

    public static DownLoadManager getinstance() {
        return instance;
    }

    public synchronized void addTask(DownLoadTask task) {
        threadQueue.addElement(task);
        tryStartTask();
    }

    public synchronized void removeTask(DownLoadTask task) {
        threadQueue.removeElement(task);
        // Setting cancel also stops a worker already running this task, at its next check before a
        // buffer read.
        task.cancel = true;
    }

    public synchronized void removeThread(DownLoadThread thread) {
        threadQueue.removeElement(thread.task);
        thread.task.cancel = true;
        tryStartTask();
    }

    private void tryStartTask() {
        // A new thread is started only when no worker is waiting; otherwise notifyAll wakes the
        // waiting workers so one can take the new task.
        if (idleThreadNum <= 0 && currentNum < maxThreadNum) {
            DownLoadThread thread = new DownLoadThread(this);
            currentNum++;
            thread.start();
        } else {
            notifyAll();
        }
    }

    public synchronized DownLoadTask threadWaitTask() {
        DownLoadTask task = null;
        // With more live workers than the limit, the caller leaves the count and gets null, which
        // ends its run loop.
        if (currentNum <= maxThreadNum) {
            if (threadQueue.size() > 0) {
                task = threadQueue.firstElement();
                threadQueue.removeElementAt(0);
            } else {
                try {
                    idleThreadNum++;
                    boolean isLoop = false;
                    // The body runs once, so a notifyAll, the 30 second timeout or a spurious
                    // wakeup all lead to the queue check below.
                    while (!isLoop) {
                        isLoop = true;
                        wait(MAX_THREAD_WAIT_TIOME);
                    }
                } catch (InterruptedException e) {
                    Logger.e(TAG, "e = ", e);
                }
                idleThreadNum--;
                if (threadQueue.size() > 0) {
                    task = threadQueue.firstElement();
                    threadQueue.removeElementAt(0);
                } else {
                    // Still nothing queued after waiting, so this worker leaves the count and its
                    // null return lets it exit.
                    currentNum--;
                }
            }
        } else {
            currentNum--;
        }
        return task;
    }
}
