package com.galnovio.wonderfie.source.mag;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galnovio.common.util.ResourceLookup;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.object.ImagePosition;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A cover or page template of a magazine: background and foreground drawables (by name), the
 * photo slots, default texts and layers, all in units of a 640-wide page. It is kept as the JSON
 * text it was read from (MagDetailDao), which is also what it is parcelled as.
 */
public class MagDetailItem implements Parcelable {

    /**
     * Template coordinates and sizes are relative to this width. A 1080-wide view scales them by
     * 1080 / 640 = 1.6875.
     */
    private static final int BASE_WIDTH = 640;

    private final String source;
    private int seq;
    private String type;
    private String foreground;
    private String background;
    private final List<ImagePosition> imagePositions = new ArrayList<ImagePosition>();
    private final List<MagDetailText> texts = new ArrayList<MagDetailText>();
    private List<MagDetailLayer> layers;

    public MagDetailItem(String source) throws JSONException {
        // Only this text is parcelled, so changes made through getTexts or getLayers are lost
        // across a parcel; the other side re-parses the original.
        this.source = source;
        JSONObject json = new JSONObject(source);
        seq = json.optInt("seq");
        type = json.optString("type");
        foreground = json.optString("foreground", "");
        background = json.optString("background", "");
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            // getJSONObject throws on a non-object entry, failing the whole template; layers
            // instead skip such entries.
            imagePositions.add(ImagePosition.parse(images.getJSONObject(i)));
        }
        texts.addAll(MagDetailText.parseList(json.optJSONArray("texts")));
        layers = MagDetailLayer.parseList(json.optJSONArray("layers"));
    }

    public static int getBaseWidth() {
        return BASE_WIDTH;
    }

    public int getSeq() {
        return seq;
    }

    public String getType() {
        return type;
    }

    /**
     * Null for an empty name, and for an id of 0, which is treated as no such drawable.
     */
    private static Integer drawableOf(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int id = ResourceLookup.getResourceId(WFApp.getInstance(), "drawable", name);
        return id == 0 ? null : Integer.valueOf(id);
    }

    /** @return the background drawable's id, or null when the template has none */
    public Object getBackground() {
        return drawableOf(background);
    }

    /** @return the foreground (frame) drawable's id, or null when the template has none */
    public Object getForeground() {
        return drawableOf(foreground);
    }

    public Bitmap loadBackground(ImageManager loader) {
        Object id = getBackground();
        return id == null ? null : loader.loadBitmap(id);
    }

    public Bitmap loadForeground(ImageManager loader) {
        Object id = getForeground();
        return id == null ? null : loader.loadBitmap(id);
    }

    public List<ImagePosition> getImagePositions() {
        return imagePositions;
    }

    public List<MagDetailText> getTexts() {
        return texts;
    }

    public List<MagDetailLayer> getLayers() {
        return layers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The other side rebuilds everything from this text in the constructor.
        out.writeString(source);
    }

    public static final Creator<MagDetailItem> CREATOR = new Creator<MagDetailItem>() {
        @Override
        public MagDetailItem createFromParcel(Parcel in) {
            try {
                return new MagDetailItem(in.readString());
            } catch (JSONException e) {
                // A parse failure while unparcelling is thrown, never turned into a null item.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public MagDetailItem[] newArray(int size) {
            return new MagDetailItem[size];
        }
    };
}
