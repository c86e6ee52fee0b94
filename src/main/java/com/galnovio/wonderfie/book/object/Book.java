/*
 * Holds one published book, parsed from a backend JSON object and carried between screens as a
 * Parcelable. parse reads every field with opt calls. writeToParcel and CREATOR must keep the same
 * field order, with the counter flattened to its three ints.
 */
package com.galnovio.wonderfie.book.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A published book as the backend lists it (album number, title, author, cover, page count,
 * counters).
 */
public class Book implements Parcelable {

    private String albumNbr;
    private String title;
    private String userId;
    private String author;
    private String frontImage;
    private int pageCount;
    private long createTime;
    /**
     * Zero counts by default, so getCounter is not null on a Book made with new Book().
     */
    private BookCounter counter = new BookCounter(0, 0, 0);

    public Book() {
    }

    /**
     * Missing keys give empty strings and zeros instead of throwing; for example, an object with
     * no "pages" gives pageCount 0. The cover comes from the "front" key.
     */
    public static Book parse(JSONObject json) {
        Book book = new Book();
        book.albumNbr = json.optString("albumNbr");
        book.title = json.optString("title");
        book.userId = json.optString("userId");
        book.author = json.optString("author");
        book.frontImage = json.optString("front");
        book.pageCount = json.optInt("pages");
        book.createTime = json.optLong("createTime");
        // Counts come from the same object's likes, views and comments keys.
        book.counter = BookCounter.parse(json);
        return book;
    }

    public String getAlbumNbr() {
        return albumNbr;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthor() {
        return author;
    }

    public String getFrontImage() {
        return frontImage;
    }

    public int getPageCount() {
        return pageCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public BookCounter getCounter() {
        return counter;
    }

    public void setCounter(BookCounter counter) {
        this.counter = counter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(albumNbr);
        out.writeString(title);
        out.writeString(userId);
        out.writeString(author);
        out.writeString(frontImage);
        out.writeInt(pageCount);
        out.writeLong(createTime);
        // Flattens the counter as like, view, comment; the CREATOR rebuilds it in that same order.
        out.writeInt(counter.getLikeCount());
        out.writeInt(counter.getViewCount());
        out.writeInt(counter.getCommentCount());
    }

    public static final Creator<Book> CREATOR = new Creator<Book>() {
        @Override
        public Book createFromParcel(Parcel in) {
            Book book = new Book();
            book.albumNbr = in.readString();
            book.title = in.readString();
            book.userId = in.readString();
            book.author = in.readString();
            book.frontImage = in.readString();
            book.pageCount = in.readInt();
            book.createTime = in.readLong();
            // Java evaluates arguments left to right, so the three reads fill like, view and
            // comment in the order they were written.
            book.counter = new BookCounter(in.readInt(), in.readInt(), in.readInt());
            return book;
        }

        @Override
        public Book[] newArray(int size) {
            return new Book[size];
        }
    };
}
