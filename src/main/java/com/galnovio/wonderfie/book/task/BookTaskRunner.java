package com.galnovio.wonderfie.book.task;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The reader's jobs: 2015050801 copies a downloaded book's page files into the pictures folder
 * and the gallery (the result's data is the number copied); 2014101002 checks that the page asked
 * for ("curPos") can be edited (the book has its editor config).
 */
public class BookTaskRunner extends BaseTask {

    public static final int SAVE_TO_GALLERY = 2015050801;
    public static final int CHECK_EDIT = 2014101002;

    public BookTaskRunner(Activity activity) {
        super(activity);
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        switch (taskId) {
            case SAVE_TO_GALLERY:
                return saveToGallery((MyBook) params.getData());
            case CHECK_EDIT: {
                Bundle bundle = (Bundle) params.getData();
                if (TextUtils.isEmpty(bundle.getString("config"))) {
                    return TaskResult.failure("no editor config");
                }
                return new TaskResult(bundle.getInt("curPos"));
            }
            default:
                return TaskResult.failure("unknown task " + taskId);
        }
    }

    private TaskResult saveToGallery(MyBook book) {
        JSONArray pages = book.getImages();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(FileUtils.getRootDir(), "Pictures");
        }
        dir = new File(dir, "wonderfie");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return TaskResult.failure("no pictures folder");
        }
        int saved = 0;
        for (int i = 0; pages != null && i < pages.length(); i++) {
            File page = new File(pages.optString(i));
            if (!page.isFile()) {
                continue;
            }
            String name = book.getSeq() + "_" + (i + 1) + page.getName().substring(Math.max(0, page.getName().lastIndexOf('.')));
            File target = new File(dir, name);
            try {
                if (!FileUtils.saveStream(new FileInputStream(page), target.getAbsolutePath())) {
                    continue;
                }
            } catch (IOException e) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, target.getAbsolutePath());
            values.put(MediaStore.Images.Media.TITLE, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null || target.isFile()) {
                saved++;
            }
        }
        return saved > 0 ? new TaskResult(saved) : TaskResult.failure("no page saved");
    }
}
