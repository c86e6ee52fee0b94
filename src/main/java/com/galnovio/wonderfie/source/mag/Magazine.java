/*
 * Value holding one magazine, whose seq selects its templates in MagDetailDao and whose name is
 * shown to the user. It is parcelled as seq, then name, and read back in the same order.
 */
package com.galnovio.wonderfie.source.mag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A magazine template: a set of cover and page templates (MagDetailDao) under one seq.
 */
public class Magazine implements Parcelable {

    private int seq;
    private String name;

    public Magazine(int seq, String name) {
        this.seq = seq;
        this.name = name;
    }

    public int getSeq() {
        return seq;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // ArrayAdapter renders rows with toString, so the list shows the name.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in createFromParcel.
        out.writeInt(seq);
        out.writeString(name);
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel in) {
            return new Magazine(in.readInt(), in.readString());
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}
