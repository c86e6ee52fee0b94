package com.torrodor.camera.guide;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;

import com.torrodor.lib.SettingsStore;

import java.util.List;

/**
 * Face boxes in view coordinates, the guide box a face should sit in, and how far a face lies
 * outside it. Camera faces run from -1000 to 1000; the caller's matrix maps them onto the view.
 */
public final class FaceGeometry {
    private FaceGeometry() {
    }

    /**
     * Maps a camera face into the view; the front camera (id 1) is mirrored left to right.
     */
    public static RectF mapFace(Camera.Face face, int cameraId, Matrix matrix) {
        // Camera face coordinates are centred on 0, so negating x mirrors the face.
        RectF rect = new RectF(face.rect);
        if (cameraId == 1) {
            // Left and right swap when negated so that left stays below right, e.g. -200..100
            // becomes -100..200.
            rect.set(-face.rect.right, face.rect.top, -face.rect.left, face.rect.bottom);
        }
        matrix.mapRect(rect);
        return rect;
    }

    public static RectF mapFacePair(Camera.Face first, Camera.Face second, int cameraId, Matrix matrix) {
        RectF rect = mapFace(first, cameraId, matrix);
        rect.union(mapFace(second, cameraId, matrix));
        return rect;
    }

    /**
     * The list must hold at least one face; an empty list throws.
     */
    public static RectF mapFaceList(List<Camera.Face> faces, int cameraId, Matrix matrix) {
        RectF rect = mapFace(faces.get(0), cameraId, matrix);
        // The first face is unioned a second time here, which leaves the box unchanged.
        for (Camera.Face face : faces) {
            rect.union(mapFace(face, cameraId, matrix));
        }
        return rect;
    }

