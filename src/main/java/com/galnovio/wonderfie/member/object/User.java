package com.galnovio.wonderfie.member.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A member as other screens show them: id and name.
 */
public class User implements Parcelable {

    private String userId;
    private String name;

    public User(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public static User parse(JSONObject json) {
        return new User(json.optString("userId"), json.optString("name"));
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(name);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in.readString(), in.readString());
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
