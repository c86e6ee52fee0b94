/*
 * Shows a public grid of books loaded page by page through a BookLoader, with scrolling, pulling,
 * item clicks and the first load handled by helper classes that get this fragment. loadBooks sends
 * the reset and handRefresh flags as request parameters and passes the same reset flag to its
 * BookGridResultListener. updateBooks replaces or extends the books list behind the adapter. On
 * resume the counters of books already shown are fetched again and the grid redrawn.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.task.BookLoader;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BookGridFragment extends BaseFragment {

	CustomGridRefreshLayout refreshLayout;
	GridViewWithHeaderAndFooter gridView;

	BookAdapter adapter;
	/**
	 * Locked on the list itself both when results are merged and when counters are refreshed.
	 */
	List<Book> books = new ArrayList<Book>();
	BookLoader loader;

	public BookGridFragment() {
	}

	/**
	 * With reset the list is cleared first: 20 shown and 10 arriving gives 10 on reset and 30
	 * otherwise. A null list adds nothing.
	 */
	void updateBooks(List<Book> list, boolean reset) {
		synchronized (books) {
			if (reset) {
				books.clear();
			}
			if (list != null) {
				books.addAll(list);
			}
			// The adapter is built from the list on the first call; later calls only notify it.
			if (adapter == null) {
				adapter = new BookAdapter(getActivity(), books);
				gridView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	void loadBooks(boolean reset, boolean handRefresh) {
		// Created once and reused for every later page and refresh.
		if (loader == null) {
			loader = new BookLoader(getActivity());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reset", reset);
		map.put("handRefresh", handRefresh);
		RequestParams params = new RequestParams(map);
		params.setAsync(true);
		loader.execute(BookLoader.PUBLIC_GRID, params, new BookGridResultListener(this, reset));
	}

	@Override
	protected int getLayoutResId() {
		return R.d.l;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Logger.debug(getClass(), "onActivityCreated");

		refreshLayout = (CustomGridRefreshLayout) getView().findViewById(R.c.bj);
		gridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.c.F);
		refreshLayout.setGridView(gridView);
		refreshLayout.addScrollListener(new com.c.a.b.f.c(d_2.a()));
		refreshLayout.setLoadingMore(false);
		refreshLayout.setOnRefreshListener(new BookGridRefreshListener(this));
		refreshLayout.addScrollListener(new BookGridScrollListener(this));
		// Posted to the layout's queue, so the first load runs after this setup has returned.
		refreshLayout.post(new BookGridInitRunnable(this));
		gridView.setOnItemClickListener(new BookGridItemClickListener(this));
	}

	@Override
	public void onPause() {
		super.onPause();
		d_2.a().e();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs only once a list has been shown; counters are looked up by album number and
		// attached to matching books on every return.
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
	}
}
