/*
 * Loads all albums from the media store and precomputes the grid sections and time list for the
 * all-photos album, returning them together in one map.
 */
package com.galnovio.wonderfie.photo.picker;

import android.app.Activity;

import com.galnovio.wonderfie.photo.object.AlbumItem;
import com.galnovio.wonderfie.photo.object.AlbumRepository;
import com.galnovio.wonderfie.task.BaseTask;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photos for the gallery (task 2014101502, the column count as data): albums
 * ("list"), the album shown ("index"), its day sections ("sections") and the time list ("times").
 */
public final class PhotoPicker extends BaseTask {

    public static final int LOAD_PHOTOS = 2014101502;

    private boolean videoEnabled;

    public PhotoPicker(Activity activity) {
        super(activity);
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    @Override
    public TaskResult execute(int taskId, RequestParams params) {
        if (taskId != LOAD_PHOTOS) {
            return TaskResult.failure("unknown task " + taskId);
        }
        // The column count arrives as the request data; anything else, including null, falls back
        // to 4 columns.
        int numColumns = params.getData() instanceof Integer ? (Integer) params.getData() : 4;
        List<AlbumItem> albums = AlbumRepository.listAlbums(videoEnabled);
        // listAlbums always puts the all-photos album first, so index 0 exists and matches
        // "index".
        List<AlbumRepository.Section> sections = AlbumRepository.sections(albums.get(0).getImages());
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("index", 0);
        data.put("list", albums);
        data.put("sections", sections);
        // With 4 columns, a 5-photo day spans 4 * (1 + 8 / 4) = 12 positions, so the next day's
        // entry starts at 12.
        data.put("times", AlbumRepository.times(sections, numColumns));
        return new TaskResult(data);
    }
}
