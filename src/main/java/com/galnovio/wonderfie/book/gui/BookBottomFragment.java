/*
 * Drives a bottom panel with like and view counts and a like toggle for a book that has a number.
 * setBook shows local state at once: the stored like flag and the counters BookCounterFetcher
 * already holds. updateBook follows with a backend read on a worker thread and posts the answer
 * back to the panel. A like tap is sent to the backend on another thread, and only on success is
 * it stored in LikeQuery and the counter cache; on failure, or with no member logged in, the
 * button is flipped back. init needs the views from onCreateView, so it must run after it.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.data.BookCounterFetcher;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.object.BookCounter;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.member.MemberManager;

import org.json.JSONException;

import java.util.Collections;
import java.util.Map;

/**
 * The reader's bottom bar for a published book: its counters and the member's like, which is
 * sent to the backend and kept in the local likes.
 */
public class BookBottomFragment extends Fragment {

    private View panel;
    private TextView counterView;
    private CompoundButton likeButton;
    private MyBook book;
    /**
     * Cleared by init and set by each updateBook answer; a book given through setBook alone leaves
     * it as it was.
     */
    private boolean refreshed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        panel = inflater.inflate(R.layout.book_bottom_fragment, container, false);
        counterView = (TextView) panel.findViewById(R.id.book_bottom_counter);
        likeButton = (CompoundButton) panel.findViewById(R.id.book_bottom_like);
        return panel;
    }

    /** Sets the bar up before a book is given. */
    public void init() {
        refreshed = false;
        // Taps are reported by the click listener, not a checked-change listener, so the
        // setChecked calls in setBook and like never send another like request.
        likeButton.setOnCheckedChangeListener(null);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like(likeButton.isChecked());
            }
        });
    }

    public void setBook(MyBook book) {
        this.book = book;
        // A book counts as published only with a non-empty number; a null or unnumbered book hides
        // the whole panel.
        boolean published = book != null && !TextUtils.isEmpty(book.getNumber());
        panel.setVisibility(published ? View.VISIBLE : View.GONE);
        if (published) {
            likeButton.setChecked(new LikeQuery().isLiked(book.getNumber()));
            Map<String, BookCounter> known = new BookCounterFetcher().getCounters(Collections.singletonList(book.getNumber()), false);
            // A book with no known counters keeps the old counter text, because show ignores null.
            show(known.get(book.getNumber()));
        }
    }

    /** Whether the counters were read from the backend since the book was given. */
    public boolean isRefreshed() {
        return refreshed;
    }

    /** Takes the book as it now is and reads its counters from the backend. */
    public void updateBook(final MyBook book) {
        // setBook runs first so local state shows at once; the backend answer replaces it later.
        setBook(book);
        if (book == null || TextUtils.isEmpty(book.getNumber())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BookCounter counter = new BookCounterFetcher()
                        .getCounters(Collections.singletonList(book.getNumber()), true).get(book.getNumber());
                // The answer is applied through panel.post, so the views and refreshed change only
                // on the main thread.
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed or empty read leaves refreshed false and the old text in place.
                        refreshed = counter != null;
                        show(counter);
                    }
                });
            }
        }).start();
    }

    public View getPanel() {
        return panel;
    }

    /** Shows the bar when hidden and hides it when shown (only for a published book). */
    public void toggle() {
        if (book == null || TextUtils.isEmpty(book.getNumber())) {
            return;
        }
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void show(BookCounter counter) {
        if (counter != null) {
            // The string takes the like count first, then the view count.
            counterView.setText(getString(R.string.wf_book_counter, counter.getLikeCount(), counter.getViewCount()));
        }
    }

    private void like(final boolean liked) {
        if (!MemberManager.getInstance().isLoggedIn()) {
            // The button has already changed state when onClick runs, so without a login it is set
            // back to !liked.
            likeButton.setChecked(!liked);
            Toast.makeText(getActivity(), R.string.wf_member_unlogin_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Read before the worker starts, so a later setBook does not change which book this like
        // is for.
        final String nbr = book.getNumber();
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookCounter counter = null;
                try {
                    counter = BookCounter.parse(new ApiRequest("book/like").put("userId", MemberManager.getInstance().getUserId())
                            .put("albumNbr", nbr).put("like", liked ? 1 : 0).content().getJSONObject(0));
                    // The local flag and cache are written only after the backend accepted the
                    // change.
                    new LikeQuery().setLiked(nbr, liked);
                    BookCounterFetcher.remember(nbr, counter);
                } catch (ApiException | JSONException e) {
                    counter = null;
                }
                final BookCounter result = counter;
                panel.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            // Undoes the tap; the toast is skipped once the fragment has left its
                            // activity.
                            likeButton.setChecked(!liked);
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            show(result);
                        }
                    }
                });
            }
        }).start();
    }
}
