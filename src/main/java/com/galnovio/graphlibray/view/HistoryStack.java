package com.galnovio.graphlibray.view;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an editing screen, newest last, so a step can be undone: each step's picture, two
 * values the tool keeps with it, and the beauty library's feature state after it.
 */
public class HistoryStack {

    private static final class Step {
        final Bitmap bitmap;
        final Object first;
        final Object second;
        float[] featureTmp;

        Step(Bitmap bitmap, Object first, Object second) {
            this.bitmap = bitmap;
            this.first = first;
            this.second = second;
        }
    }

    private final List<Step> steps = new ArrayList<Step>();

    public void add(Bitmap bitmap, Object first, Object second) {
        steps.add(new Step(bitmap, first, second));
    }

    /** Keeps the feature state with the newest step. */
    public void setFeatureTmp(float[] featureTmp) {
        if (!steps.isEmpty()) {
            steps.get(steps.size() - 1).featureTmp = featureTmp;
        }
    }

    public float[] getFeatureTmp() {
        return steps.isEmpty() ? null : steps.get(steps.size() - 1).featureTmp;
    }

    public int size() {
        return steps.size();
    }

    /**
     * Drops the newest step.
     * @return the picture of the step before it, or null when none is left
     */
    public Bitmap undo() {
        if (!steps.isEmpty()) {
            steps.remove(steps.size() - 1);
        }
        return steps.isEmpty() ? null : steps.get(steps.size() - 1).bitmap;
    }

    public void clear() {
        steps.clear();
    }
}
