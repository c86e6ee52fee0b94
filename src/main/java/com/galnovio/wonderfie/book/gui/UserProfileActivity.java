/*
 * Shows one member's profile from the parcelled "user" extra and keeps its follow button and
 * counts current. onBindViews fills in the name, photo and click listeners. onResume calls
 * refreshStats, which shows the stored counts at once and starts a background sync whose result
 * redraws them. A follow tap toggles the state through FollowStore on a worker thread, syncs the
 * counts, then rebinds the button and counts on the UI thread. The refreshing flag is shared
 * between the UI thread and the sync thread, so a second fetch is not started while one is still
 * running.
 */
package com.galnovio.wonderfie.book.gui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.adapter.UserListAdapter;
import com.galnovio.wonderfie.member.data.FollowStore;
import com.galnovio.wonderfie.member.data.UserStatsStore;
import com.galnovio.wonderfie.member.gui.MemberLoginBaseActivity;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.member.object.UserStats;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.view.MyImageView;

/**
 * Another member's profile ("user"), opened by name from the follower and following lists: name,
 * photo and counts (UserStatsStore), follow or unfollow through FollowStore as the lists do, and
 * that member's books (UserAlbumActivity) and liked books (UserBookLikeListActivity).
 */
public class UserProfileActivity extends MemberLoginBaseActivity implements View.OnClickListener {

    /**
     * Read from the intent in onBindViews; every later method uses it without a null check.
     */
    private User user;
    private TextView followButton;
    /**
     * True from starting a background stats sync until that sync returns; it is set and tested on
     * the UI thread and cleared on the worker.
     */
    private boolean refreshing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.user_profile;
    }

    @Override
    protected String getPageTitle() {
        // Reads the extra itself rather than the field, so it does not depend on onBindViews
        // having run; with no extra the title is null.
        User user = getIntent().getParcelableExtra("user");
        return user == null ? null : user.getName();
    }

    @Override
    protected void onBindViews() {
        // The "user" extra is required, as in the lists that open this screen.
        user = getIntent().getParcelableExtra("user");
        ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        MyImageView photo = (MyImageView) findViewById(R.id.iv_photo);
        // Used both when the photo URL is empty and as the placeholder the ImageManager shows for
        // the remote photo.
        Drawable defaultPhoto = getResources().getDrawable(R.drawable.basic_ic_user_default_photo);
        if (TextUtils.isEmpty(user.getPhotoUrl())) {
            photo.setImageDrawable(defaultPhoto);
        } else {
            new ImageManager(FileUtils.getImageCacheDir(), defaultPhoto, (byte) 0).displayImage(user.getPhotoUrl(), photo, null, null);
        }
        followButton = (TextView) findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        findViewById(R.id.layout_album).setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        // Binds the button now; onLoginSuccess binds it again, because whether it shows, and in
        // which state, depends on who is signed in.
        bindFollowButton();
    }

    /** As the lists' rows: the follow state from FollowStore, hidden on the member's own profile. */
    private void bindFollowButton() {
        UserListAdapter.bindFollowButton(followButton, new FollowStore().isFollowing(user.getUserId()), user.getUserId());
    }

    @Override
    public void onLoginSuccess() {
        // After sign-in the viewer may be this member or may already follow them, so the button is
        // redrawn.
        bindFollowButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are refreshed on every resume, so coming back from the album or liked lists shows
        // current numbers.
        refreshStats();
    }

    /** Shows the kept counts, then fetches them in the background and shows them again when they changed. */
    private void refreshStats() {
        // Stored counts are shown first; with none stored, the four count views keep whatever they
        // showed before.
        UserStats stats = new UserStatsStore().find(user.getUserId());
        if (stats != null) {
            ((TextView) findViewById(R.id.tv_book_count)).setText(String.valueOf(stats.getBookCount()));
            ((TextView) findViewById(R.id.tv_photo_count)).setText(String.valueOf(stats.getPhotoCount()));
            ((TextView) findViewById(R.id.tv_follower_count)).setText(String.valueOf(stats.getFollowerCount()));
            ((TextView) findViewById(R.id.tv_following_count)).setText(String.valueOf(stats.getFollowingCount()));
        }
        // Skips starting a fetch while one is running; the running one redraws when it finishes
        // with a result.
        if (!refreshing) {
            refreshing = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isFound = new UserStatsStore().sync(UserProfileActivity.this, user.getUserId());
                    refreshing = false;
                    // Redraws only when the sync found stats and the screen is still open;
                    // runOnUiThread is needed because views may only be touched on the UI thread.
                    if (isFound && !isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshStats();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Three views share this listener: the follow button here, and the album and liked rows,
        // which fall to the else branch.
        if (id == R.id.btn_follow) {
            if (!MemberManager.getInstance().isLoggedIn()) {
                // Signed-out members are offered the sign-in instead, as in the lists.
                startLogin();
                return;
            }
            // The loading indicator stays up until the posted block below dismisses it, after both
            // the toggle and the count sync are done.
            WFApp.getInstance().showLoadingCancelable(this, getString(R.string.wf_basic_loading), false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FollowStore store = new FollowStore();
                    // The state is read again on the worker, so the toggle follows the stored
                    // state rather than what the button shows.
                    if (store.isFollowing(user.getUserId())) {
                        store.unfollow(UserProfileActivity.this, user.getUserId());
                    } else {
                        store.follow(UserProfileActivity.this, user.getUserId());
                    }
                    // their follower count changed: fetched here, so a fetch already running can't hide it
                    new UserStatsStore().sync(UserProfileActivity.this, user.getUserId());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Rebinds before refreshStats, so the button's new state appears
                            // together with the updated follower count.
                            bindFollowButton();
                            WFApp.getInstance().dismissLoading();
                            refreshStats();
                        }
                    });
                }
            }).start();
        } else {
            // Both rows pass this screen's user on as the "user" extra; the album row opens
            // UserAlbumActivity and the liked row opens UserBookLikeListActivity.
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            ActivityArgs args = new ActivityArgs();
            args.setExtras(bundle);
            openActivity(args, id == R.id.layout_album ? UserAlbumActivity.class : UserBookLikeListActivity.class);
        }
    }
}
