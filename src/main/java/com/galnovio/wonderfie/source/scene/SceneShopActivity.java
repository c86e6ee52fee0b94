/*
 * Lists the scenes the backend offers that are not already known to DefaultSceneProvider, and
 * downloads one when it is tapped. Listing runs on a worker thread, then adds to offered and the
 * adapter together on the UI thread, so row i always describes offered.get(i). A download runs on
 * another worker thread behind a loading dialog. save writes the background and thumbnail into the
 * scene directory and appends the scene to the downloaded index. Back on the UI thread, the screen
 * broadcasts the refresh action, returns the Scene as "selectedBg" and finishes.
 */
package com.galnovio.wonderfie.source.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galnovio.wonderfie.R;
import com.galnovio.wonderfie.WFApp;
import com.galnovio.wonderfie.api.ApiException;
import com.galnovio.wonderfie.api.ApiRequest;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The scene shop, opened for a result by ChangeBackgroundActiviy's "more" cell: lists the scenes
 * the backend offers (scene/list) that this device lacks. A tapped one is downloaded into the
 * scene store (DefaultSceneProvider), announced with the scene refresh broadcast and handed back
 * as "selectedBg".
 */
public class SceneShopActivity extends BaseActivity {

    /**
     * Kept parallel to the adapter rows; both are changed only on the UI thread.
     */
    private final List<JSONObject> offered = new ArrayList<JSONObject>();
    /**
     * Holds only the display names; the full entries are in offered.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.scene_shop;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_source_scene);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.scene_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on offered and the adapter staying in step.
                download(offered.get(position));
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocking network call, which is why this runs off the UI thread.
                    JSONArray all = new ApiRequest("scene/list").content();
                    List<Scene> owned = DefaultSceneProvider.getScenes();
                    final List<JSONObject> lacking = new ArrayList<JSONObject>();
                    for (int i = 0; i < all.length(); i++) {
                        JSONObject item = all.getJSONObject(i);
                        // Scene.equals compares only seq, so this seq-only probe finds owned
                        // scenes; an offered seq 7 is hidden when seq 7 is shipped or already
                        // downloaded.
                        if (!owned.contains(new Scene(item.getInt("seq"), null, null, null, null))) {
                            lacking.add(item);
                        }
                    }
                    // The adapter may only be changed on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (JSONObject item : lacking) {
                                offered.add(item);
                                adapter.add(item.optString("name"));
                            }
                        }
                    });
                } catch (ApiException | JSONException e) {
                    // An API or JSON error shows a toast and lists nothing.
                    WFApp.getInstance().showToastOnUiThread(getString(R.string.wf_basic_network_error));
                }
            }
        }).start();
    }

    private void download(final JSONObject item) {
        // The dialog is shown before the worker starts and is dismissed in the UI callback whether
        // the download succeeds or fails.
        WFApp.getInstance().showLoadingCancelable(this, getString(R.string.wf_source_downloading), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null signals that some step of the download failed.
                final Scene scene = save(item);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WFApp.getInstance().dismissLoading();
                        if (scene == null) {
                            Toast.makeText(SceneShopActivity.this, R.string.wf_source_download_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Sent before the result so that anything listening for this action can
                        // reload its scene list.
                        WFApp.getInstance().sendBroadcastAction("com.galnovio.wonderfie.action.scene.temp.refresh", null);
                        // Scene is Parcelable, so it can travel in the result intent.
                        setResult(RESULT_OK, new Intent().putExtra("selectedBg", scene));
                        finish();
                    }
                });
            }
        }).start();
    }

    /** Downloads the scene's pictures into the scene store and lists it there; @return it, or null on failure */
    private static Scene save(JSONObject item) {
        try {
            int seq = item.getInt("seq");
            // Files are named by seq: seq 7 gives 7.png and 7_thumb.png in the scene directory.
            String bg = FileUtils.getSceneDir() + seq + ".png";
            String thumb = FileUtils.getSceneDir() + seq + "_thumb.png";
            // Short-circuit order: the thumbnail is fetched only after the background is saved,
            // and the index is written only after both are saved. The entry has no "front", so
            // getScenes later reads it as "".
            if (!FileUtils.saveStream(new URL(item.getString("bg")).openStream(), bg)
                    || !FileUtils.saveStream(new URL(item.getString("thumb")).openStream(), thumb)
                    || !DefaultSceneProvider.addDownloaded(new JSONObject().put("seq", seq)
                            .put("name", item.optString("name")).put("bg", bg).put("thumb", thumb))) {
                return null;
            }
            // Front "" means no foreground, which matches the Scene that getScenes builds from the
            // index entry.
            return new Scene(seq, item.optString("name"), bg, "", thumb);
        } catch (IOException | JSONException e) {
            // Missing "seq", "bg" or "thumb" keys, bad URLs and I/O errors all end here and give
            // null.
            Logger.warn(SceneShopActivity.class, "scene download failed: " + e);
            return null;
        }
    }
}