    /**
     * The face whose centre lies nearest the target's centre; on a tie, the first of them.
     */
    public static Rect nearest(Rect target, List<Rect> faces) {
        // An empty list returns null.
        Rect nearest = null;
        double minDistance = Double.MAX_VALUE;
        for (Rect face : faces) {
            // Squared distances order faces the same as true distances, so no square root is
            // taken.
            double distance = Math.pow(target.centerX() - face.centerX(), 2.0D)
                    + Math.pow(target.centerY() - face.centerY(), 2.0D);
            // A strict comparison keeps the earlier face on a tie.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = face;
            }
        }
        return nearest;
    }

    /**
     * Maps a software-detected face (640x480 detector frame coordinates) into the view; a mirrored
     * face is flipped left to right within the frame.
     */
    public static RectF toRectF(Rect face, boolean mirrored, Matrix matrix) {
        RectF rect = new RectF(face);
        if (mirrored) {
            // Flipped within the 640-wide frame, e.g. left 100 and right 200 become 440 and 540.
            rect.set(640 - face.right, face.top, 640 - face.left, face.bottom);
        }
        matrix.mapRect(rect);
        return rect;
    }

    public static RectF toRectF(Rect face, int cameraId, Matrix matrix) {
        return toRectF(face, cameraId == 1, matrix);
    }

    public static RectF unionRectF(Rect first, Rect second, int cameraId, Matrix matrix) {
        RectF rect = toRectF(first, cameraId, matrix);
        rect.union(toRectF(second, cameraId, matrix));
        return rect;
    }

    /**
     * The list must hold at least one face; an empty list throws.
     */
    public static RectF groupRectF(List<Rect> faces, int cameraId, Matrix matrix) {
        RectF rect = toRectF(faces.get(0), cameraId, matrix);
        for (Rect face : faces) {
            rect.union(toRectF(face, cameraId, matrix));
        }
        return rect;
    }

    /**
     * The guide box for a dock: centred on the saved custom tracking point (landscape or
     * portrait pair, as offsets from the centre in the user's up direction), sized by the saved
     * frame ratio of the frame's short side.
     */
    public static RectF createDockFocusRect(Context context, OrientationInfo info) {
        float x;
        float y;
        if (info.isTurned()) {
            x = SettingsStore.getFaceTrackingMidpointVX(context);
            y = SettingsStore.getFaceTrackingMidpointVY(context);
        } else {
            x = SettingsStore.getFaceTrackingMidpointHX(context);
            y = SettingsStore.getFaceTrackingMidpointHY(context);
        }
        // The offset is turned with the user's view, e.g. at 90 degrees "up" is the frame's left.
        double angle = Math.toRadians(info.getRotation());
        // The offset is rotated by the user's angle; at 0 degrees it passes through unchanged.
        float dx = (float) (x * Math.cos(angle) - y * Math.sin(angle));
        float dy = (float) (x * Math.sin(angle) + y * Math.cos(angle));
        // Offsets are fractions of each side, e.g. y = -0.1 on a 1920-high frame moves the centre
        // from 960 to 768.
        float cx = info.getWidth() / 2.0F + dx * info.getWidth();
        float cy = info.getHeight() / 2.0F + dy * info.getHeight();
        // With a ratio of 0.5 on a 1080-wide frame the box is 540 px square; nothing clamps it to
        // the frame.
        float half = SettingsStore.getFaceTrackingFrameSizeRatio(context) * Math.min(info.getWidth(), info.getHeight()) / 2.0F;
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }

    /**
     * The plain guide box: the middle third of the frame, or of its centred 4:3 part when the
     * preview does not fill the frame.
     */
    public static RectF createFocusRect(Context context, boolean fillFrame, OrientationInfo info) {
        float width = info.getWidth();
        float height = info.getHeight();
        // Example: 1920x1080 without fill keeps a 1440-wide part, giving a 480x360 box centred at
        // (960, 540).
        if (!fillFrame) {
            if (width > height) {
                width = Math.min(width, height * 4 / 3);
            } else {
                height = Math.min(height, width * 4 / 3);
            }
        }
        // The centre always comes from the full frame, so the narrowed box stays centred.
        float cx = info.getWidth() / 2.0F;
        float cy = info.getHeight() / 2.0F;
        return new RectF(cx - width / 6, cy - height / 6, cx + width / 6, cy + height / 6);
    }

    /**
     * How many steps the face centre lies outside the guide box, per axis and signed (positive:
     * right or down). A step is scale times the frame size, or the frame size when no scale is
     * set; {0, 0} means the face centre is in the box.
     */
    public static int[] computeOffset(boolean fillFrame, int viewWidth, int viewHeight, float scale, OrientationInfo info, RectF face, RectF guide) {
        // A frame size of zero or less falls back to the view size.
        int frameWidth = fillFrame || info.getWidth() <= 0 ? viewWidth : info.getWidth();
        int frameHeight = fillFrame || info.getHeight() <= 0 ? viewHeight : info.getHeight();
        // The step is at least 1 px, so the division in steps() never divides by zero.
        float stepX = Math.max(1.0F, scale > 0 ? frameWidth * scale : frameWidth);
        float stepY = Math.max(1.0F, scale > 0 ? frameHeight * scale : frameHeight);
        return new int[]{steps(face.centerX(), guide.left, guide.right, stepX), steps(face.centerY(), guide.top, guide.bottom, stepY)};
    }

    private static int steps(float value, float low, float high, float step) {
        // A value on the box edge counts as inside. Example: box 300..600, step 100: 250 gives -1,
        // 720 gives 2.
        if (value < low) {
            return -(1 + (int) ((low - value) / step));
        }
        if (value > high) {
            return 1 + (int) ((value - high) / step);
        }
        return 0;
    }

    /**
     * The stick's target box: a third of the short side (grown by the zoom), centred on the
     * stick tracking point ControlPanel stores, one pair for upright (0/180) and one for sideways.
     */
    public static RectF buildTargetRect(Context context, int orientation, OrientationInfo info) {
        float x;
        float y;
        // Any rotation other than 0 or 180 uses the sideways pair.
        if (orientation == 0 || orientation == 180) {
            x = SettingsStore.getFaceTrackingMidpointStickHX(context);
            y = SettingsStore.getFaceTrackingMidpointStickHY(context);
        } else {
            x = SettingsStore.getFaceTrackingMidpointStickVX(context);
            y = SettingsStore.getFaceTrackingMidpointStickVY(context);
        }
        float size = Math.min(info.getWidth(), info.getHeight());
        // Example: short side 1080 and zoom 0 give a 360 px box; zoom 0.15 gives 414 px.
        float half = size / 3.0F * (1.0F + info.getZoom()) / 2.0F;
        // x is centred on the long side and y on the short side; both offsets are fractions of the
        // short side.
        float cx = Math.max(info.getWidth(), info.getHeight()) / 2.0F + x * size;
        float cy = size / 2.0F + y * size;
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }
}
