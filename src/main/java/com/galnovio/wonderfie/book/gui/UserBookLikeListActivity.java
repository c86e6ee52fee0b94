/*
 * Shows, page by page, the books liked by the user passed in the "user" extra, loaded through a
 * UserLikeLoader keyed on that user's id. A pull on either refresh view calls access$1100, which
 * loads the first page into loadCallback. Reaching the end of the grid calls access$1300, which
 * loads the next page into reloadCallback. Both callbacks append through access$1200 into the
 * shared books list, but loadCallback clears the list first. Each callback also remembers its
 * latest batch and, in onComplete, hands that batch to access$1400 for work on a background
 * thread. On resume, when the viewer is the listed user, unliked books are filtered out.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.c.a.b.ImageLoader;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.data.UserLikeLoader;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfie.view.LoadMoreListener;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.List;

public class UserBookLikeListActivity extends BaseActivity {
	
	CustomGridRefreshLayout refreshLayout;
	private GridViewWithHeaderAndFooter gridView;
	private SwipeRefreshLayout emptyRefreshLayout;
	
	private User user;
	UserLikeLoader loader;
	/**
	 * access$1200 only appends, so each caller decides whether to clear first. Every change is
	 * made while holding the list lock.
	 */
	private List<Book> books = new ArrayList<Book>();
	
	/**
	 * The same Handler is returned to the loader by the getHandler method of both callbacks.
	 */
	private Handler handler = new Handler();
	
	BookAdapter adapter;
	
	/**
	 * The first-page callback: it clears before appending, so a refresh replaces the grid instead
	 * of adding to it.
	 */
	private BookListCallback<Book> loadCallback = new BookListCallback<Book>() {
		
		private List<Book> lastBooks;
		
		@Override
		public final void onLoaded(List<Book> books) {
			if (!isFinishing()) {
				// The batch is kept for onComplete, which passes it to access$1400.
				lastBooks = books;
				synchronized (UserBookLikeListActivity.this.books) {
					UserBookLikeListActivity.this.books.clear();
				}
				UserBookLikeListActivity.access$1200(UserBookLikeListActivity.this, books);
			}
		}
		
		@Override
		public final void onReloaded(List<Book> books) {
			if (!isFinishing()) {
				lastBooks = books;
				synchronized (UserBookLikeListActivity.this.books) {
					UserBookLikeListActivity.this.books.clear();
				}
				UserBookLikeListActivity.access$1200(UserBookLikeListActivity.this, books);
				// Of the two callbacks, only onReloaded here switches between the grid and the
				// empty-state view.
				if (UserBookLikeListActivity.this.books.size() == 0) {
					emptyRefreshLayout.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				}
				else {
					emptyRefreshLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public final Handler getHandler() {
			return handler;
		}
		
		@Override
		public final void onError() {
			UserBookLikeListActivity.access$1800(UserBookLikeListActivity.this);
		}
		
		@Override
		public final void onComplete() {
			UserBookLikeListActivity.access$1400(UserBookLikeListActivity.this, lastBooks);
		}
		
	};
	
	/**
	 * The next-page callback appends each batch without clearing, so pages accumulate in order.
	 */
	private BookListCallback<Book> reloadCallback = new BookListCallback<Book>() {
		
		private List<Book> lastBooks;
		
		@Override
		public final void onLoaded(List<Book> books) {
			if (!isFinishing()) {
				lastBooks = books;
				UserBookLikeListActivity.access$1200(UserBookLikeListActivity.this, books);
			}
		}
		
		@Override
		public final void onReloaded(List<Book> books) {
			if (!isFinishing()) {
				lastBooks = books;
				UserBookLikeListActivity.access$1200(UserBookLikeListActivity.this, books);
			}
		}
		
		@Override
		public final Handler getHandler() {
			return handler;
		}
		
		@Override
		public final void onError() {
			UserBookLikeListActivity.access$1800(UserBookLikeListActivity.this);
		}
		
		@Override
		public final void onComplete() {
			UserBookLikeListActivity.access$1400(UserBookLikeListActivity.this, lastBooks);
		}
		
	};
	
	// 讀取第一頁
	static void access$1100(UserBookLikeListActivity activity) {
		// Without a user, a refresh does nothing.
		if (activity.user != null) {
			activity.loader.load(activity.loadCallback);
		}
	}
	
	// 加入新的作品並刷新列表
	static void access$1200(UserBookLikeListActivity activity, List<Book> list) {
		synchronized (activity.books) {
			// A null page adds nothing, but the adapter is still created or notified.
			if (list != null) {
				activity.books.addAll(list);
			}
			if (activity.adapter == null) {
				activity.adapter = new BookAdapter(activity, activity.books);
				activity.gridView.setAdapter(activity.adapter);
			}
			else {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
	
	// 讀取下一頁
	static void access$1300(UserBookLikeListActivity activity) {
		if (activity.user != null) {
			activity.loader.loadMore(activity.reloadCallback);
		}
	}
	
	/**
	 * Starts UserBookLikeListActivity$7 with the batch on a new thread, unless the activity is
	 * finishing.
	 */
	static void access$1400(UserBookLikeListActivity activity, List<Book> list) {
		if (!activity.isFinishing()) {
			new Thread(new UserBookLikeListActivity$7(activity, list)).start();
		}
	}
	
	static void access$1800(UserBookLikeListActivity activity) {
		if (!activity.isFinishing()) {
			Toast.makeText(activity, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.user_book_like_list;
	}
	@Override
	protected final String getPageTitle() {
		return getString(R.string.wf_book_like);
	}
	@Override
	protected final void initView(Bundle bundle) {
		// The "user" extra is read here, and the loader is built from its user id.
		user = (User) getIntent().getParcelableExtra("user");
		loader = new UserLikeLoader(user.getUserId());
		
		refreshLayout = (CustomGridRefreshLayout) findViewById(R.id.grid_refresh_layout);
		emptyRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.empty_refresh_layout);
		
		refreshLayout.addScrollListener(new com.c.a.b.f.c(ImageLoader.getInstance()));
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.user_book_grid);
		
		refreshLayout.setGridView(gridView);
		
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public final void onRefresh() {
				UserBookLikeListActivity.access$1100(UserBookLikeListActivity.this);
			}
		};
		
		refreshLayout.setOnRefreshListener(listener);
		emptyRefreshLayout.setOnRefreshListener(listener);
		
		// Reaching the end of the grid requests the next page.
		refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public final void onLoadMore() {
				UserBookLikeListActivity.access$1300(UserBookLikeListActivity.this);
			}
		});
		
		// 默认选择最上
		gridView.setSelection(0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle data = new Bundle();
				Book book = books.get(position);
				ActivityArgs args = new ActivityArgs();
				args.setExtras(data);
				if (new BookQuery().hasBook(book.getAlbumNbr())) {
					data.putString("album_nbr", book.getAlbumNbr());
					openActivity(args, BookActivity.class);
				}
				else {
					data.putParcelable("bookExplore", book);
					openActivity(args, BookExploreDetailActivity.class);
				}
			}
		});
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				// 手動進入下拉刷新狀態
				refreshLayout.setRefreshing(true);
				// Load-more is switched on together with the first load.
				refreshLayout.setCanLoadMore(true);
				
				UserBookLikeListActivity.access$1100(UserBookLikeListActivity.this);
			}
		}, 200);
	}
	@Override
	protected final String getScreenName() {
		return getString(R.string.wf_book_like);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ImageLoader.getInstance().e();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (adapter != null) {
			// LikeQuery is consulted only when the signed-in member is the user being shown. For
			// anyone else's list, the view is just redrawn.
			if (MemberManager.getInstance().isLoggedIn() && MemberManager.getInstance().getUserId().equals(user.getUserId())) {
				List<Book> userbooks = new ArrayList<Book>();
				LikeQuery query = new LikeQuery();
				for (Book book : books) {
					if (query.isLiked(book.getAlbumNbr())) {
						userbooks.add(book);
					}
				}
				// Unliked books are dropped. For example, 10 shown with 2 unliked leaves 8.
				synchronized (books) {
					books.clear();
					books.addAll(userbooks);
					adapter.notifyDataSetChanged();
				}
			}
			else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
