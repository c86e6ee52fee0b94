/*
 * Lists the users that the user from the launching intent follows, paging through a
 * FollowingLoader into a pull-to-refresh list. The first load starts 200 ms after setup, and later
 * pulls also go through refreshCallback, which empties the shared users list before filling it.
 * Scrolling to the end goes through loadMoreCallback, which appends the following page. Paging
 * stays enabled while the loader's hasMore() is true. Tapping any row opens the user profile
 * screen with that row's User.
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
import com.galnovio.wonderfie.member.adapter.UserListAdapter;
import com.galnovio.wonderfie.member.loader.FollowingLoader;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.view.PullToRefreshView;
import com.galnovio.wonderfiemember.R;

import java.util.ArrayList;
import java.util.List;

public class UserFollowingActivity extends MemberLoginBaseActivity {
    private PullToRefreshView refreshView;
    private UserListAdapter adapter;
    private ListView listView;
    private View emptyView;
    
    /**
     * Backing list for the adapter and the target of both callbacks; writes lock on the list
     * object.
     */
    private List<User> users = new ArrayList<User>();
    private FollowingLoader loader;
    /**
     * Read from the intent's "user" extra; only its id is handed to the loader.
     */
    private User user;
    /**
     * Given to the loader through getHandler() in both callbacks.
     */
    private Handler handler = new Handler();
    
    @Override
    protected final int getLayoutId() {
        return R.layout.member_user_follow_list;
    }

    @Override
    protected final void initView(Bundle savedInstanceState) {
        // Assumes the intent carries "user"; a missing extra makes getUserId() throw a
        // NullPointerException on the next line.
        user = getIntent().getParcelableExtra("user");
        loader = new FollowingLoader(user.getUserId());
        
        refreshView = (PullToRefreshView) findViewById(R.id.pull_refresh_view);
        emptyView = findViewById(R.id.empty_view);
        refreshView.setScrollListener(new com.c.a.b.f.c(d_2.a()));
        listView = (ListView) findViewById(android.R.id.list);
        refreshView.setup();
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public final void onRefresh() {
                // One loader serves both gestures; only the callback differs, and it decides
                // whether results replace or extend the list.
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
                // Every row, including the signed-in member's own, opens the class-named profile
                // screen with the row's User under "user".
                Bundle bundle = new Bundle();
                User receiver = (User)adapterView.getItemAtPosition(i);
                ActivityArgs args = new ActivityArgs();
                args.setExtras(bundle);
                bundle.putParcelable("user", receiver);
                openActivity(args, "com.galnovio.wonderfie.book.gui.UserProfileActivity");
            }
        });
        
        // Calling startRefresh on the view after 200 ms goes through the same listener as a manual
        // pull, showing the indicator and using refreshCallback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startRefresh();
            }
        }, 200);
    }

    @Override
    protected final String getPageTitle() {
        return getString(R.string.wf_follow_following);
    }
    
    @Override
    protected final String getSubtitleText() {
        return getString(R.string.wf_follow_following);
    }
    
    /**
     * Replaces the contents: a refresh returning 12 users after 30 were shown leaves exactly 12.
     */
    private BookListCallback<User> refreshCallback = new BookListCallback<User>() {
        private List<User> currentList;

        @Override
        public final void onCachedList(List<User> data) {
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

                // The first delivery builds the adapter over the shared list and attaches it;
                // later deliveries only notify it.
                if (adapter == null) {
                    adapter = new UserListAdapter(UserFollowingActivity.this, users);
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
                    adapter = new UserListAdapter(UserFollowingActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            // The empty view swaps in for the whole refresh view only on the network result, so a
            // cached empty page cannot trigger it.
            if (users.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }

        }

        // onRefreshComplete sits outside the finishing check so the pull indicator is always
        // released.
        @Override
        public final void onFinish() {
            if (!isFinishing()) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // A false hasMore() disables load-more, so no further loadMore calls come from
                // scrolling.
                boolean canLoadMore = loader.hasMore();
                refreshView.setLoadMoreEnabled(canLoadMore);
                if (canLoadMore) {
                    refreshView.finishLoadMore();
                }
            }
            refreshView.onRefreshComplete();
        }

        // Failures only surface as a toast; no list data is cleared.
        @Override
        public final void onError() {
            if (isFinishing()) {
                return;
            }

            Toast.makeText(UserFollowingActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final Handler getHandler() {
            return handler;
        }

    };

    /**
     * Appends pages: 30 shown plus a 15-user page gives 45. The empty view is never toggled here.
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
                    adapter = new UserListAdapter(UserFollowingActivity.this, users);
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
                    adapter = new UserListAdapter(UserFollowingActivity.this, users);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        // Returns early while finishing, and unlike the refresh callback it never calls
        // onRefreshComplete.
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

            Toast.makeText(UserFollowingActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public final Handler getHandler() {
            return handler;
        }

    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // Called on each pause, alongside the scroll listener built from d_2.a() in initView.
        d_2.a().e();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped until the first page has created the adapter; afterwards each resume calls
        // reloadFollowing and redraws the list.
        if(adapter!=null) {
            adapter.reloadFollowing();
            adapter.notifyDataSetChanged();
        }
    }
}
