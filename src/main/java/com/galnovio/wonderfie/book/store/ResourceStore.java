package com.galnovio.wonderfie.book.store;

import com.galnovio.wonderfie.image.FileUtils;

import java.io.File;

/**
 * Where the books' shared resources (layer images named in a book) lie on this device.
 */
public final class ResourceStore {

    private static final ResourceStore instance = new ResourceStore();

    private ResourceStore() {
    }

    public static ResourceStore getInstance() {
        return instance;
    }

    public String getDir() {
        // Always ends with a separator, so getLocalPath can append the name directly.
        return FileUtils.getRootDir() + "resources" + File.separator;
    }

    /** The resource's file path (it may not be there yet). */
    public String getLocalPath(String name) {
        // Built from the root dir on every call, with no check on the name.
        return getDir() + name;
    }
}
