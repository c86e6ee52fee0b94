/*
 * Holds what the editor placed into one magazine page template, carried between screens as a
 * Parcelable. The images list has one slot per template position, pre-filled with nulls by
 * initImages, so setImage can fill any slot by index. Parcelling writes each slot with a presence
 * marker, then the layers and default texts as JSON strings. The text widgets are not written, so
 * a rebuilt copy has an empty widget list.
 */
package com.galnovio.wonderfie.book.object;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.galnovio.wonderfie.source.mag.MagDetailLayer;
import com.galnovio.wonderfie.source.mag.MagDetailText;
import com.galnovio.wonderfie.view.multiview.PinchWidget;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * What fills one magazine page's template: a photo per slot (null for an empty slot), the text
 * widgets added on the page, and the template's texts and layers as edited. The widgets are views
 * of the open editor and are not parcelled.
 */
public class FillInPicture implements Parcelable {

    /**
     * One entry per template slot; a null entry is an empty slot, and the list's size is the count
     * getCount reports.
     */
    private List<ImagePos> images = new ArrayList<ImagePos>();
    /**
     * Starts empty, and setTextWidgets replaces null with a new empty list, so this is not null.
     */
    private List<PinchWidget> textWidgets = new ArrayList<PinchWidget>();
    /**
     * Null until set; null is parcelled as a null string and an empty list as an empty JSON array.
     */
    private List<MagDetailText> defaultTexts;
    private List<MagDetailLayer> layers;

    public FillInPicture(int size) {
        initImages(size);
    }

    /**
     * Replaces the list and drops any photos already placed; size 3 gives [null, null, null].
     */
    public void initImages(int size) {
        images = new ArrayList<ImagePos>();
        for (int i = 0; i < size; i++) {
            images.add(null);
        }
    }

    /**
     * index must be below the current slot count, since List.set throws otherwise.
     */
    public void setImage(int index, ImagePos pos) {
        images.set(index, pos);
    }

    /**
     * Appends a slot past the template's count, growing getCount by one.
     */
    public void addImagePos(ImagePos pos) {
        images.add(pos);
    }

    public ImagePos getImagePos(int index) {
        // An index past the end gives null, the same as an empty slot; a negative index still
        // throws.
        return index < images.size() ? images.get(index) : null;
    }

    public List<ImagePos> getImages() {
        return images;
    }

    public int getCount() {
        return images.size();
    }

    public List<PinchWidget> getTextWidgets() {
        return textWidgets;
    }

    public void setTextWidgets(List<PinchWidget> widgets) {
        textWidgets = widgets == null ? new ArrayList<PinchWidget>() : widgets;
    }

    public List<MagDetailText> getDefaultTexts() {
        return defaultTexts;
    }

    public void setDefaultTexts(List<MagDetailText> texts) {
        defaultTexts = texts;
    }

    public List<MagDetailLayer> getLayers() {
        return layers;
    }

    public void setLayers(List<MagDetailLayer> layers) {
        this.layers = layers;
    }

    /** A photo in a slot: its file, filter, the matrix it is shown with and its face. */
    public static class ImagePos {

        private String filePath;
        private String filterName;
        /**
         * May be null; writeFloatArray and createFloatArray carry a null array through the parcel.
         */
        private float[] matrix;
        private Rect faceRect;
        private int faceBaseWidth;

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilterName() {
            return filterName;
        }

        public void setFilterName(String filterName) {
            this.filterName = filterName;
        }

        public float[] getMatrix() {
            return matrix;
        }

        public void setMatrix(float[] matrix) {
            this.matrix = matrix;
        }

        public Rect getFaceRect() {
            return faceRect;
        }

        public void setFaceRect(Rect faceRect) {
            this.faceRect = faceRect;
        }

        /** @return the width of the photo as loaded when its face was found */
        public int getFaceBaseWidth() {
            return faceBaseWidth;
        }

        public void setFaceBaseWidth(int faceBaseWidth) {
            this.faceBaseWidth = faceBaseWidth;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(images.size());
        for (ImagePos pos : images) {
            // Marker 0 is an empty slot and 1 is a photo, telling the reader whether the five
            // fields follow.
            out.writeInt(pos == null ? 0 : 1);
            if (pos != null) {
                out.writeString(pos.filePath);
                out.writeString(pos.filterName);
                out.writeFloatArray(pos.matrix);
                // A null faceRect is written as null by writeParcelable and comes back as null.
                out.writeParcelable(pos.faceRect, flags);
                out.writeInt(pos.faceBaseWidth);
            }
        }
        // Layers go as a JSON string built from each layer's toJson, written after all slots; null
        // layers stay null.
        JSONArray layerArray = new JSONArray();
        for (int i = 0; layers != null && i < layers.size(); i++) {
            layerArray.put(layers.get(i).toJson());
        }
        out.writeString(layers == null ? null : layerArray.toString());
        JSONArray textArray = new JSONArray();
        for (int i = 0; defaultTexts != null && i < defaultTexts.size(); i++) {
            textArray.put(defaultTexts.get(i).toJson());
        }
        out.writeString(defaultTexts == null ? null : textArray.toString());
    }

    public static final Creator<FillInPicture> CREATOR = new Creator<FillInPicture>() {
        @Override
        public FillInPicture createFromParcel(Parcel in) {
            int size = in.readInt();
            // Building with size first fills every slot with null, so only the slots marked 1 need
            // setImage.
            FillInPicture picture = new FillInPicture(size);
            for (int i = 0; i < size; i++) {
                if (in.readInt() == 1) {
                    ImagePos pos = new ImagePos();
                    pos.filePath = in.readString();
                    pos.filterName = in.readString();
                    pos.matrix = in.createFloatArray();
                    pos.faceRect = in.readParcelable(Rect.class.getClassLoader());
                    pos.faceBaseWidth = in.readInt();
                    picture.setImage(i, pos);
                }
            }
            // A JSON error is printed and the picture is still returned with its photos; if the
            // layers fail to parse, the texts are not read and stay null.
            try {
                String layers = in.readString();
                if (layers != null) {
                    picture.layers = MagDetailLayer.parseList(new JSONArray(layers));
                }
                String texts = in.readString();
                if (texts != null) {
                    picture.defaultTexts = MagDetailText.parseList(new JSONArray(texts));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return picture;
        }

        @Override
        public FillInPicture[] newArray(int size) {
            return new FillInPicture[size];
        }
    };
}
