package com.galnovio.wonderfie.data.template;

import android.app.Activity;

import com.galnovio.wonderfie.source.scene.DefaultSceneProvider;
import com.galnovio.wonderfie.source.scene.Scene;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the background scenes (task 2014111301, the selected scene as data): "list" and the
 * position of the selected one, "index" (0 when it is not listed).
 */
public final class TemplateQuery extends BaseTask {

    public static final int LOAD_SCENES = 2014111301;

    public TemplateQuery(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        if (taskId != LOAD_SCENES) {
            return TaskResult.failure("unknown task " + taskId);
        }
        List<Scene> scenes = DefaultSceneProvider.getScenes();
        // indexOf uses equals, so a Scene equal to a listed one counts even when it is a different
        // object. Data that is not a Scene, or is null, gives 0.
        int index = params.getData() instanceof Scene ? scenes.indexOf(params.getData()) : 0;
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("list", scenes);
        // An unlisted scene gives -1 from indexOf and is clamped to 0, so the first scene shows as
        // selected; an empty list also gives 0.
        data.put("index", Math.max(0, index));
        return new TaskResult(data);
    }
}
