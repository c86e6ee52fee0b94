/*
 * Shows the books of one explore category, which newInstance stores as a parcelable under "cg" and
 * onCreateView reads back. Each request carries the category's number with the reset and
 * handRefresh flags and is answered through an ExpBookResultListener; updateBooks then replaces or
 * extends the shared list. When the adapter is first built, author, counter or time are hidden if
 * the category turns them off. The root view is kept, so setup and the posted first load run once
 * per instance. On resume counters are refreshed and a leftover spinner is stopped unless
 * refreshPending is set.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.task.BookLoader;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.book.object.BookExpCg;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExpBookListFragment extends BaseFragment {

	CustomGridRefreshLayout refreshLayout;
	GridViewWithHeaderAndFooter gridView;
	BookAdapter adapter;
	List<Book> books = new ArrayList<Book>();
	/**
	 * Read in onResume: while true, a running spinner is left on.
	 */
	boolean refreshPending = false;

	/**
	 * Set in onCreateView from the arguments; updateBooks and loadBooks read it, so both need the
	 * view created first.
	 */
	BookExpCg expCg;
	private View rootView;
	BookLoader loader;

	public ExpBookListFragment() {
	}

	/**
	 * onCreateView reads "cg" from these arguments with no null check, so the fragment must be
	 * made here.
	 */
	public static ExpBookListFragment newInstance(BookExpCg cg) {
		ExpBookListFragment fragment = new ExpBookListFragment();
		Bundle args = new Bundle();
		args.putParcelable("cg", cg);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * With reset the list is cleared before the new books are added; a null list adds nothing.
	 */
	void updateBooks(List<Book> list, boolean reset) {
		synchronized (books) {
			if (reset) {
				books.clear();
			}
			if (list != null) {
				books.addAll(list);
			}
			// Visibility choices are applied only here, when the adapter is first built.
			if (adapter == null) {
				adapter = new BookAdapter(getActivity(), books);
				// hide the parts the category turns off
				if (!expCg.isAuthorVisible()) {
					adapter.hideAuthor();
				}
				if (!expCg.isCounterVisible()) {
					adapter.hideCounter();
				}
				if (!expCg.isTimeVisible()) {
					adapter.hideTime();
				}
				gridView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	void loadBooks(boolean reset, boolean handRefresh) {
		if (loader == null) {
			loader = new BookLoader(getActivity());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The category number goes with every request, next to the paging flags.
		map.put("ExpNbr", expCg.getExpNbr());
		map.put("reset", reset);
		map.put("handRefresh", handRefresh);
		RequestParams params = new RequestParams(map);
		params.setAsync(true);
		loader.execute(BookLoader.EXPLORE, params, new ExpBookResultListener(this, reset));
	}

	@Override
	protected int getLayoutResId() {
		return R.d.l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is built once; later calls return it unchanged, keeping listeners and the
		// loaded list.
		if (rootView == null) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			expCg = getArguments().getParcelable("cg");
			refreshLayout = (CustomGridRefreshLayout) rootView.findViewById(R.c.bj);
			gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.c.F);
			refreshLayout.setGridView(gridView);
			refreshLayout.addScrollListener(new com.c.a.b.f.c(d_2.a()));
			refreshLayout.setLoadingMore(false);
			refreshLayout.setOnRefreshListener(new ExpBookRefreshListener(this));
			refreshLayout.addScrollListener(new ExpBookScrollListener(this));
			// Posted so the first load runs after onCreateView has returned.
			refreshLayout.post(new ExpBookInitRunnable(this));
			gridView.setOnItemClickListener(new ExpBookItemClickListener(this));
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

		// Only after a first result: counters are fetched again by album number and attached to
		// matching books.
		if (adapter != null) {
			synchronized (books) {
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

				adapter.notifyDataSetChanged();
			}
		}

		// A spinner still showing on return is stopped unless a refresh is pending.
		if (refreshLayout.isRefreshing() && !refreshPending) {
			refreshLayout.setRefreshing(false);
		}
	}
}
