/*
 * Binds a list of published Book items into book_item cards. The list is held by reference, so
 * callers change it and then call notifyDataSetChanged. Covers load through an ImageManager that
 * is made on first need with a placeholder drawable. The hide calls only set flags that getView
 * reads on each bind, so they take effect on the next redraw.
 */
package com.galnovio.wonderfie.book.effects;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;

import java.util.Date;
import java.util.List;

/**
 * Cards of published books: cover, title, and unless hidden the author, counters and time.
 */
public class BookAdapter extends BaseAdapter {

    private final Context context;
    private final List<Book> books;
    private ImageManager imageManager;
    private boolean authorVisible = true;
    private boolean counterVisible = true;
    private boolean timeVisible = true;

    public BookAdapter(Context context, List<Book> books) {
        this.context = context;
        this.books = books;
    }

    /** Prepares the cover loader before the first card is shown. */
    public void init() {
        if (imageManager == null) {
            imageManager = new ImageManager(FileUtils.getImageCacheDir(), context.getResources().getDrawable(R.drawable.book_cover_placeholder));
        }
    }

    public void hideAuthor() {
        authorVisible = false;
    }

    public void hideCounter() {
        counterVisible = false;
    }

    public void hideTime() {
        timeVisible = false;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Book getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // init is repeated here so getView works even when the owner never called init.
        init();
        // Views are reused. Every field, including its visibility, is set on each bind so nothing
        // from a previous book is left behind.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.book_item, parent, false);
        Book book = books.get(position);
        ((TextView) view.findViewById(R.id.book_item_title)).setText(book.getTitle());
        TextView author = (TextView) view.findViewById(R.id.book_item_author);
        author.setText(book.getAuthor());
        author.setVisibility(authorVisible ? View.VISIBLE : View.GONE);
        TextView counter = (TextView) view.findViewById(R.id.book_item_counter);
        // The like count and the view count are the two format arguments of wf_book_counter, in
        // that order.
        counter.setText(context.getString(R.string.wf_book_counter, book.getCounter().getLikeCount(), book.getCounter().getViewCount()));
        counter.setVisibility(counterVisible ? View.VISIBLE : View.GONE);
        TextView time = (TextView) view.findViewById(R.id.book_item_time);
        // The create time is read as milliseconds since the epoch and formatted with the device's
        // date format.
        time.setText(DateFormat.getDateFormat(context).format(new Date(book.getCreateTime())));
        time.setVisibility(timeVisible ? View.VISIBLE : View.GONE);
        ImageView cover = (ImageView) view.findViewById(R.id.book_item_cover);
        if (!TextUtils.isEmpty(book.getFrontImage())) {
            imageManager.displayImage(book.getFrontImage(), cover, null, null);
        } else {
            // A null or empty front image shows the placeholder directly, without going through
            // the loader.
            cover.setImageResource(R.drawable.book_cover_placeholder);
        }
        return view;
    }
}
