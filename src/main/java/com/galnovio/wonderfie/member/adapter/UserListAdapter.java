/*
 * Binds a list of users to rows that show a photo, a name and a follow toggle, and flips the
 * follow state when the toggle is tapped. The adapter keeps a snapshot of followed ids from
 * FollowStore. Each row's follow button carries its User as a tag, which bindFollowButton reads
 * together with the snapshot. A tap in a logged-in session asks FollowStore on a worker thread,
 * follows or unfollows, and updates the snapshot from FollowStore's answer. It then rebinds the
 * button and dismisses the loading dialog on the UI thread. reloadFollowing replaces the snapshot
 * when follow data changed elsewhere.
 */
package com.galnovio.wonderfie.member.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.DensityUtil;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.member.LoginFeatures;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.data.FollowStore;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.view.MyImageView;
import com.galnovio.wonderfiemember.R;

import java.lang.ref.SoftReference;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class UserListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Kept by reference as passed in; a null list makes getCount report 0.
     */
    private List<User> users;
    /**
     * Soft reference, so the adapter does not hold the activity strongly; onClick ignores the tap
     * once it is cleared.
     */
    private SoftReference<MemberLoginBaseActivity> activityRef;
    /**
     * Snapshot of followed user ids. LinkedHashSet keeps FollowStore's order and gives quick
     * contains checks on every bind.
     */
    private Set<String> followingIds;

    private ImageManager imageLoader;
    private Drawable defaultPhoto;

    public UserListAdapter(final MemberLoginBaseActivity activity, List<User> users) {
        this.activityRef = new SoftReference<MemberLoginBaseActivity>(activity);
        this.users = users;
        this.defaultPhoto = activity.getResources().getDrawable(
                R.drawable.basic_ic_user_default_photo
        );
        this.imageLoader = new ImageManager(FileUtils.getImageCacheDir(), defaultPhoto, (byte) 0);
        this.followingIds = new LinkedHashSet<String>(new FollowStore().getFollowingIds());
    }

    /**
     * The button's tag must already hold the User, as getView sets it before calling this.
     */
    private void bindFollowButton(final TextView followButton) {
        User user = (User) followButton.getTag();
        bindFollowButton(followButton, followingIds.contains(user.getUserId()), user.getUserId());
    }

    /** Shows whether the user is followed on a follow button, which the member's own user doesn't get. */
    public static void bindFollowButton(TextView followButton, boolean isFollowing, String userId) {
        // Text, color and background switch together, so a button never shows a mix of the two
        // styles.
        if (isFollowing) {
            followButton.setText(R.string.wf_follow_ing);
            followButton.setTextColor(followButton.getResources().getColor(R.color.follow_ing_text));
            followButton.setBackgroundResource(R.drawable.user_list_btn_follow);
        } else {
            followButton.setText(R.string.wf_follow_add);
            followButton.setTextColor(followButton.getResources().getColor(R.color.follow_add_text));
            followButton.setBackgroundResource(R.drawable.user_list_btn_not_follow);
        }
        // not allow to follow self
        if (MemberManager.getInstance().isLoggedIn() && MemberManager.getInstance().getUserId().equals(userId)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    public final void reloadFollowing() {
        // Replaces the set rather than changing the old one; rows pick up the new state on their
        // next bind.
        this.followingIds = new LinkedHashSet<String>(new FollowStore().getFollowingIds());
    }

    @Override
    public final int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return users != null ? users.get(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids carry no meaning here; every row reports 0, so callers must work by position.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final User user = users.get(position);
        final ViewHolder holder;

        // View holder pattern: lookups and the click listener are set once per inflated row, and
        // recycled rows get them back from the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activityRef.get()).inflate(R.layout.user_list_item,
                    parent, false);
            holder.photo = (MyImageView) convertView.findViewById(R.id.iv_photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.photo.setCornerRadius(DensityUtil.dpToPx(activityRef.get(), 24.0F));

            holder.followButton = (TextView) convertView.findViewById(R.id.btn_follow);
            // The adapter itself is the single listener for all rows; it tells them apart by the
            // User tag set on each bind.
            holder.followButton.setOnClickListener(this);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(user.getName());

        // the current user gets the own photo, others load from url or fall back to the default photo
        String userId = MemberManager.getInstance().getUserId();
        // The logged-in user's row uses the current-user photo loader instead of the list's photo
        // url.
        if (user.getUserId().equals(userId)) {
            LoginFeatures.loadCurrentUserPhoto(holder.photo);
        } else {
            String url = "";
            if (user != null) {
                url = user.getPhotoUrl();
            }
            // An empty photo url sets defaultPhoto directly, so a recycled row does not keep the
            // previous user's image.
            if (imageLoader != null && !TextUtils.isEmpty(url)) {
                imageLoader.displayImage(url, holder.photo, null, null);
            } else {
                holder.photo.setImageDrawable(defaultPhoto);
            }
        }

        // The tag is reset on every bind because recycled rows change users; onClick reads it
        // back.
        holder.followButton.setTag(user);
        bindFollowButton(holder.followButton);
        return convertView;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.btn_follow) {
            // follow or unfollow
            final User user = (User) v.getTag();
            if (user != null) {
                final MemberLoginBaseActivity activity = activityRef.get();
                final TextView button = (TextView) v;
                if (activity != null) {
                    // Logged-out taps start login instead of changing follow state.
                    if (MemberManager.getInstance().isLoggedIn()) {
                        WFApp.getInstance().showLoadingCancelable(activity, activity.getString(R.string.wf_basic_loading), false);
                        // FollowStore calls run off the UI thread while the loading dialog is
                        // shown.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the stored state rather than followingIds, so the toggle
                                // goes by FollowStore even if the snapshot is stale.
                                boolean isFollowed = new FollowStore().isFollowing(user.getUserId());
                                if (isFollowed) {
                                    new FollowStore().unfollow(activity, user.getUserId());
                                } else {
                                    new FollowStore().follow(activity, user.getUserId());
                                }

                                // set followed
                                if (new FollowStore().isFollowing(user.getUserId())) {
                                    followingIds.add(user.getUserId());
                                } else {
                                    followingIds.remove(user.getUserId());
                                }
                                // Restyling the button and dismissing the dialog have to run on
                                // the UI thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindFollowButton(button);
                                        WFApp.getInstance().dismissLoading();
                                    }
                                });
                            }
                        }).start();
                    } else {
                        activity.startLogin();
                    }
                }
            }
        }
    }

    /**
     * Holds a row's views so getView avoids repeated findViewById calls on recycled rows.
     */
    private static final class ViewHolder {
        MyImageView photo;
        TextView nameView;
        TextView followButton;
    }
}
