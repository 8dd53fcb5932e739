package app.task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.task.api.Continuation;
import app.task.api.Task;

/**
 * A continuation that collects the results of the given tasks into a list, or returns null if the
 * task it continues did not succeed.
 */
public final class ResultCollector implements Continuation<Object, List<Object>> {
    public final Collection<? extends Task<?>> results;

    public ResultCollector(Collection<? extends Task<?>> results) {
        this.results = results;
    }

    @Override
    public List<Object> then(Task<Object> task) throws Exception {
        // Stays null when the continued task failed or was cancelled; it is only filled on
        // success.
        List<Object> resultList = null;
        if (task.isSuccessful()) {
            resultList = new ArrayList<>();
            for (Task<?> result : this.results) {
                // getResult throws a RuntimeException for a task that holds an exception, which
                // fails this continuation.
                resultList.add(result.getResult());
            }
        }
        return resultList;
    }
}
