package com.galnovio.wonderfie.book.db;

import android.net.Uri;

/**
 * Image paths as the book's layers keep them: a file path, also when given as a file:// address.
 */
public final class BookImageHelper {

    private static final BookImageHelper instance = new BookImageHelper();

    public static BookImageHelper getInstance() {
        return instance;
    }

    public String resolvePath(String path) {
        if (path != null && path.startsWith("file://")) {
            return Uri.parse(path).getPath();
        }
        return path;
    }
}
