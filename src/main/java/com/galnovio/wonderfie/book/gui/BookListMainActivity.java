/*
 * Hosts the book tabs in one content container and builds a category row from the backend. Each
 * tab switch goes through show, which replaces the fragment and keeps the shelf field and shelf
 * action bar in step with whether the new fragment is a MyBookFragment. After a restore, that
 * state is rebuilt from the fragment manager instead. The remove and delete buttons act on that
 * shelf, then clear its selection and reload it. Categories are fetched on a worker thread on
 * every initView and become buttons that each open an ExpBookListFragment.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.object.BookExpCg;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.ActionCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The books screen: the public grid, the explore categories (one button each, as the backend
 * lists them), the follow feed and the shelf in turn, and the member's liked books. On the shelf, a long press picks books, which can then be taken off the shelf's
 * tag or deleted, and the add cell leads to the magazine maker.
 */
public class BookListMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Non-null exactly when the container holds a MyBookFragment; the shelf buttons do nothing
     * otherwise.
     */
    private MyBookFragment shelf;

    @Override
    protected int getLayoutId() {
        return R.layout.book_list_main;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_book_books);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        findViewById(R.id.book_tab_explore).setOnClickListener(this);
        findViewById(R.id.book_tab_follow).setOnClickListener(this);
        findViewById(R.id.book_tab_shelf).setOnClickListener(this);
        findViewById(R.id.book_tab_likes).setOnClickListener(this);
        findViewById(R.id.book_shelf_remove).setOnClickListener(this);
        findViewById(R.id.book_shelf_delete).setOnClickListener(this);
        // On a first start the grid is the default tab; after a restore the fragment manager
        // brings back the last fragment, so only the shelf state is recovered.
        if (savedInstanceState == null) {
            show(new BookGridFragment());
        } else {
            Fragment current = getSupportFragmentManager().findFragmentById(R.id.book_list_content);
            shelf = current instanceof MyBookFragment ? (MyBookFragment) current : null;
            findViewById(R.id.book_shelf_actions).setVisibility(shelf != null ? View.VISIBLE : View.GONE);
        }
        loadCategories();
    }

    private void loadCategories() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<BookExpCg> cgs = new ArrayList<BookExpCg>();
                try {
                    JSONArray content = new ApiRequest("book/explore_cgs").content();
                    for (int i = 0; i < content.length(); i++) {
                        cgs.add(BookExpCg.parse(content.getJSONObject(i)));
                    }
                } catch (ApiException | JSONException e) {
                    // A failed request leaves the row unchanged and shows no error.
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showCategories(cgs);
                    }
                });
            }
        }).start();
    }

    private void showCategories(List<BookExpCg> cgs) {
        LinearLayout row = (LinearLayout) findViewById(R.id.book_categories);
        // Clearing first makes a repeated load replace the buttons instead of adding a second set.
        row.removeAllViews();
        for (final BookExpCg cg : cgs) {
            Button button = new Button(this);
            button.setText(cg.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show(ExpBookListFragment.newInstance(cg));
                }
            });
            row.addView(button);
        }
    }

    private void show(Fragment fragment) {
        // The field and bar are set before the replace is committed, so they already describe the
        // incoming fragment.
        shelf = fragment instanceof MyBookFragment ? (MyBookFragment) fragment : null;
        findViewById(R.id.book_shelf_actions).setVisibility(shelf != null ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.book_list_content, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_tab_explore) {
            show(new BookGridFragment());
        } else if (id == R.id.book_tab_follow) {
            show(BookFollowFragment.newInstance());
        } else if (id == R.id.book_tab_shelf) {
            MyBookFragment fragment = new MyBookFragment();
            Bundle args = new Bundle();
            args.putInt("tag_seq", -1);
            args.putBoolean("need_add", true);
            fragment.setArguments(args);
            show(fragment);
        } else if (id == R.id.book_tab_likes) {
            openActivity(BookLikeListActivity.class);
        } else if (shelf != null && id == R.id.book_shelf_remove) {
            // Remove saves the selection under the shelf's own tagSeq; both actions check shelf,
            // so clicks outside the shelf tab are ignored.
            shelf.saveBooks(shelf.tagSeq, refreshShelf());
        } else if (shelf != null && id == R.id.book_shelf_delete) {
            shelf.deleteBooks(refreshShelf());
        }
    }

    /**
     * The callback reads the shelf field when it fires, so if the tab was switched away meanwhile
     * it does nothing.
     */
    private ActionCallback refreshShelf() {
        return new ActionCallback() {
            @Override
            public void onAction(android.os.Message msg) {
                if (shelf != null) {
                    shelf.clearSelection();
                    shelf.refresh();
                }
            }
        };
    }
}
