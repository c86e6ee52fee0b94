package com.galnovio.wonderfie.source.scene;

import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.image.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes shipped with the app (assets/scenes/scenes.json); the first is the default.
 */
public final class DefaultSceneProvider {

    private DefaultSceneProvider() {
    }

    public static List<Scene> getScenes() {
        List<Scene> scenes = new ArrayList<Scene>();
        try {
            JSONArray list = new JSONArray(FileUtils.readText(WFApp.getInstance().getAssets().open("scenes/scenes.json")));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                scenes.add(new Scene(o.getInt("seq"), o.optString("name"), o.optString("bg"), o.optString("front"),
                        o.optString("thumb")));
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
}
