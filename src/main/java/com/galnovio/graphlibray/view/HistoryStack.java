package com.galnovio.graphlibray.view;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps of an editing screen so they can be undone and redone: each step's picture (or mask),
 * the result worked out from it, the tool's state with that result and the beauty library's
 * feature state. A position marks the current step; adding drops the steps after it.
 */
public class HistoryStack {

    private static final class Step {
        final Bitmap bitmap;
        Bitmap result;
        byte[] state;
        float[] featureTmp;

        Step(Bitmap bitmap, Bitmap result, byte[] state) {
            this.bitmap = bitmap;
            this.result = result;
            this.state = state;
        }
    }

    private final List<Step> steps = new ArrayList<Step>();
    /**
     * -1 means no step is current, as when empty or undone past the first step.
     */
    private int position = -1;

    public void add(Bitmap bitmap, Bitmap result, byte[] state) {
        // Adding after an undo discards the steps that could have been redone.
        while (steps.size() > position + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(new Step(bitmap, result, state));
        position = steps.size() - 1;
    }

    public boolean hasCurrent() {
        return position >= 0 && position < steps.size();
    }

    /** @return a copy of the current step's picture, to draw on */
    public Bitmap getMask() {
        // A mutable copy, so drawing on it leaves the stored step unchanged.
        return hasCurrent() ? steps.get(position).bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    public Bitmap getResult() {
        return hasCurrent() ? steps.get(position).result : null;
    }

    public byte[] getState() {
        return hasCurrent() ? steps.get(position).state : null;
    }

    public void setResult(byte[] state, Bitmap result) {
        if (hasCurrent()) {
            steps.get(position).state = state;
            steps.get(position).result = result;
        }
    }

    /** Keeps the feature state with the current step. */
    public void setFeatureTmp(float[] featureTmp) {
        if (hasCurrent()) {
            steps.get(position).featureTmp = featureTmp;
        }
    }

    public float[] getFeatureTmp() {
        return hasCurrent() ? steps.get(position).featureTmp : null;
    }

    public int size() {
        return steps.size();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Clamped from -1 (no current step) up to the last step.
        this.position = Math.max(-1, Math.min(steps.size() - 1, position));
    }

    /**
     * Goes back one step.
     * @return the picture of the step now current, or null when none is
     */
    public Bitmap undo() {
        // From step 0 it moves to -1 and returns null; at -1 it stays.
        if (position >= 0) {
            position--;
        }
        return hasCurrent() ? steps.get(position).bitmap : null;
    }

    public void redo() {
        if (position < steps.size() - 1) {
            position++;
        }
    }
}
