/*
 * Shows the user's own books for one tag in a grid and lets the caller remove selected books from
 * a tag, delete them after confirmation, or mark a selection. Each action is an async MyBookLoader
 * request whose listener updates the books list, the adapter or a caller's ActionCallback. A load
 * rebuilds the list from extraBooks first and then the returned books, and switches between the
 * grid and an empty-state swipe view. The tag, mode and need_add flag come from the arguments in
 * onActivityCreated, and a shelf-changed broadcast triggers a reload.
 */
package com.galnovio.wonderfie.book.gui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.book.effects.MyBookAdapter;
import com.galnovio.wonderfie.book.task.MyBookLoader;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.shelf.ShelfNotifier;
import com.galnovio.wonderfie.dialog.MessageDialog2;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.log.Logger;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.ResultListener;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MyBookFragment extends BaseFragment {

	private CustomGridRefreshLayout refreshLayout;
	private SwipeRefreshLayout swipeRefresh;
	private GridViewWithHeaderAndFooter gridView;
	/**
	 * Rebuilt on each load; null until the first result arrives.
	 */
	private List<MyBook> books;
	/**
	 * Placed ahead of the loaded books on every load.
	 */
	private List<MyBook> extraBooks;
	MyBookAdapter adapter;
	/**
	 * Starts at -1 until the arguments or restoreTagSeq set it.
	 */
	int tagSeq = -1;
	private ActionCallback itemCallback;
	private List<Integer> selectedIds;
	ActionCallback changeListener;
	/**
	 * 0 unless the arguments give one; only mode 0 installs item click listeners, and modes 2 and
	 * 3 hand selectedIds to the adapter.
	 */
	private int mode = 0;
	private MyBookLoader loader;
	/**
	 * Passed to the adapter on each load; when true the grid/empty-view switch is skipped.
	 */
	private boolean needAdd = false;

	public MyBookFragment() {
	}

	private MyBookLoader getLoader() {
		// Returns the stored loader when set, otherwise a new MyBookLoader for this call.
		return loader == null ? new MyBookLoader(getActivity()) : loader;
	}

	void loadBooks() {
		final RequestParams params = new RequestParams(tagSeq);
		params.setAsync(true);
		getLoader().execute(MyBookLoader.LOAD_BY_TAG, params, new ResultListener() {

			@Override
			public void onResult(TaskResult result) {
				// Stops once the fragment has no activity or is detached, since the views and
				// context may be gone.
				if (getActivity() == null || isDetached()) {return;}
				if (refreshLayout != null) {
					refreshLayout.setRefreshing(false);
				}
				if (swipeRefresh != null) {
					swipeRefresh.setRefreshing(false);
				}
				// After an error both pull views stay enabled so the user can retry; after success
				// pulling is disabled.
				if (result.isError()) {
					swipeRefresh.setEnabled(true);
					refreshLayout.setEnabled(true);
					Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
				} else {
					swipeRefresh.setEnabled(false);
					refreshLayout.setEnabled(false);
				}
				// The list object is kept once created, since the adapter is built from it.
				if (books == null) {
					books = new ArrayList<MyBook>();
				} else {
					books.clear();
				}
				if (extraBooks != null) {
					books.addAll(extraBooks);
				}

				// A null result adds nothing, so an error still shows extraBooks.
				@SuppressWarnings("unchecked") List<MyBook> remoteBooks = (List<MyBook>) result.getData();
				if (remoteBooks != null) {
					books.addAll(remoteBooks);
				}
				// The first result configures the adapter with mode, selection, item callback and
				// needAdd; later results only update needAdd and redraw.
				if (adapter == null) {
					adapter = new MyBookAdapter(getActivity(), books);
					adapter.setMode(mode);
					if (mode == 2 || mode == 3) {
						adapter.setSelectedIds(selectedIds);
					}
					adapter.setItemCallback(getItemCallback());
					adapter.setNeedAdd(needAdd);
					gridView.setAdapter(adapter);
				} else {
					adapter.setNeedAdd(needAdd);
					adapter.notifyDataSetChanged();
				}
				// Without needAdd an empty list shows the swipe view instead of the grid.
				if (!needAdd) {
					if (books.size() == 0) {
						refreshLayout.setVisibility(View.GONE);
						swipeRefresh.setVisibility(View.VISIBLE);
					} else {
						refreshLayout.setVisibility(View.VISIBLE);
						swipeRefresh.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Sends the adapter's selected books for removal from the given tag; with none selected
	 * nothing is sent and the callback is not called. The adapter must already exist.
	 */
	public void saveBooks(int tagSeq, final ActionCallback callback) {
		List<MyBook> removedBooks = adapter.getSelectedBooks();
		if (removedBooks == null || removedBooks.size() == 0) {return;}

		RequestParams params = new RequestParams();
		params.setNeedLogin(true);
		params.setAsync(true);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", removedBooks);
		map.put("tag_seq", tagSeq);
		params.setData(map);
		getLoader().execute(MyBookLoader.REMOVE_FROM_TAG, params, new ResultListener() {

			@Override
			public void onResult(TaskResult result) {
				if (getActivity() == null || isDetached()) {return;}
				Logger.debug(getClass(), "do callback");
				// The callback runs whether or not the request failed.
				if (callback != null) {
					callback.onAction(null);
				}
			}
		});
	}

	public void setChangeListener(ActionCallback callback) {
		changeListener = callback;
	}

	public void updateSelectedBooks(ArrayList<MyBook> selectedBooks) {
		// Skipped before the first load, when there is no adapter or list yet.
		if (adapter == null) {return;}
		final List<MyBook> data = this.books;
		if (data == null) {return;}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("list", data);
		map.put("books", selectedBooks);
		RequestParams params = new RequestParams(map);
		params.setAsync(true);
		getLoader().execute(MyBookLoader.MARK_SELECTED, params, new ResultListener() {

			@Override
			public void onResult(TaskResult result) {
				// onDestroy may have cleared the adapter before the result arrives.
				if (adapter == null) {return;}
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setExtraBooks(List<MyBook> extraBooks) {
		this.extraBooks = extraBooks;
	}

	/**
	 * Switches to another tag and reloads at once with the spinner shown.
	 */
	public void restoreTagSeq(int tagBookSeq) {
		Logger.debug(getClass(), "restore");
		tagSeq = tagBookSeq;
		refresh();
	}

	public ActionCallback getItemCallback() {
		return itemCallback;
	}

	public void setSelectedIds(List<Integer> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public void setItemCallback(ActionCallback itemCallback) {
		this.itemCallback = itemCallback;
	}

	public void resetAdapter() {
		// Requires the adapter to exist.
		adapter.reset();
		adapter.notifyDataSetChanged();
	}

	public void deleteBooks(final ActionCallback callback) {
		// The selection is captured now, so changes made while the dialog is open are not sent;
		// cancelling sends nothing.
		final List<MyBook> selected = adapter.getSelectedBooks();
		if (selected == null || selected.size() == 0) {return;}

		MessageDialog2 deleteConfirmDialog = new MessageDialog2(getActivity());
		deleteConfirmDialog.setMessage(getString(R.string.wf_basic_delete_confirm));
		deleteConfirmDialog.setNegativeButton(android.R.string.cancel, null);
		deleteConfirmDialog.setPositiveButton(R.string.wf_basic_delete, new MessageDialog2.ConfirmListener() {

			@Override
			public void onConfirm() {
				RequestParams params = new RequestParams();
				params.setAsync(true);
				params.setNeedLogin(true);
				params.setData(selected);
				getLoader().execute(MyBookLoader.DELETE, params, new ResultListener() {

					@Override
					public void onResult(TaskResult result) {
						if (getActivity() == null || isDetached()) {return;}
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(false);
						}
						if (swipeRefresh != null) {
							swipeRefresh.setRefreshing(false);
						}
						// Same enabling rule as after a load; the callback runs after errors too.
						if (result.isError()) {
							swipeRefresh.setEnabled(true);
							refreshLayout.setEnabled(true);
							Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
						} else {
							swipeRefresh.setEnabled(false);
							refreshLayout.setEnabled(false);
						}
						if (callback != null) {
							callback.onAction(null);
						}
					}
				});
			}
		});
		deleteConfirmDialog.show();
	}

	public void updateSelection(List<Integer> deviceList) {
		if (adapter == null) {return;}
		adapter.setSelectedIds(deviceList);
		adapter.notifyDataSetChanged();
	}

	public void clearSelection() {
		// Puts the adapter back in mode 0; the redraw is requested before the selection is
		// cleared.
		adapter.setMode(0);
		adapter.notifyDataSetChanged();
		adapter.clearSelected();
	}

	public List<MyBook> getSelectedBooks() {
		if (adapter == null) {return null;}
		return adapter.getSelectedBooks();
	}

	public void refresh() {
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(true);
		}
		loadBooks();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without arguments tagSeq stays -1; tag_seq reads as 0 if the bundle lacks it.
		Bundle bundle = getArguments();
		if (bundle != null) {
			tagSeq = bundle.getInt("tag_seq");
			if (bundle.containsKey("mode")) {
				mode = bundle.getInt("mode");
			}
			if (bundle.containsKey("need_add")) {
				needAdd = bundle.getBoolean("need_add", false);
			}
		}

		refreshLayout = (CustomGridRefreshLayout) getView().findViewById(R.c.bj);
		swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.c.bk);
		// The grid is found in the activity's view tree, not this fragment's own view.
		gridView = (GridViewWithHeaderAndFooter) getActivity().findViewById(R.c.I);
		refreshLayout.setGridView(gridView);
		refreshLayout.addScrollListener(new com.c.a.b.f.c(d_2.a()));
		refreshLayout.setLoadingMore(false);
		MyBookRefreshListener o = new MyBookRefreshListener(this);
		refreshLayout.setOnRefreshListener(o);
		swipeRefresh.setOnRefreshListener(o);
		// Posted so the first load runs after this setup has returned.
		refreshLayout.post(new MyBookInitRunnable(this));
		// Only mode 0 installs click and long-click listeners on the grid.
		if (mode == 0) {	// 非选书模式，需要监听
			gridView.setOnItemClickListener(new MyBookItemClickListener(this));
			gridView.setOnItemLongClickListener(new MyBookItemLongClickListener(this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates its own layout without calling the base class version.
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		View view = mInflater.inflate(R.d.w, container, false);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Late MARK_SELECTED results see the cleared adapter and skip their redraw.
		adapter = null;
		gridView = null;
		loader = null;
		refreshLayout = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.debug(getClass(), "resume");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void setupIntentFilter(IntentFilter filter) {
		// Registers for shelf changes, which are handled in onBroadcastReceived.
		addAction(ShelfNotifier.ACTION_SHELF_CHANGED, filter);
	}

	@Override
	protected void onBroadcastReceived(Context context, Intent intent) {
		// a book was made or moved on the shelf: the books are read again
		loadBooks();
	}

	public void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
