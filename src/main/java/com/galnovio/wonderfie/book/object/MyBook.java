/*
 * Represents one book stored on this device, built from a book_mstr cursor row by fromCursor and
 * passed between screens as a Parcelable. The pages and resource map are held as parsed JSON but
 * travel as strings; toArray and toObject turn text back into JSON and give null for null or
 * unparsable text. writeToParcel and CREATOR must list the fields in the same order. selected is
 * not read from the cursor and is only carried through the parcel.
 */
package com.galnovio.wonderfie.book.object;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A book on this device: one row of book_mstr (pages as a JSON array of files or URLs, the
 * editor's config and layers, the backend's album number once published or fetched).
 */
public class MyBook implements Parcelable {
    /**
     * The row's book_seq; BookDownloadManager also uses it as the key to cancel a download of this
     * book.
     */
    private int seq;
    /**
     * The backend's album number; a download sends it in the detail request and uses it as the
     * folder name when none is set.
     */
    private String number;
    private String title;
    private String frontPic;
    /**
     * Parsed from book_images; after a download it holds the unzipped page file paths in name
     * order.
     */
    private JSONArray images;
    private String config;
    private String layers;
    /**
     * Folder name passed to BookQuery.getBookPath; while it is null, a download sets it to the
     * album number.
     */
    private String folder;
    /**
     * Null when the column is null or is not a JSON object.
     */
    private JSONObject resourceMap;
    private String shareLink;
    private String shareCode;
    private int status;
    private int editCount;
    private long createTime;
    private boolean isPublic;
    /**
     * Set together with images when a download finishes.
     */
    private boolean downloaded;
    private boolean synced;
    private boolean frontSynced;
    private boolean uploaded;
    /**
     * Selection state for lists; it is not a book_mstr column, so a book from fromCursor starts
     * unselected, while a parcelled copy keeps it.
     */
    private boolean selected;

    public MyBook() {
    }

    /**
     * Each column is looked up by name with getColumnIndexOrThrow, so a query missing any of them
     * throws IllegalArgumentException instead of leaving a field empty.
     */
    public static MyBook fromCursor(Cursor c) {
        MyBook book = new MyBook();
        book.seq = c.getInt(c.getColumnIndexOrThrow("book_seq"));
        book.number = c.getString(c.getColumnIndexOrThrow("book_nbr"));
        book.title = c.getString(c.getColumnIndexOrThrow("book_title"));
        book.frontPic = c.getString(c.getColumnIndexOrThrow("book_front_pic"));
        book.images = toArray(c.getString(c.getColumnIndexOrThrow("book_images")));
        book.config = c.getString(c.getColumnIndexOrThrow("book_config"));
        book.layers = c.getString(c.getColumnIndexOrThrow("book_layers"));
        book.folder = c.getString(c.getColumnIndexOrThrow("book_folder"));
        book.resourceMap = toObject(c.getString(c.getColumnIndexOrThrow("book_res_map")));
        book.shareLink = c.getString(c.getColumnIndexOrThrow("book_share_link"));
        book.shareCode = c.getString(c.getColumnIndexOrThrow("book_share_code"));
        book.status = c.getInt(c.getColumnIndexOrThrow("book_status"));
        book.editCount = c.getInt(c.getColumnIndexOrThrow("book_edit_count"));
        book.createTime = c.getLong(c.getColumnIndexOrThrow("book_create_time"));
        // Flags are stored as integers, and any nonzero value reads as true.
        book.isPublic = c.getInt(c.getColumnIndexOrThrow("book_is_public")) != 0;
        book.downloaded = c.getInt(c.getColumnIndexOrThrow("book_isDownloaded")) != 0;
        book.synced = c.getInt(c.getColumnIndexOrThrow("book_isSynced")) != 0;
        book.frontSynced = c.getInt(c.getColumnIndexOrThrow("book_isFrontSynced")) != 0;
        book.uploaded = c.getInt(c.getColumnIndexOrThrow("book_isUploaded")) != 0;
        return book;
    }

    /**
     * Package-private so the CREATOR and this package can share it; null text and text that is not
     * a JSON array both give null, so "{}" gives null.
     */
    static JSONArray toArray(String text) {
        try {
            return text == null ? null : new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Works like toArray for objects: "[1]" or malformed text gives null.
     */
    static JSONObject toObject(String text) {
        try {
            return text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public void setFrontPic(String frontPic) {
        this.frontPic = frontPic;
    }

    public JSONArray getImages() {
        return images;
    }

    public void setImages(JSONArray images) {
        this.images = images;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getLayers() {
        return layers;
    }

    public void setLayers(String layers) {
        this.layers = layers;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public JSONObject getResourceMap() {
        return resourceMap;
    }

    public void setResourceMap(JSONObject resourceMap) {
        this.resourceMap = resourceMap;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getEditCount() {
        return editCount;
    }

    public void setEditCount(int editCount) {
        this.editCount = editCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isFrontSynced() {
        return frontSynced;
    }

    public void setFrontSynced(boolean frontSynced) {
        this.frontSynced = frontSynced;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /** Whether the book is complete (status 0), as opposed to still being made. */
    public boolean isFinished() {
        return status == 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        // Shows only seq, number and title, such as MyBook[3, null, Trip] for a book with no album
        // number.
        return "MyBook[" + seq + ", " + number + ", " + title + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(seq);
        out.writeString(number);
        out.writeString(title);
        out.writeString(frontPic);
        // JSON fields are written as text and parsed again on read, so the copy holds its own
        // JSONArray and JSONObject instances.
        out.writeString(images == null ? null : images.toString());
        out.writeString(config);
        out.writeString(layers);
        out.writeString(folder);
        out.writeString(resourceMap == null ? null : resourceMap.toString());
        out.writeString(shareLink);
        out.writeString(shareCode);
        out.writeInt(status);
        out.writeInt(editCount);
        out.writeLong(createTime);
        // Booleans go as 1 or 0 ints and are read back with != 0.
        out.writeInt(isPublic ? 1 : 0);
        out.writeInt(downloaded ? 1 : 0);
        out.writeInt(synced ? 1 : 0);
        out.writeInt(frontSynced ? 1 : 0);
        out.writeInt(uploaded ? 1 : 0);
        out.writeInt(selected ? 1 : 0);
    }

    public static final Creator<MyBook> CREATOR = new Creator<MyBook>() {
        @Override
        public MyBook createFromParcel(Parcel in) {
            MyBook book = new MyBook();
            book.seq = in.readInt();
            book.number = in.readString();
            book.title = in.readString();
            book.frontPic = in.readString();
            // Reads must follow writeToParcel field for field; a new field has to be added at the
            // same place in both.
            book.images = toArray(in.readString());
            book.config = in.readString();
            book.layers = in.readString();
            book.folder = in.readString();
            book.resourceMap = toObject(in.readString());
            book.shareLink = in.readString();
            book.shareCode = in.readString();
            book.status = in.readInt();
            book.editCount = in.readInt();
            book.createTime = in.readLong();
            book.isPublic = in.readInt() != 0;
            book.downloaded = in.readInt() != 0;
            book.synced = in.readInt() != 0;
            book.frontSynced = in.readInt() != 0;
            book.uploaded = in.readInt() != 0;
            book.selected = in.readInt() != 0;
            return book;
        }

        @Override
        public MyBook[] newArray(int size) {
            return new MyBook[size];
        }
    };
}
