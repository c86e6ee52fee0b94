/*
 * Pages through "book/like_list" with a fresh pager until it reports no more pages. The whole list
 * then replaces the album numbers kept in book_like, so the local likes end up matching the
 * backend.
 */
package com.galnovio.wonderfie.book.task;

import android.app.Activity;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.book.data.BookPager;
import com.galnovio.wonderfie.book.data.LikeQuery;
import com.galnovio.wonderfie.book.object.Book;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 2015100901: the signed-in member's liked books, all pages, from the backend; the local likes
 * (book_like) are made to match. The result's data is the List of Book.
 */
public class BookTask extends BaseTask {

    public static final int MY_LIKES = 2015100901;

    public BookTask(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        if (taskId != MY_LIKES) {
            return TaskResult.failure("unknown task " + taskId);
        }
        String userId = MemberManager.getInstance().getUserId();
        // With no signed-in member the result is an empty list; the backend is not called and
        // book_like is left as it is.
        if (userId == null) {
            return new TaskResult(new ArrayList<Book>());
        }
        // A new pager for each run, so paging state never carries over between runs.
        BookPager pager = new BookPager("book/like_list");
        List<Book> books = new ArrayList<Book>();
        try {
            boolean first = true;
            do {
                // first is true only on the first pass, which makes the pager start again at page
                // one.
                books.addAll(pager.fetchPage(Collections.singletonMap("userId", userId), first));
                first = false;
            } while (pager.hasMore());
        } catch (ApiException e) {
            // A failure on any page drops the pages already fetched and leaves book_like
            // unchanged.
            return TaskResult.failure(e.getMessage());
        }
        List<String> nbrs = new ArrayList<String>();
        for (Book book : books) {
            nbrs.add(book.getAlbumNbr());
        }
        // Runs only once every page has arrived, so a partial list never replaces the local likes.
        new LikeQuery().replaceAll(nbrs);
        return new TaskResult(books);
    }
}
