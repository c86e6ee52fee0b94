/*
 * Dispatches on the task id over one BookQuery created per call. Listing and tag removal act on
 * book_mstr and the tag table. Marking updates the selected flags of the shown MyBook objects in
 * place. Deleting removes a published book from the backend first, then its row and its folder.
 */
package com.galnovio.wonderfie.book.task;

import android.app.Activity;
import android.text.TextUtils;

import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.db.BookTagQuery;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.member.MemberManager;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The shelf's jobs over the local store: 2014101302 the books of a tag (data: tag seq, -1 all),
 * 2014101101 take the listed books off a tag (map "list", "tag_seq"), 2014111901 mark which of the
 * shown books ("list") are among the chosen ones ("books"), 2014101102 delete books (data: list),
 * also from the backend for the published ones.
 */
public class MyBookLoader extends BaseTask {

    public static final int LOAD_BY_TAG = 2014101302;
    public static final int REMOVE_FROM_TAG = 2014101101;
    public static final int MARK_SELECTED = 2014111901;
    public static final int DELETE = 2014101102;

    public MyBookLoader(Activity activity) {
        super(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        BookQuery query = new BookQuery();
        switch (taskId) {
            case LOAD_BY_TAG:
                // The data must be an Integer tag seq.
                return new TaskResult(query.getBooks((Integer) params.getData()));
            case REMOVE_FROM_TAG: {
                int tagSeq = (Integer) params.get("tag_seq");
                for (MyBook book : (List<MyBook>) params.get("list")) {
                    // This only removes the tag link; the book itself stays stored.
                    BookTagQuery.removeBookFromTag(tagSeq, book.getSeq());
                }
                return new TaskResult();
            }
            case MARK_SELECTED: {
                // A null "books" list leaves every shown book unselected.
                List<MyBook> chosen = (List<MyBook>) params.get("books");
                for (MyBook book : (List<MyBook>) params.get("list")) {
                    boolean selected = false;
                    if (chosen != null) {
                        for (MyBook other : chosen) {
                            // Books are matched by seq, so different objects for the same book
                            // count as chosen: with chosen seqs {3, 7}, a shown book with seq 7 is
                            // marked and one with seq 5 is not.
                            selected |= other.getSeq() == book.getSeq();
                        }
                    }
                    book.setSelected(selected);
                }
                // The result carries no data; the caller reads the flags from its own list.
                return new TaskResult();
            }
            case DELETE:
                return delete(query, (List<MyBook>) params.getData());
            default:
                return TaskResult.failure("unknown task " + taskId);
        }
    }

    /**
     * Failures do not stop the loop. A book whose backend delete fails stays on the device, the
     * result is marked as an error, and its message is that of the last failure.
     */
    private static TaskResult delete(BookQuery query, List<MyBook> books) {
        TaskResult result = new TaskResult();
        for (MyBook book : books) {
            // Only a published book with an album number is deleted from the backend; others are
            // removed locally right away.
            if (book.isUploaded() && !TextUtils.isEmpty(book.getNumber())) {
                try {
                    new ApiRequest("book/delete").put("userId", MemberManager.getInstance().getUserId())
                            .put("albumNbr", book.getNumber()).send();
                } catch (ApiException e) {
                    result.setError(true);
                    result.setMessage(e.getMessage());
                    continue;
                }
            }
            // The row is deleted before the folder, and the folder is removed only when the book
            // names one.
            query.delete(book.getSeq());
            if (!TextUtils.isEmpty(book.getFolder())) {
                FileUtils.deleteTree(new File(BookQuery.getBookPath(book.getFolder())));
            }
        }
        return result;
    }
}
