package com.galnovio.wonderfie.photo.object;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's photos from the media store, grouped into albums, days (grid sections) and months
 * (time list).
 */
public final class AlbumRepository {

    /**
     * Cursors are read by index, so this order (id, path, bucket id, bucket name, date taken) must
     * match the getters in query.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.BUCKET_ID, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_TAKEN};

    /**
     * A day of photos in the grid: its title and its photos' range in the album's list.
     */
    public static final class Section {
        private final String title;
        private final int firstIndex;
        private int count;

        Section(String title, int firstIndex) {
            this.title = title;
            this.firstIndex = firstIndex;
        }

        public String getTitle() {
            return title;
        }

        public int getFirstIndex() {
            return firstIndex;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * A day in the time list and the grid position its section starts at.
     */
    public static final class Entry {
        private final String title;
        private final int position;

        Entry(String title, int position) {
            this.title = title;
            this.position = position;
        }

        public String getTitle() {
            return title;
        }

        public int getPosition() {
            return position;
        }
    }

    private AlbumRepository() {
    }

    /**
     * @param withVideo also list the videos
     * @return the all-photos album first, then one album per folder
     */
    public static List<AlbumItem> listAlbums(boolean withVideo) {
        List<ImageItem> all = new ArrayList<ImageItem>();
        // Keeps folders in the order their first photo was read: image folders first, then folders
        // that hold only videos.
        Map<Integer, AlbumItem> folders = new LinkedHashMap<Integer, AlbumItem>();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, all, folders);
        if (withVideo) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, all, folders);
        }
        // Sorting again merges images and videos by date. Long.compare avoids the overflow that
        // subtracting two longs could cause.
        Comparator<ImageItem> newestFirst = new Comparator<ImageItem>() {
            @Override
            public int compare(ImageItem a, ImageItem b) {
                return Long.compare(b.getDateTaken(), a.getDateTaken());
            }
        };
        Collections.sort(all, newestFirst);
        // The all-photos album is always first, even when it is empty, and PhotoPicker relies on
        // index 0.
        AlbumItem allAlbum = new AlbumItem(0, WFApp.getInstance().getString(R.string.wf_photo_all), 0);
        allAlbum.getImages().addAll(all);
        List<AlbumItem> albums = new ArrayList<AlbumItem>();
        albums.add(allAlbum);
        for (AlbumItem folder : folders.values()) {
            Collections.sort(folder.getImages(), newestFirst);
            albums.add(folder);
        }
        return albums;
    }

    /**
     * Adds each row whose file exists both to all and to its bucket's album. A null cursor adds
     * nothing.
     */
    private static void query(Uri table, boolean video, List<ImageItem> all, Map<Integer, AlbumItem> folders) {
        ContentResolver resolver = WFApp.getInstance().getContentResolver();
        Cursor cursor = resolver.query(table, COLUMNS, null, null, MediaStore.MediaColumns.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows with no path, or whose file is gone, are skipped.
                if (path == null || !new File(path).isFile()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.setId(cursor.getLong(0));
                item.setUri(path);
                item.setDateTaken(cursor.getLong(4));
                item.setVideo(video);
                all.add(item);
                // Folders are keyed by bucket id, so images and videos from one bucket share an
                // album.
                int bucket = cursor.getInt(2);
                AlbumItem folder = folders.get(bucket);
                if (folder == null) {
                    // The album takes the bucket name from the first row seen for it.
                    folder = new AlbumItem(bucket, cursor.getString(3), 1);
                    folders.put(bucket, folder);
                }
                folder.getImages().add(item);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the photos grouped by day, in the list's order
     */
    public static List<Section> sections(List<ImageItem> images) {
        // Dates are formatted in the default time zone. Locale.US keeps the digits ASCII, which
        // the substring in times relies on.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<Section> sections = new ArrayList<Section>();
        Section current = null;
        for (int i = 0; i < images.size(); i++) {
            String title = day.format(new Date(images.get(i).getDateTaken()));
            // Only neighbouring photos merge, so the list must be sorted by date. An empty list
            // gives no sections.
            if (current == null || !current.title.equals(title)) {
                current = new Section(title, i);
                sections.add(current);
            }
            current.count++;
        }
        return sections;
    }

    /**
     * @return the days grouped by month, each with the grid position of its header when the grid
     * has numColumns columns (a header takes a row, a section's last row is filled up)
     */
    public static Map<String, List<Entry>> times(List<Section> sections, int numColumns) {
        Map<String, List<Entry>> times = new LinkedHashMap<String, List<Entry>>();
        int position = 0;
        for (Section section : sections) {
            // The first seven characters of yyyy-MM-dd give the month, for example 2015-04.
            String month = section.title.substring(0, 7);
            List<Entry> entries = times.get(month);
            if (entries == null) {
                entries = new ArrayList<Entry>();
                times.put(month, entries);
            }
            entries.add(new Entry(section.title, position));
            // A header row plus the photo rows rounded up, counted in cells. With 4 columns, 5
            // photos take 4*(1+2)=12 positions. numColumns must be above zero.
            position += numColumns * (1 + (section.count + numColumns - 1) / numColumns);
        }
        return times;
    }

    /**
     * @return the thumbnail file of a photo
     */
    public static String cachePath(String uri) {
        // Named by the hex String hash of the path, as thumb_<hex>.jpg, so the same path always
        // maps to the same file.
        return FileUtils.getImageCacheDir() + "thumb_" + Integer.toHexString(uri.hashCode()) + ".jpg";
    }

    /**
     * Removes the photo from the media store and deletes its file and thumbnail.
     */
    public static void delete(ImageItem item) {
        // A row id fits only the table it was read from, so videos are deleted from the video
        // table.
        Uri table = item.isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        WFApp.getInstance().getContentResolver().delete(ContentUris.withAppendedId(table, item.getId()), null, null);
        FileUtils.delete(item.getUri());
        FileUtils.delete(cachePath(item.getUri()));
    }
}
