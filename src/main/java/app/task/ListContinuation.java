/*
 * Continuation whose result is a new list of the Tasks in the held collection when the incoming
 * task succeeded, and null otherwise.
 */
package app.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import app.task.api.Continuation;
import app.task.api.Task;

/**
 * ListContinuation. 任务成功时返回任务列表，否则返回 null
 */
public final class ListContinuation implements Continuation {
    public final Collection tasks;

    public ListContinuation(Collection tasks) {
        this.tasks = tasks;
    }

    @Override
    public Object then(Task task) throws Exception {
        // Each element is cast to Task, so the collection must hold only tasks. The list is built
        // when then runs, so it reflects the collection's contents at that moment.
        Iterator iterator = tasks.iterator();

        ArrayList completedTask = null;

        if (task.isSuccessful()) {
            completedTask = new ArrayList();
            while (iterator.hasNext()) {
                completedTask.add((Task) iterator.next());
            }
        }
        return completedTask;
    }
}
