/*
 * Shows a user's books in a grid with pull-to-refresh, load-more, and a tap that opens a detail
 * screen. onActivityCreated reads the user from the activity's intent, wires the two refresh
 * layouts and the grid, and posts the first load 200 ms later. BookService reports back through
 * refreshCallback, which replaces the contents of the shared books list, or through
 * loadMoreCallback, which appends to it. Both callbacks build the BookAdapter on the first data
 * and afterwards only notify it, so the adapter keeps reading the one books list, which is guarded
 * by locking on itself. onResume copies fresh counters onto the listed books and redraws the grid.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.c.a.b.d_2;
import com.galnovio.wonderfie.book.effects.BookAdapter;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.service.BookService;
import com.galnovio.wonderfie.callback.BookListCallback;
import com.galnovio.wonderfie.gui.BaseFragment;
import com.galnovio.wonderfie.member.object.User;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.view.CustomGridRefreshLayout;
import com.galnovio.wonderfie.view.GridViewWithHeaderAndFooter;
import com.galnovio.wonderfie.view.LoadMoreListener;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class BookListFragment extends BaseFragment {

    /**
     * Used by the refresh and load-more listeners and the delayed first load; each call names the
     * callback that receives its results.
     */
    BookService bookService = new BookService();
    /**
     * Grid container shown while the list has books; it carries the load-more listener and the
     * scroll listener.
     */
    CustomGridRefreshLayout refreshLayout;
    BookAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    /**
     * Shown instead of refreshLayout when a refresh returns no books; it shares the refresh
     * listener, so pulling on it still reloads.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Read from the intent's "user" extra; while it is null, the listeners and the delayed first
     * load send no request.
     */
    private User user;
    /**
     * Backing list handed to the adapter; the callbacks and onResume lock on it, and item clicks
     * index into it by grid position.
     */
    private List<Book> books = new ArrayList<Book>();
    /**
     * Created on the thread that constructs the fragment; both callbacks return it from
     * getHandler.
     */
    private Handler handler = new Handler();
    @Override
    protected final int getLayoutResId() {
        return R.layout.book_list_fragment;
    }

    /**
     * Handles a full reload: every onUpdate or onResult replaces the list contents instead of
     * appending to them.
     */
    private BookListCallback<Book> refreshCallback = new BookListCallback<Book>() {

        // Most recent batch from onUpdate or onResult, which onComplete passes to a new thread.
        private List<Book> lastBooks;

        @Override
        public final void onComplete() {
            // The batch is handed to a separate thread, so that work stays off the thread that
            // called onComplete.
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                new Thread(new BookListFragment$7(BookListFragment.this, this.lastBooks)).start();
            }
        }

        @Override
        public final void onUpdate(List<Book> books) {
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                this.lastBooks = books;
                synchronized (BookListFragment.this.books) {
                    BookListFragment.this.books.clear();
                }

                synchronized (BookListFragment.this.books) {
                    // A null batch still leaves the list cleared, so the grid redraws empty.
                    if (books != null) {
                        BookListFragment.this.books.addAll(books);
                    }

                    // The first data creates the adapter over the shared list and attaches it to
                    // the grid; later data only notifies it, because the adapter already reads
                    // this same list.
                    if (BookListFragment.this.adapter == null) {
                        BookListFragment.this.adapter = new BookAdapter(getActivity(), BookListFragment.this.books);
                        BookListFragment.this.adapter.init();
                        BookListFragment.this.gridView.setAdapter(BookListFragment.this.adapter);
                    } else {
                        BookListFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public final void onError() {
            // Unlike the other checks, this one needs a live activity, because the toast needs it
            // as its context.
            if ((getActivity() != null) && (!(getActivity().isFinishing()))) {
                Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onResult(List<Book> books) {
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                this.lastBooks = books;
                synchronized (BookListFragment.this.books) {
                    BookListFragment.this.books.clear();
                }
                synchronized (BookListFragment.this.books) {
                    if (books != null) {
                        BookListFragment.this.books.addAll(books);
                    }

                    if (BookListFragment.this.adapter == null) {
                        BookListFragment.this.adapter = new BookAdapter(getActivity(), BookListFragment.this.books);
                        BookListFragment.this.adapter.init();
                        BookListFragment.this.gridView.setAdapter(BookListFragment.this.adapter);
                    } else {
                        BookListFragment.this.adapter.notifyDataSetChanged();
                    }
                }

                // Only onResult switches the layouts: with 0 books the empty swipe layout is shown
                // and the grid layout hidden, otherwise the reverse. onUpdate leaves visibility as
                // it is.
                if (BookListFragment.this.books.size() == 0) {
                    BookListFragment.this.swipeRefresh.setVisibility(View.VISIBLE);
                    BookListFragment.this.refreshLayout.setVisibility(View.GONE);
                } else {
                    BookListFragment.this.swipeRefresh.setVisibility(View.GONE);
                    BookListFragment.this.refreshLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final Handler getHandler() {
            return BookListFragment.this.handler;
        }
    };

    /**
     * Works like refreshCallback, except that batches are appended without clearing the list and
     * layout visibility is never switched.
     */
    private BookListCallback<Book> loadMoreCallback = new BookListCallback<Book>() {

        private List<Book> lastBooks;

        @Override
        public final void onComplete() {
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                new Thread(new BookListFragment$7(BookListFragment.this, this.lastBooks)).start();
            }
        }

        @Override
        public final void onUpdate(List<Book> books) {
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                this.lastBooks = books;
                synchronized (BookListFragment.this.books) {
                    // A null batch adds nothing, but the adapter is still created or notified
                    // below.
                    if (books != null) {
                        BookListFragment.this.books.addAll(books);
                    }

                    if (BookListFragment.this.adapter == null) {
                        BookListFragment.this.adapter = new BookAdapter(getActivity(), BookListFragment.this.books);
                        BookListFragment.this.adapter.init();
                        BookListFragment.this.gridView.setAdapter(BookListFragment.this.adapter);
                    } else {
                        BookListFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public final void onError() {
            if ((getActivity() != null) && (!(getActivity().isFinishing()))) {
                Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final void onResult(List<Book> books) {
            if ((getActivity() == null) || (!(getActivity().isFinishing()))) {
                this.lastBooks = books;
                synchronized (BookListFragment.this.books) {
                    if (books != null) {
                        BookListFragment.this.books.addAll(books);
                    }

                    if (BookListFragment.this.adapter == null) {
                        BookListFragment.this.adapter = new BookAdapter(getActivity(), BookListFragment.this.books);
                        BookListFragment.this.adapter.init();
                        BookListFragment.this.gridView.setAdapter(BookListFragment.this.adapter);
                    } else {
                        BookListFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        public final Handler getHandler() {
            return BookListFragment.this.handler;
        }
    };

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Expects a Parcelable under "user". If it is missing, user stays null and the screen
        // sends no load request.
        user = getActivity().getIntent().getParcelableExtra("user");

        refreshLayout = (CustomGridRefreshLayout) getView().findViewById(R.id.book_list_refresh);
        swipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.book_list_empty_refresh);
        refreshLayout.addScrollListener(new com.c.a.b.f.c(d_2.a()));
        gridView = (GridViewWithHeaderAndFooter) getView().findViewById(R.id.book_list_grid);
        refreshLayout.setGridView(gridView);
        // A single listener serves both layouts, so pulling on either the grid or the empty view
        // reloads through refreshCallback.
        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                if (user != null) {
                    bookService.loadBooks(user.getUserId(), BookListFragment.this.refreshCallback);
                }
            }
        };
        refreshLayout.setOnRefreshListener(listener);
        swipeRefresh.setOnRefreshListener(listener);
        // Load-more appends through loadMoreCallback and leaves the books already shown in place.
        refreshLayout.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public final void onLoadMore() {
                if (user != null) {
                    bookService.loadMoreBooks(user.getUserId(), BookListFragment.this.loadMoreCallback);
                }
            }
        });
        gridView.setSelection(0);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                Book book = books.get(position);
                ActivityArgs args = new ActivityArgs();
                args.setExtras(extras);
                // A book that BookQuery already holds opens BookActivity with only its album
                // number; any other book is passed whole as a Parcelable to the explore detail
                // screen.
                if (new BookQuery().hasBook(book.getAlbumNbr())) {
                    extras.putString("album_nbr", book.getAlbumNbr());
                    openActivity(args, BookActivity.class);
                } else {
                    extras.putParcelable("bookExplore", book);
                    openActivity(args, BookExploreDetailActivity.class);
                }
            }
        });
        // 延迟后首次加载
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Both indicators are switched on before the first request, even when user is null
                // and no request follows.
                refreshLayout.setRefreshing(true);
                refreshLayout.setLoadingMore(true);
                if (user != null) {
                    bookService.loadBooks(user.getUserId(), BookListFragment.this.refreshCallback);
                }
            }
        }, 200L);
    }

    @Override
    public final void onPause() {
        super.onPause();

        d_2.a().e();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // There is nothing to update until a callback has created the adapter.
        if (adapter != null) {
            synchronized (books) {
                if (books != null) {
                    int num = books.size();
                    if (num > 0) {
                        // Counters for all books are fetched in one call, keyed by album number.
                        // For example, with books A, B and C and a returned map holding only A and
                        // C, those two are updated and B keeps its previous counter.
                        List<String> albumIds = new ArrayList<String>();
                        Book book;
                        for (Book _book : books) {
                            albumIds.add(_book.getAlbumNbr());
                        }
                        Map<String, BookCounter> map = new BookCounterFetcher().getCounters(albumIds, false);
                        BookCounter counter;
                        for (int i = 0; i < num; i++) {
                            book = books.get(i);
                            counter = map.get(book.getAlbumNbr());
                            if (counter != null) {
                                book.setCounter(counter);
                            }
                        }
                    }
                }
                // The adapter is notified even when the list is empty, so the grid redraws with
                // the new counters.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
