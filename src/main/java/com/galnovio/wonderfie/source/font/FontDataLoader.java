/*
 * Data loader that answers two task ids with built-in lists of fonts or colours, and fails for any
 * other id.
 */
package com.galnovio.wonderfie.source.font;

import android.app.Activity;

import com.galnovio.wonderfie.task.DataLoader;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.util.Arrays;

/**
 * The text tools' data: the fonts (task 201504020, the system's font families) and the text
 * colours (task 201504021, "#RRGGBB" strings).
 */
public final class FontDataLoader extends DataLoader {

    public static final int LOAD_FONTS = 201504020;
    public static final int LOAD_COLORS = 201504021;

    static final String[] FONTS = {"sans-serif", "serif", "monospace", "sans-serif-condensed", "casual", "cursive"};
    static final String[] COLORS = {"#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3",
            "#00BCD4", "#4CAF50", "#CDDC39", "#FFEB3B", "#FF9800", "#795548", "#9E9E9E"};

    public FontDataLoader(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        if (taskId == LOAD_FONTS) {
            // Arrays.asList gives a fixed-size list backed by FONTS, so a caller that writes to it
            // changes the shared array.
            return new TaskResult(Arrays.asList(FONTS));
        } else if (taskId == LOAD_COLORS) {
            // The colours go out as a copy, so callers can't change COLORS.
            return new TaskResult(COLORS.clone());
        }
        // Any other id fails with its number in the message.
        return TaskResult.failure("unknown task " + taskId);
    }
}
