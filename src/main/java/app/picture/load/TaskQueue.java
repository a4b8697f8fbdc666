/*
 * Queues tasks for one-at-a-time pickup and keeps a second record of every task so that all of
 * them can be cancelled.
 */
package app.picture.load;

import com.calnolor.wheat.component.framework.mvvm.model.BaseTask;

import app.util.Logger;

import java.util.ArrayDeque;
import java.util.Queue;

public class TaskQueue<T extends BaseTask> {

    public Queue<T> tasks = new ArrayDeque<>();

    public Queue<T> cancelTasks = new ArrayDeque<>();

    public void enqueue(T task) {
        Logger.info("QueueTask", "add task");

        this.tasks.offer(task);
        this.cancelTasks.offer(task);
    }

    public T next() {
        // Removes the task only from the pending queue; it stays in cancelTasks, so cancelAll
        // still reaches tasks that were already taken.
        return tasks.poll();
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public void cancelAll() {
        while (!cancelTasks.isEmpty()) {
            BaseTask task = cancelTasks.poll();
            Logger.info("QueueTask", "cancel task");
            if (null != task) {
                task.cancel();
            }
        }
    }

}
