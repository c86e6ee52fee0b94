/*
 * Shows the user's followed books in a grid with pull-to-refresh and paging, loading pages through
 * a BookFollowSync and copying each delivered page into the books list that the BookAdapter draws.
 * A full reload goes through refreshCallback, which replaces the list, records the load time and
 * switches between the empty-state swipe view and the grid. Paging goes through silentCallback,
 * which appends and leaves visibility alone. After each request either callback starts a
 * FollowSyncTask thread with the last list it received. On resume the stored load time is compared
 * with FollowStore's last follow time, and the sync is reset when follows are newer.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.data.BookFollowSync;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.member.data.FollowStore;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BookFollowFragment extends BaseFragment {

	/**
	 * Grid layout shown while the list has books; swipeRefresh takes its place when the list is
	 * empty.
	 */
	CustomGridRefreshLayout refreshLayout;
	private SwipeRefreshLayout swipeRefresh;
	private GridViewWithHeaderAndFooter gridView;

	BookAdapter adapter;
	/**
	 * Shared by the adapter, both callbacks and onResume; every write locks this list object, so
	 * the field must not be reassigned or the locks would no longer match.
	 */
	List<Book> books = new ArrayList<Book>();

	BookFollowSync followSync;

	private View rootView;

	private Handler handler = new Handler();
	/**
	 * Callback for a full reload: cached and loaded results replace the current list instead of
	 * extending it.
	 */
	BookListCallback<Book> refreshCallback = new BookListCallback<Book>() {

		// Latest list this callback received; handed to FollowSyncTask in onFinish and null if
		// none arrived.
		private List<Book> lastBooks;

		@Override
		public Handler getHandler() {
			return handler;
		}

		@Override
		public void onCachedList(List<Book> books) {
			// Results are dropped only while the activity is finishing; with no activity the
			// update still runs.
			if (getActivity() != null && getActivity().isFinishing()) {return;}
			lastBooks = books;
			synchronized (BookFollowFragment.this.books) {
				BookFollowFragment.this.books.clear();
			}
			synchronized (BookFollowFragment.this.books) {
				if (books != null) {
					BookFollowFragment.this.books.addAll(books);
				}
				// Counters are fetched for the whole list, including books from earlier pages,
				// before the redraw.
				refreshBookCounters();
				// The adapter is built from the books list on the first result; later results only
				// notify it.
				if (adapter == null) {
					adapter = new BookAdapter(getActivity(), BookFollowFragment.this.books);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onLoadedList(List<Book> books) {
			if (getActivity() != null && getActivity().isFinishing()) {return;}
			lastBooks = books;
			synchronized (BookFollowFragment.this.books) {
				BookFollowFragment.this.books.clear();
			}
			synchronized (BookFollowFragment.this.books) {
				if (books != null) {
					BookFollowFragment.this.books.addAll(books);
				}
				refreshBookCounters();
				if (adapter == null) {
					adapter = new BookAdapter(getActivity(), BookFollowFragment.this.books);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			// With no books the swipe view stands in for the grid; it shares the refresh listener,
			// so pulling on it still reloads.
			if (BookFollowFragment.this.books.size() == 0) {
				swipeRefresh.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
			} else {
				swipeRefresh.setVisibility(View.GONE);
				refreshLayout.setVisibility(View.VISIBLE);
			}

			// Stores the time of this successful load for isFollowRefreshDue; commit writes it
			// before returning.
			WFApp.getInstance().getSharedPreferences("BookFollowList", Context.MODE_PRIVATE).edit().putLong("lastTick", System.currentTimeMillis()).commit();
		}

		@Override
		public void onFinish() {
			if (getActivity() == null || !getActivity().isFinishing()) {
				// Runs on a new thread, so the sync does not block the handler's thread; lastBooks
				// may be null here.
				new Thread(new FollowSyncTask(BookFollowFragment.this, lastBooks)).start();
			}
			// Cleared here so onResume may stop a spinner left running.
			refreshing = false;
		}

		@Override
		public void onFailure() {
			// Returns when there is no activity, since the toast needs it as its context.
			if (getActivity() == null || getActivity().isFinishing()) {return;}
			Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Callback for paging: results are appended, and visibility, the load time and the refreshing
	 * flag are left unchanged.
	 */
	BookListCallback<Book> silentCallback = new BookListCallback<Book>() {

		private List<Book> lastBooks;

		@Override
		public Handler getHandler() {
			return handler;
		}

		@Override
		public void onCachedList(List<Book> books) {
			if (getActivity() != null && getActivity().isFinishing()) {return;}
			lastBooks = books;
			synchronized (BookFollowFragment.this.books) {
				if (books != null) {
					BookFollowFragment.this.books.addAll(books);
				}
				refreshBookCounters();
				if (adapter == null) {
					adapter = new BookAdapter(getActivity(), BookFollowFragment.this.books);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onLoadedList(List<Book> books) {
			if (getActivity() != null && getActivity().isFinishing()) {return;}
			lastBooks = books;
			synchronized (BookFollowFragment.this.books) {
				if (books != null) {
					BookFollowFragment.this.books.addAll(books);
				}
				refreshBookCounters();
				if (adapter == null) {
					adapter = new BookAdapter(getActivity(), BookFollowFragment.this.books);
					gridView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFinish() {
			if (getActivity() == null || !getActivity().isFinishing()) {
				new Thread(new FollowSyncTask(BookFollowFragment.this, lastBooks)).start();
			}
		}

		@Override
		public void onFailure() {
			if (getActivity() == null || getActivity().isFinishing()) {return;}
			Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * True until the first onResume, which schedules the initial refresh.
	 */
	private boolean firstResume = true;
	/**
	 * Set when a full reload is sent and cleared in refreshCallback.onFinish; onResume keeps a
	 * spinner running only while this is true.
	 */
	boolean refreshing = false;

	// the follow list changed since the last successful load
	private static boolean isFollowRefreshDue() {
		long followTime = FollowStore.getLastFollowTime();
		// Due only when a follow time is recorded and the last load is older: lastTick 1000 with
		// follow time 2000 gives true, while a follow time of 0 gives false even if nothing was
		// ever loaded.
		boolean isRefreshDue = followTime > 0 && WFApp.getInstance().getSharedPreferences("BookFollowList", Context.MODE_PRIVATE).getLong("lastTick", 0) < followTime;
		return isRefreshDue;
	}

	void refreshBooks() {
		// Marked before the request so onResume knows a reload is in flight.
		refreshing = true;
		followSync.refresh(refreshCallback);
	}

	void loadMoreBooks() {
		followSync.loadMore(silentCallback);
	}

	/**
	 * Looks up counters for all books by album number in one call and attaches each match; books
	 * with no entry keep their current counter. Every caller holds the books lock.
	 */
	private void refreshBookCounters() {
		if (books != null) {
			int len = books.size();
			if (len > 0) {
				List<String> pids = new ArrayList<String>();
				for (Book book : books) {
					pids.add(book.getAlbumNbr());
				}
				BookCounterFetcher fetcher = new BookCounterFetcher();
				Map<String, BookCounter> counters = fetcher.getCounters(pids, false);
				for (int i = 0; i < len; i++) {
					Book book = books.get(i);
					BookCounter counter = counters.get(book.getAlbumNbr());
					if (counter != null) {
						book.setCounter(counter);
					}
				}
			}
		}
	}

	public BookFollowFragment() {
	}

	@Override
	protected int getLayoutResId() {
		return R.d.F;
	}

	public static BookFollowFragment newInstance() {
		BookFollowFragment fragment = new BookFollowFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view and its listeners are built once and returned again when the view is
		// recreated, so followSync also survives.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			followSync = new BookFollowSync();
			refreshLayout = (CustomGridRefreshLayout) rootView.findViewById(R.c.bj);
			swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.c.bk);
			refreshLayout.addScrollListener(new com.c.a.b.f.c(d_2.a()));
			gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.c.F);
			refreshLayout.setGridView(gridView);
			// One listener serves both the grid layout and the empty-state swipe view.
			BookFollowRefreshListener o = new BookFollowRefreshListener(this);
			refreshLayout.setOnRefreshListener(o);
			swipeRefresh.setOnRefreshListener(o);
			refreshLayout.addScrollListener(new BookFollowScrollListener(this));
			gridView.setSelection(0);
			gridView.setOnItemClickListener(new BookFollowItemClickListener(this));
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		d_2.a().e();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The first resume resets the sync if follows changed, then starts a reload with the
		// spinner shown after 200 ms.
		if (firstResume) {
			if (isFollowRefreshDue()) {
				followSync.reset();
			}
			firstResume = false;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
					refreshLayout.setCanLoadMore(true);
					refreshing = true;
					followSync.refresh(refreshCallback);
				}
			}, 200);
		} else {
			// Later resumes refetch counters for books already shown.
			if (adapter != null) {
				synchronized (books) {
					refreshBookCounters();
					adapter.notifyDataSetChanged();
				}
			}
			if (refreshLayout.isRefreshing()) {
				if (isFollowRefreshDue()) {
					followSync.reset();
				}
				// A spinner still showing with no reload in flight is stopped.
				if (!refreshing) {
					refreshLayout.setRefreshing(false);
				}
			} else {
				// When idle and follows changed, the sync is reset; a new reload is scheduled only
				// if a list has been shown before.
				if (isFollowRefreshDue()) {
					followSync.reset();
					if (adapter != null) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								refreshLayout.setRefreshing(true);
								refreshLayout.setCanLoadMore(true);
								refreshing = true;
								followSync.refresh(refreshCallback);
							}
						}, 200);
					}
				}
			}
		}
	}
}
