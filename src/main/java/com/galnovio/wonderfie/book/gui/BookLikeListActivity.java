/*
 * Shows the signed-in member's liked books in a grid that can be pulled to refresh. Both refresh
 * views share one listener, which calls access$1100 to run a BookTask of kind MY_LIKES with the
 * refresh flag set. access$1200 replaces the contents of the shared books list and switches
 * between the grid and the empty-state view. Every change to books happens while holding a lock on
 * that list. The adapter reads the same list object, so each change is followed by
 * notifyDataSetChanged. When the page resumes, books that LikeQuery no longer reports as liked are
 * dropped.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.c.a.b.ImageLoader;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.task.BookTask;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.List;

public class BookLikeListActivity extends BaseActivity {
	
	CustomGridRefreshLayout refreshLayout;
	GridViewWithHeaderAndFooter gridView;
	SwipeRefreshLayout swipeRefresh;	// 作品為空時下拉刷新
	
	BookAdapter adapter;
	
	/**
	 * The adapter is built on this very list, so the list is edited in place and never reassigned.
	 */
	List<Book> books = new ArrayList<Book>();

	// 讀取我喜歡的作品
	static void access$1100(BookLikeListActivity activity) {
		RequestParams params = new RequestParams();
		// The refresh flag is set on every load, including the first one started from initView.
		params.setRefresh(true);
		new BookTask(activity).execute(BookTask.MY_LIKES, params, new BookLikeListActivity$4(activity));
	}
	
	// 以新列表替換目前內容並切換空白視圖
	static void access$1200(BookLikeListActivity activity, List<Book> reloadBooks) {
		// The clear, fill and adapter update happen together under the list lock, the same lock
		// onResume takes when it edits the list.
		synchronized (activity.books) {
			activity.books.clear();
			// A null result is handled like an empty one: the list stays cleared and the empty
			// view is shown.
			if (reloadBooks != null) {
				activity.books.addAll(reloadBooks);
			}
			
			// The adapter is created lazily on the first result. After that, only a notification
			// is needed, because the adapter already holds this list.
			if (activity.adapter == null) {
				activity.adapter = new BookAdapter(activity, activity.books);
				activity.gridView.setAdapter(activity.adapter);
			}
			else {
				activity.adapter.notifyDataSetChanged();
			}
			
			// With no books, only the empty-state SwipeRefreshLayout is visible, so the user can
			// still pull to reload.
			if (activity.books.size() == 0) {
				activity.swipeRefresh.setVisibility(View.VISIBLE);
				activity.refreshLayout.setVisibility(View.GONE);
			}
			else {
				activity.swipeRefresh.setVisibility(View.GONE);
				activity.refreshLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.book_like_list;
	}
	@Override
	protected final String getPageTitle() {
		return getString(R.string.wf_book_my_likes);
	}
	@Override
	protected final void initView(Bundle bundle) {
		refreshLayout = (CustomGridRefreshLayout) findViewById(R.id.grid_refresh_layout);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.empty_refresh_layout);
		
		refreshLayout.addScrollListener(new com.c.a.b.f.c(ImageLoader.getInstance()));
		
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.book_grid);
		
		// All liked books arrive in one request, so paging is switched off here.
		refreshLayout.setCanLoadMore(false);
		
		// The grid layout and the empty layout share this listener, so pulling either one triggers
		// the same reload.
		SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public final void onRefresh() {
				BookLikeListActivity.access$1100(BookLikeListActivity.this);
			}
		};
		
		refreshLayout.setOnRefreshListener(listener);
		swipeRefresh.setOnRefreshListener(listener);
		
		// 默认选择最上
		gridView.setSelection(0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle data = new Bundle();
				// The click position indexes the books list directly, matching the adapter's
				// order.
				Book book = books.get(position);
				ActivityArgs args = new ActivityArgs();
				args.setExtras(data);
				// A book already stored locally opens in BookActivity by its album number.
				// Otherwise the whole Book parcelable goes to the explore-detail page.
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
		
		// The first load starts 200 ms after initView, with the spinner forced on so that it looks
		// like a pull-to-refresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public final void run() {
				// 手動進入下拉刷新狀態
				refreshLayout.setRefreshing(true);
				
				BookLikeListActivity.access$1100(BookLikeListActivity.this);
			}
		}, 200);
	}
	@Override
	protected final String getScreenName() {
		return getString(R.string.ga_bookbasic_mylikes);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		ImageLoader.getInstance().e();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A null adapter means no result has arrived yet, so there is nothing to filter.
		if (adapter != null) {
			// Only books still reported as liked are kept. For example, if 5 books are shown and
			// one was unliked on a detail page, 4 remain.
			if (MemberManager.getInstance().isLoggedIn()) {
				List<Book> userbooks = new ArrayList<Book>();
				LikeQuery query = new LikeQuery();
				for (Book book : books) {
					if (query.isLiked(book.getAlbumNbr())) {
						userbooks.add(book);
					}
				}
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
