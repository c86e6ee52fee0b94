/*
 * Lists the followers of the user passed in the launching intent, as a pull-to-refresh list that
 * fetches pages through a FollowerLoader. A pull or the automatic refresh 200 ms after setup goes
 * through refreshCallback, which replaces the shared users list. Scrolling to the end goes through
 * loadMoreCallback, which appends the next page. Both callbacks fill the same list and adapter,
 * and onFinish uses the loader's hasMore() to decide whether further paging stays enabled. Tapping
 * a row opens the signed-in member's own profile when the row is that member, else the generic
 * user profile screen.
 */
package com.galnovio.wonderfie.member.gui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.adapter.UserListAdapter;
import com.galnovio.wonderfie.member.loader.FollowerLoader;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.view.PullToRefreshView;
import com.galnovio.wonderfiemember.R;

import java.util.ArrayList;
import java.util.List;

public class UserFollowerActivity extends MemberLoginBaseActivity {
    private PullToRefreshView refreshView;
    private UserListAdapter adapter;
    private ListView listView;
    private View emptyView;

    /**
     * Shared by both callbacks and by the adapter, which is built on this same list; changes show
     * after notifyDataSetChanged. Writes lock on the list itself.
     */
    private List<User> users = new ArrayList<User>();
    private FollowerLoader loader;
    /**
     * Parcelable read from the intent extra "user"; its id selects whose followers are loaded.
     */
    private User user;
    /**
     * Returned from both callbacks' getHandler(), handing the loader a handler created on the
     * thread that built this activity.
     */
    private Handler handler = new Handler();

    @Override
    protected final int getLayoutId() {
        return R.layout.member_user_follow_list;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        // The launching intent must carry a "user" extra; without it the next line throws a
        // NullPointerException on getUserId().
        user = getIntent().getParcelableExtra("user");
        loader = new FollowerLoader(user.getUserId());

        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        emptyView = findViewById(R.id.empty_view);
        refreshView.setScrollListener(new com.c.a.b.f.c(d_2.a()));
        listView = (ListView) findViewById(android.R.id.list);
        refreshView.setup();
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // Both refresh and load-more use the one loader, differing only in which callback
                // gets the data.
                if(user != null)
                    loader.refresh(refreshCallback);
            }

            @Override
            public final void onLoadMore() {
                if(user != null)
                    loader.loadMore(loadMoreCallback);
            }

        });

        listView.setSelection(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                User receiver = (User)adapterView.getItemAtPosition(i);
                // A signed-in member tapping their own row gets MemberProfileActivity; in every
                // other case the row's User is passed as "user" to the profile screen opened by
                // class name.
                if (MemberManager.getInstance().isLoggedIn()) {
                    if(MemberManager.getInstance().getUserId().equals(receiver.getUserId())) {
                        openActivity(MemberProfileActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        ActivityArgs args = new ActivityArgs();
                        args.setExtras(bundle);
                        bundle.putParcelable("user", receiver);
                        openActivity(args, "com.galnovio.wonderfie.book.gui.UserProfileActivity");
                    }
                } else {

                    Bundle bundle = new Bundle();
                    ActivityArgs args = new ActivityArgs();
                    args.setExtras(bundle);
                    bundle.putParcelable("user", receiver);
                    openActivity(args, "com.galnovio.wonderfie.book.gui.UserProfileActivity");
                }
            }
        });

        // The first load starts 200 ms after setup by driving the pull-to-refresh view itself, so
        // the refresh indicator shows while the loader fetches.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startRefresh();
            }
        }, 200);
    }

    @Override
    protected final String getPageTitle() {
        return getString(R.string.wf_follow_follower);
    }

    @Override
    protected final String getSubtitleText() {
        return getString(R.string.wf_follow_follower);
    }

    /**
     * Refresh results replace the list: with 20 users shown and a refresh returning 15, the list
     * ends at 15.
     */
    private BookListCallback<User> refreshCallback = new BookListCallback<User>() {
        private List<User> currentList;

        @Override
        public final void onCachedList(List<User> data) {
            if (isFinishing()) {
                return;
            }

            // Stored but not read anywhere in this class.
            this.currentList = data;
            synchronized (users) {
                users.clear();
            }

            synchronized (users) {
                if (data != null) {
                    users.addAll(data);
                }

                // The adapter is created lazily on the first delivery, cached or loaded, and
                // reused after that; later deliveries only notify it.
                if (adapter == null) {
                    adapter = new UserListAdapter(UserFollowerActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

        }

        @Override
        public final void onLoadedList(List<User> data) {
            if (isFinishing()) {
                return;
            }

            this.currentList = data;
            synchronized (users) {
                users.clear();
            }

            synchronized (users) {
                if (data != null) {
                    users.addAll(data);
                }

                if (adapter == null) {
                    adapter = new UserListAdapter(UserFollowerActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // Empty-state switching happens only for the network result, not the cached one, so an
            // empty cache does not hide the list before real data arrives.
            if (users.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }

        }

        // The cleanup is skipped while the activity is finishing, but onRefreshComplete still runs
        // so the pull indicator is always released.
        @Override
        public final void onFinish() {
            if (!isFinishing()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Load-more stays on only while the loader reports more pages; finishLoadMore
                // resets the footer so the next scroll can trigger it again.
                boolean canLoadMore = loader.hasMore();
                refreshView.setLoadMoreEnabled(canLoadMore);
                if (canLoadMore) {
                    refreshView.finishLoadMore();
                }
            }
            refreshView.onRefreshComplete();
        }

        // Network errors only show a short toast; the list keeps whatever it already holds.
        @Override
        public final void onError() {
            if (isFinishing()) {
                return;
            }

            Toast.makeText(UserFollowerActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final Handler getHandler() {
            return handler;
        }

    };

    /**
     * Load-more results are appended without clearing: 20 shown plus a page of 20 gives 40.
     * Empty-state switching is not done here.
     */
    private BookListCallback<User> loadMoreCallback = new BookListCallback<User>() {
        private List<User> currentList;

        @Override
        public final void onCachedList(List<User> data) {
            if (isFinishing()) {
                return;
            }

            this.currentList = data;

            synchronized (users) {
                if (data != null) {
                    users.addAll(data);
                }

                if (adapter == null) {
                    adapter = new UserListAdapter(UserFollowerActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public final void onLoadedList(List<User> data) {
            if (isFinishing()) {
                return;
            }

            this.currentList = data;

            synchronized (users) {
                if (data != null) {
                    users.addAll(data);
                }

                if (adapter == null) {
                    adapter = new UserListAdapter(UserFollowerActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Same paging update as after a refresh, but the whole callback returns early while
        // finishing and no refresh completion is signalled.
        @Override
        public final void onFinish() {
            if (isFinishing()) {
                return;
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            boolean canLoadMore = loader.hasMore();
            refreshView.setLoadMoreEnabled(canLoadMore);
            if (canLoadMore) {
                refreshView.finishLoadMore();
            }
        }

        @Override
        public final void onError() {
            if (isFinishing()) {
                return;
            }

            Toast.makeText(UserFollowerActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final Handler getHandler() {
            return handler;
        }

    };

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, paired with the scroll listener object built from d_2.a() in
        // initView.
        d_2.a().e();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after the first page arrives; once it does, each resume calls
        // reloadFollowing and redraws the rows.
        if(adapter!=null) {
            adapter.reloadFollowing();
            adapter.notifyDataSetChanged();
        }
    }
}
