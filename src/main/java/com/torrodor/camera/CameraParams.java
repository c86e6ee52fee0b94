package com.torrodor.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The sizes one camera offers, as CameraView reports them for the settings and live screens:
 * picture sizes (high, medium, low), recorder video sizes (high, medium, low) and encoder
 * profile sizes (0..3). A size not set is 0x0 and left out of the lists.
 */
public final class CameraParams implements Parcelable {

    private final boolean frontCamera;
    /** width, height pairs: 3 picture, 3 video, 4 profile sizes */
    private final int[] sizes;

    private CameraParams(boolean frontCamera, int[] sizes) {
        this.frontCamera = frontCamera;
        this.sizes = sizes;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    /** The id of the camera these sizes belong to. */
    public int getSource() {
        // Derived from the facing flag: CAMERA_FACING_BACK is 0, CAMERA_FACING_FRONT is 1.
        return frontCamera ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT : android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    /**
     * Picture slots 0..2; sizes left at 0x0 are skipped, so the list may be shorter or empty.
     */
    public List<com.android.camera.a.a> getPhotoSizes() {
        return list(0, 3);
    }

    /**
     * @param recorderSizes the recorder's sizes, else the encoder profile sizes
     * @param lowRes        only 640x480, the size software face tracking records at
     */
    public List<com.android.camera.a.a> getVideoSizes(boolean recorderSizes, boolean lowRes) {
        // lowRes overrides recorderSizes and always yields the single 640x480 size.
        if (lowRes) {
            List<com.android.camera.a.a> list = new ArrayList<com.android.camera.a.a>();
            list.add(new com.android.camera.a.a(640, 480));
            return list;
        }
        // Slots 3..5 are the recorder sizes, 6..9 the encoder profile sizes.
        return recorderSizes ? list(3, 3) : list(6, 4);
    }

    private List<com.android.camera.a.a> list(int first, int count) {
        List<com.android.camera.a.a> list = new ArrayList<com.android.camera.a.a>();
        for (int i = first; i < first + count; i++) {
            // Slot i sits at sizes[2i] and sizes[2i+1], e.g. slot 3 at indices 6 and 7; both must
            // be positive.
            if (sizes[2 * i] > 0 && sizes[2 * i + 1] > 0) {
                list.add(new com.android.camera.a.a(sizes[2 * i], sizes[2 * i + 1]));
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match createFromParcel: the flag first, then the sizes array.
        dest.writeInt(frontCamera ? 1 : 0);
        dest.writeIntArray(sizes);
    }

    public static final Creator<CameraParams> CREATOR = new Creator<CameraParams>() {
        @Override
        public CameraParams createFromParcel(Parcel source) {
            return new CameraParams(source.readInt() == 1, source.createIntArray());
        }

        @Override
        public CameraParams[] newArray(int size) {
            return new CameraParams[size];
        }
    };

    public static final class Builder {
        private final boolean frontCamera;
        /**
         * 10 slots of width, height: 3 picture, 3 video, 4 profile.
         */
        private final int[] sizes = new int[20];

        public Builder(boolean frontCamera) {
            this.frontCamera = frontCamera;
        }

        private Builder set(int index, int width, int height) {
            sizes[2 * index] = width;
            sizes[2 * index + 1] = height;
            return this;
        }

        public Builder pictureSizeHigh(int width, int height) {
            return set(0, width, height);
        }

        public Builder pictureSizeMedium(int width, int height) {
            return set(1, width, height);
        }

        public Builder pictureSizeLow(int width, int height) {
            return set(2, width, height);
        }

        public Builder videoSizeHigh(int width, int height) {
            return set(3, width, height);
        }

        public Builder videoSizeMedium(int width, int height) {
            return set(4, width, height);
        }

        public Builder videoSizeLow(int width, int height) {
            return set(5, width, height);
        }

        public Builder profileSize0(int width, int height) {
            return set(6, width, height);
        }

        public Builder profileSize1(int width, int height) {
            return set(7, width, height);
        }

        public Builder profileSize2(int width, int height) {
            return set(8, width, height);
        }

        public Builder profileSize3(int width, int height) {
            return set(9, width, height);
        }

        /**
         * A camera always has a picture size: a missing high size takes the first one given.
         */
        public Builder validate() {
            // Only the high slot's width is tested. Medium is tried before low; if neither is set,
            // high stays 0x0.
            if (sizes[0] == 0) {
                for (int i = 1; i < 3; i++) {
                    if (sizes[2 * i] > 0) {
                        return set(0, sizes[2 * i], sizes[2 * i + 1]);
                    }
                }
            }
            return this;
        }

        public CameraParams build() {
            // Cloned so later builder calls cannot change a built CameraParams.
            return new CameraParams(frontCamera, sizes.clone());
        }
    }
}
