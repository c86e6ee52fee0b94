package com.galnovio.wonderfie.book.task;

import android.app.Activity;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.book.data.BookPager;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Public book lists from the backend: 2014121703 the public grid, 2016022002 an explore category
 * (ExpNbr). The data map's "reset" starts again at the first page; without it the next page comes.
 * The result's data is the page's List of Book.
 */
public class BookLoader extends BaseTask {

    public static final int PUBLIC_GRID = 2014121703;
    public static final int EXPLORE = 2016022002;

    /**
     * Each list has its own pager, so paging one never moves the other. Both live as long as this
     * loader.
     */
    private final BookPager gridPager = new BookPager("book/public_list");
    private final BookPager explorePager = new BookPager("book/explore_list");

    public BookLoader(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        // Only Boolean.TRUE resets. A missing key, or the string "true", fetches the next page
        // instead.
        boolean reset = Boolean.TRUE.equals(params.get("reset"));
        try {
            switch (taskId) {
                case PUBLIC_GRID:
                    return new TaskResult(gridPager.fetchPage(Collections.<String, String>emptyMap(), reset));
                case EXPLORE:
                    Map<String, String> map = new HashMap<String, String>();
                    // String.valueOf turns a missing ExpNbr into "null", which is sent as it is.
                    map.put("expNbr", String.valueOf(params.get("ExpNbr")));
                    return new TaskResult(explorePager.fetchPage(map, reset));
                default:
                    return TaskResult.failure("unknown task " + taskId);
            }
        } catch (ApiException e) {
            return TaskResult.failure(e.getMessage());
        }
    }

    /** Whether the list of that task has pages after the last one loaded. */
    public boolean hasMore(int taskId) {
        // Any id other than EXPLORE answers for the public grid, unknown ids included.
        return (taskId == EXPLORE ? explorePager : gridPager).hasMore();
    }
}
