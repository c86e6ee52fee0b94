package com.galnovio.wonderfie.source.scene;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The scenes shipped with the app (assets/scenes/scenes.json), the first being the default, then
 * those downloaded from the scene shop (the same index in FileUtils.getSceneDir()).
 */
public final class DefaultSceneProvider {

    private DefaultSceneProvider() {
    }

    public static List<Scene> getScenes() {
        List<Scene> scenes = new ArrayList<Scene>();
        try {
            // The shipped index comes first and downloaded scenes are appended after it, in their
            // index order.
            JSONArray list = new JSONArray(FileUtils.readText(WFApp.getInstance().getAssets().open("scenes/scenes.json")));
            JSONArray downloaded;
            try {
                // A broken downloaded index is ignored, so the shipped scenes still load.
                downloaded = getDownloaded();
            } catch (Exception e) {
                e.printStackTrace();
                downloaded = new JSONArray();
            }
            for (int i = 0; i < downloaded.length(); i++) {
                list.put(downloaded.get(i));
            }
            for (int i = 0; i < list.length(); i++) {
                // Handled per entry: an entry without an int seq is skipped and the rest are kept.
                // Missing strings give "".
                try {
                    JSONObject o = list.getJSONObject(i);
                    scenes.add(new Scene(o.getInt("seq"), o.optString("name"), o.optString("bg"), o.optString("front"),
                            o.optString("thumb")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scenes;
    }

    /** @return the first shipped scene, or null when none is shipped */
    public static Scene getDefaultScene() {
        List<Scene> scenes = getScenes();
        return scenes.isEmpty() ? null : scenes.get(0);
    }

    private static JSONArray getDownloaded() throws IOException, JSONException {
        // The directory string is joined directly to the file name, so it has to end with a
        // separator.
        File index = new File(FileUtils.getSceneDir() + "scenes.json");
        // A missing index file gives an empty array.
        return index.exists() ? new JSONArray(FileUtils.readText(new FileInputStream(index))) : new JSONArray();
    }

    /** Adds a downloaded scene (seq, name, bg, thumb, its pictures' paths) to the index. */
    public static boolean addDownloaded(JSONObject scene) throws IOException, JSONException {
        // Rewrites the whole index with the scene appended. A scene whose seq is already listed is
        // appended again, not replaced.
        byte[] index = getDownloaded().put(scene).toString().getBytes("UTF-8");
        return FileUtils.saveStream(new ByteArrayInputStream(index), FileUtils.getSceneDir() + "scenes.json");
    }
}
