/*
 * Shows the local shelf in my_book_item cells and keeps picks on the MyBook objects themselves
 * through setSelected. Picks therefore survive redraws and are seen by anyone holding the same
 * books. mode only decides whether check boxes show. toggle flips a book, redraws, and passes the
 * book to the item callback. getSelectedBooks gathers the picks in list order. With needAdd, one
 * extra position after the last book is the add cell, and getItem returns null for it.
 */
package com.galnovio.wonderfie.book.effects;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.ActionCallback;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's books. Mode 0 shows them; any other mode shows a check box on each, and
 * toggle(position) picks or drops a book (mode 2 and 3 start from the given seqs). With needAdd a
 * last cell adds a book. The item callback hears each toggle (obj: the book).
 */
public class MyBookAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyBook> books;
    private final ImageManager imageManager = new ImageManager(FileUtils.getImageCacheDir());
    private int mode;
    private boolean needAdd;
    private ActionCallback itemCallback;

    public MyBookAdapter(Context context, List<MyBook> books) {
        this.context = context;
        this.books = books;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setNeedAdd(boolean needAdd) {
        this.needAdd = needAdd;
    }

    /** Whether the position is the add cell. */
    public boolean isAddCell(int position) {
        // The add cell sits exactly at books.size(). For example, with 5 books, positions 0 to 4
        // are books and 5 is the add cell.
        return needAdd && position == books.size();
    }

    public void setItemCallback(ActionCallback callback) {
        itemCallback = callback;
    }

    public void setSelectedIds(List<Integer> seqs) {
        // Replaces the whole selection: a book whose seq is not in the list is unpicked, and a
        // null list unpicks every book.
        for (MyBook book : books) {
            book.setSelected(seqs != null && seqs.contains(book.getSeq()));
        }
    }

    public void toggle(int position) {
        // The position must hold a book. The add cell's position equals books.size() and would
        // throw here.
        MyBook book = books.get(position);
        book.setSelected(!book.isSelected());
        notifyDataSetChanged();
        if (itemCallback != null) {
            // The callback gets the book in obj; what, arg1 and arg2 stay 0.
            Message msg = new Message();
            msg.obj = book;
            itemCallback.onAction(msg);
        }
    }

    public List<MyBook> getSelectedBooks() {
        List<MyBook> selected = new ArrayList<MyBook>();
        for (MyBook book : books) {
            if (book.isSelected()) {
                selected.add(book);
            }
        }
        return selected;
    }

    public void clearSelected() {
        for (MyBook book : books) {
            book.setSelected(false);
        }
    }

    /** Back to showing the books, nothing picked. */
    public void reset() {
        // Neither this nor clearSelected redraws, so call notifyDataSetChanged afterwards for the
        // change to show.
        mode = 0;
        clearSelected();
    }

    @Override
    public int getCount() {
        // One more position than there are books when the add cell is on.
        return books.size() + (needAdd ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isAddCell(position) ? null : books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** A book's load still running on this reused view must not land on its placeholder. */
    private static void showPlaceholder(ImageView cover) {
        com.c.a.b.ImageLoader.getInstance().cancelDisplayTask(cover);
        cover.setTag(null);
        cover.setImageResource(R.drawable.book_cover_placeholder);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.my_book_item, parent, false);
        ImageView cover = (ImageView) view.findViewById(R.id.my_book_cover);
        TextView title = (TextView) view.findViewById(R.id.my_book_title);
        CheckBox check = (CheckBox) view.findViewById(R.id.my_book_check);
        if (isAddCell(position)) {
            title.setText("+");
            showPlaceholder(cover);
            check.setVisibility(View.GONE);
            return view;
        }
        MyBook book = books.get(position);
        title.setText(book.getTitle());
        String front = book.getFrontPic();
        // A book without a front picture falls back to its first page image. For example, an empty
        // frontPic with images ["p1.jpg", "p2.jpg"] shows p1.jpg. An empty first entry leads to
        // the placeholder.
        if (TextUtils.isEmpty(front) && book.getImages() != null && book.getImages().length() > 0) {
            front = book.getImages().optString(0);
        }
        if (!TextUtils.isEmpty(front)) {
            imageManager.displayImage(front, cover, null, null);
        } else {
            showPlaceholder(cover);
        }
        // The check box shows in every mode except 0. Its checked state is set on each bind
        // because views are reused.
        check.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        check.setChecked(book.isSelected());
        return view;
    }
}
