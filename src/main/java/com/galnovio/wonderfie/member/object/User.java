/*
 * Carries a member's id, name and photo address between screens, filled from backend JSON, from
 * the signed-in member's stored info, or from a Parcel.
 */
package com.galnovio.wonderfie.member.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.galnovio.wonderfie.member.MemberManager;

import org.json.JSONObject;

/**
 * A member as other screens show them: id, name and photo.
 */
public class User implements Parcelable {

    private String userId;
    private String name;
    private String photoUrl;

    public User(String userId, String name) {
        this.userId = userId;
        this.name = name;
    }

    public static User parse(JSONObject json) {
        User user = new User(json.optString("userId"), json.optString("name"));
        // Missing keys become empty strings rather than null.
        user.photoUrl = json.optString("photoUrl");
        return user;
    }

    /** The signed-in member, or null. */
    public static User getCurrentUser() {
        // Returns null when nobody is signed in; otherwise the name and photoUrl come from the
        // member manager's stored info.
        MemberManager manager = MemberManager.getInstance();
        if (!manager.isLoggedIn()) {
            return null;
        }
        User user = new User(manager.getUserId(), manager.getInfo("name"));
        user.photoUrl = manager.getInfo("photoUrl");
        return user;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(userId);
        out.writeString(name);
        out.writeString(photoUrl);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first read is the userId and the
            // second is the name, matching the write order in writeToParcel; changing either order
            // swaps the fields.
            User user = new User(in.readString(), in.readString());
            user.photoUrl = in.readString();
            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
