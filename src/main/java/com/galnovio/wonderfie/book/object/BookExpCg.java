/*
 * Describes an explore category parsed from backend JSON and passed between screens as a
 * Parcelable. Its three visibility flags say which card fields to show; each defaults to true when
 * the JSON omits it, and all three are packed into one int when parcelled.
 */
package com.galnovio.wonderfie.book.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An explore category: its number and name, and which card fields its books show.
 */
public class BookExpCg implements Parcelable {

    private String expNbr;
    private String name;
    private boolean authorVisible = true;
    private boolean counterVisible = true;
    private boolean timeVisible = true;

    public BookExpCg() {
    }

    public static BookExpCg parse(JSONObject json) {
        BookExpCg cg = new BookExpCg();
        cg.expNbr = json.optString("expNbr");
        cg.name = json.optString("name");
        // optBoolean falls back to true, so a payload without "showAuthor" still shows the author.
        cg.authorVisible = json.optBoolean("showAuthor", true);
        cg.counterVisible = json.optBoolean("showCounter", true);
        cg.timeVisible = json.optBoolean("showTime", true);
        return cg;
    }

    public String getExpNbr() {
        return expNbr;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthorVisible() {
        return authorVisible;
    }

    public boolean isCounterVisible() {
        return counterVisible;
    }

    public boolean isTimeVisible() {
        return timeVisible;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(expNbr);
        out.writeString(name);
        // Bit 1 is author, bit 2 counter and bit 4 time; for example, author and time shown with
        // the counter hidden gives 1 | 4 = 5.
        out.writeInt((authorVisible ? 1 : 0) | (counterVisible ? 2 : 0) | (timeVisible ? 4 : 0));
    }

    public static final Creator<BookExpCg> CREATOR = new Creator<BookExpCg>() {
        @Override
        public BookExpCg createFromParcel(Parcel in) {
            BookExpCg cg = new BookExpCg();
            cg.expNbr = in.readString();
            cg.name = in.readString();
            // Unpacks the same bits: 5 gives author true, counter false and time true.
            int flags = in.readInt();
            cg.authorVisible = (flags & 1) != 0;
            cg.counterVisible = (flags & 2) != 0;
            cg.timeVisible = (flags & 4) != 0;
            return cg;
        }

        @Override
        public BookExpCg[] newArray(int size) {
            return new BookExpCg[size];
        }
    };
}
