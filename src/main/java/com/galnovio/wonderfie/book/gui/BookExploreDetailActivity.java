/*
 * Shows a published book that is not yet stored locally and, on Read, turns it into a local MyBook
 * before the reader opens. A worker thread fetches the book's detail and reuses any local record
 * with the same number or inserts a new one built from the detail. The main thread then re-enables
 * the button and either shows a network error or opens BookActivity by album number.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.task.ActivityArgs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A published book not yet on this device ("bookExplore"): its cover, title and author; Read
 * fetches its details, keeps it in the local store and opens it in the reader, which downloads it.
 */
public class BookExploreDetailActivity extends BaseActivity {

    private Book book;

    @Override
    protected int getLayoutId() {
        return R.layout.book_explore_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        book = getIntent().getParcelableExtra("bookExplore");
        // Without the parcel there is nothing to show, so the screen closes at once.
        if (book == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.book_detail_title)).setText(book.getTitle());
        ((TextView) findViewById(R.id.book_detail_author)).setText(book.getAuthor());
        new ImageManager(FileUtils.getImageCacheDir()).displayImage(book.getFrontImage(),
                (ImageView) findViewById(R.id.book_detail_cover), null, null);
        findViewById(R.id.book_detail_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling blocks a second tap from starting a parallel fetch and insert; the
                // button comes back once the worker's result reaches the main thread.
                v.setEnabled(false);
                fetchAndOpen();
            }
        });
    }

    private void fetchAndOpen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MyBook local = null;
                try {
                    // The detail is requested even for a book already stored, so a failed request
                    // ends in the network error whatever the local store holds.
                    JSONObject detail = new ApiRequest("book/detail").put("albumNbr", book.getAlbumNbr())
                            .content().getJSONObject(0);
                    // An existing record is opened as it is, so no duplicate is inserted and the
                    // detail only fills new records.
                    local = new BookQuery().findByNumber(book.getAlbumNbr());
                    if (local == null) {
                        local = new MyBook();
                        local.setNumber(book.getAlbumNbr());
                        local.setTitle(detail.optString("title"));
                        // The album number doubles as the folder name.
                        local.setFolder(book.getAlbumNbr());
                        local.setFrontPic(detail.optString("front"));
                        // pageUrls is required: without it getJSONArray throws and the attempt
                        // fails, while the opt calls fall back to empty or zero.
                        local.setImages(detail.getJSONArray("pageUrls"));
                        local.setShareLink(detail.optString("shareLink"));
                        local.setShareCode(detail.optString("shareCode"));
                        local.setCreateTime(detail.optLong("createTime"));
                        local.setPublic(true);
                        local.setSynced(true);
                        new BookQuery().insert(local);
                    }
                } catch (ApiException | JSONException e) {
                    local = null;
                }
                final MyBook opened = local;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.book_detail_read).setEnabled(true);
                        if (opened == null) {
                            Toast.makeText(BookExploreDetailActivity.this, R.string.wf_basic_network_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Bundle extras = new Bundle();
                        // Only the album number is passed, as BookOpener does for a book already
                        // on the device.
                        extras.putString("album_nbr", opened.getNumber());
                        ActivityArgs args = new ActivityArgs();
                        args.setExtras(extras);
                        openActivity(args, BookActivity.class);
                    }
                });
            }
        }).start();
    }
}
