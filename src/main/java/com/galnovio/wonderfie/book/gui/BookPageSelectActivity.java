/*
 * Lets the user pick one page of a stored book, edit it, and write the result back through
 * MagazinePageBuilder. openPage rebuilds the editor for the chosen index from the book's config
 * JSON. It finds the page template among the magazine's detail items and restores the filled-in
 * images, default texts, text widgets and layers. The fields book, pageIndex and editor are shared
 * by openPage, save and onActivityResult, so save acts on the page opened last. Saving builds a
 * map from the editor's result, runs the builder synchronously, and returns the page's new file
 * and JSON to the caller before finishing.
 */
package com.galnovio.wonderfie.book.gui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galnovio.wonderfie.book.db.BookQuery;
import com.galnovio.wonderfie.book.object.FillInPicture;
import com.galnovio.wonderfie.book.object.MyBook;
import com.galnovio.wonderfie.book.task.MagazinePageBuilder;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.image.FileUtils;
import com.galnovio.wonderfie.source.mag.MagDetailDao;
import com.galnovio.wonderfie.source.mag.MagDetailItem;
import com.galnovio.wonderfie.source.mag.MagDetailLayer;
import com.galnovio.wonderfie.source.mag.MagDetailText;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfie.view.horizontallist.HListView;
import com.galnovio.wonderfie.view.multiview.PinchTextWidget;
import com.galnovio.wonderfie.view.multiview.PinchWidget;
import com.galnovio.wonderfiebook.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Chooses the page of a book ("bookId") to edit and edits it in MagDetailEditFragment with the
 * page's template and what fills it, as the book's config and layers keep them; save writes the
 * page into the book (MagazinePageBuilder 20141193) and answers the reader with the page
 * ("index", "filepath", "config", "layers").
 */
public class BookPageSelectActivity extends BaseActivity {

    /**
     * Loaded once; its config and layers strings are parsed again on every openPage.
     */
    MyBook book;
    /**
     * -1 only before the first openPage.
     */
    int pageIndex = -1;
    /**
     * Replaced on each openPage; save and onActivityResult use the current one.
     */
    MagDetailEditFragment editor;

    @Override
    protected int getLayoutId() {
        return R.layout.book_page_select;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A missing bookId passes -1; no book, or a book without page images, closes the screen.
        book = new BookQuery().getBook(getIntent().getIntExtra("bookId", -1));
        if (book == null || book.getImages() == null) {
            finish();
            return;
        }
        List<String> names = new ArrayList<String>();
        // Pages are labelled from 1, so list position p is page index p; the third entry reads 3
        // and opens index 2.
        for (int i = 0; i < book.getImages().length(); i++) {
            names.add(String.valueOf(i + 1));
        }
        HListView pages = (HListView) findViewById(R.id.page_list);
        pages.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        pages.a(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openPage(position);
            }
        });
        findViewById(R.id.page_edit_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Opens the first page so the editor shows it at start.
        openPage(0);
    }

    /** Opens the page in the editor; a page the config doesn't describe shows the template error. */
    void openPage(int index) {
        pageIndex = index;
        Bundle args = new Bundle();
        try {
            JSONObject config = new JSONObject(book.getConfig());
            // Items are keyed by page index as a string, "0" for the first page; a page with no
            // entry throws into the catch.
            JSONObject item = config.getJSONObject("items").getJSONObject(String.valueOf(index));
            // tempSeq is matched among the items of the magazine named by magTempSeq; with no
            // match the editor gets neither template nor fill-in.
            MagDetailItem template = findTemplate(config.optInt("magTempSeq"), item.optInt("tempSeq"));
            if (template != null) {
                args.putParcelable("template", template);
                args.putParcelable("fillInPic", readFillIn(item, index, template));
            }
        } catch (JSONException e) {
            // The editor still opens with whatever was set before the failure, for example a
            // template but no fill-in.
            e.printStackTrace();
        }
        // A fresh editor replaces the old one in the container, so unsaved edits of the previous
        // page are not carried over.
        editor = new MagDetailEditFragment();
        editor.setArguments(args);
        editor.setCachePath(FileUtils.getImageCacheDir());
        getSupportFragmentManager().beginTransaction().replace(R.id.page_edit_container, editor).commit();
    }

    private static MagDetailItem findTemplate(int magSeq, int seq) {
        List<MagDetailItem> items = new MagDetailDao().getDetailItems(magSeq);
        // A null list counts as empty; the first item with a matching seq wins.
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getSeq() == seq) {
                return items.get(i);
            }
        }
        return null;
    }

    private FillInPicture readFillIn(JSONObject item, int index, MagDetailItem template) throws JSONException {
        JSONArray images = item.optJSONArray("images");
        // Sized for the larger of the template's slots and the stored images; 3 slots and 4 images
        // give 4, so every image keeps its index.
        int size = Math.max(template.getImagePositions().size(), images == null ? 0 : images.length());
        FillInPicture picture = new FillInPicture(size);
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            // An entry without a filepath leaves its slot empty, and later images still use their
            // own index i.
            if (!image.has("filepath")) {
                continue;
            }
            FillInPicture.ImagePos pos = new FillInPicture.ImagePos();
            pos.setFilePath(image.getString("filepath"));
            pos.setFilterName(image.optString("filtername", ""));
            pos.setFaceBaseWidth(image.optInt("facebasewidth"));
            if (image.has("matrix")) {
                // matrix is a comma-separated list of floats, passed on in order.
                String[] parts = image.getString("matrix").split(",");
                float[] values = new float[parts.length];
                for (int j = 0; j < parts.length; j++) {
                    values[j] = Float.parseFloat(parts[j]);
                }
                pos.setMatrix(values);
            }
            if (image.has("facerect")) {
                // facerect holds left, top, right and bottom as four comma-separated integers, the
                // Rect constructor's order.
                String[] parts = image.getString("facerect").split(",");
                pos.setFaceRect(new Rect(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3])));
            }
            picture.setImage(i, pos);
        }
        JSONArray texts = item.optJSONArray("deftexts");
        // Default texts are set only when some exist, so an empty array leaves the picture's
        // defaults untouched.
        if (texts != null && texts.length() > 0) {
            picture.setDefaultTexts(MagDetailText.parseList(texts));
        }
        JSONArray widgets = item.optJSONArray("texts");
        List<PinchWidget> list = new ArrayList<PinchWidget>();
        for (int i = 0; widgets != null && i < widgets.length(); i++) {
            list.add(PinchTextWidget.fromJson(widgets.getJSONObject(i)));
        }
        // The widget list is always set, empty when the item has no texts.
        picture.setTextWidgets(list);
        String layers = book.getLayers();
        if (layers != null) {
            // Layers live apart from the config, in one object keyed by page index string; a
            // missing key leaves the page without layers.
            JSONArray layerArray = new JSONObject(layers).optJSONArray(String.valueOf(index));
            if (layerArray != null) {
                picture.setLayers(MagDetailLayer.parseList(layerArray));
            }
        }
        return picture;
    }

    /** The editor starts its pickers and text editor from this activity: their answers go to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (editor != null) {
            editor.onActivityResult(requestCode, resultCode, data);
        }
    }

    void save() {
        // Nothing is saved without an editor or without a loaded template item.
        if (editor == null || editor.getDetailItem() == null) {
            return;
        }
        Map<String, Object> map = editor.getEditResult();
        // Panels are hidden before the shot is taken, keeping them out of the saved image.
        editor.hideAllPanels();
        map.put("viewshot", editor.saveViewShot());
        map.put("fromReader", true);
        Bundle bundle = new Bundle();
        // The bundle names the book by its seq and the page by its index.
        bundle.putInt("album_seq", book.getSeq());
        bundle.putInt("index", pageIndex);
        map.put("bundle", bundle);
        // The builder runs synchronously here on the main thread; its data map supplies the
        // strings returned below.
        TaskResult result = new MagazinePageBuilder(this).execute(20141193, new RequestParams(map));
        Map data = (Map) result.getData();
        editor.markSaved();
        // The caller receives the page index, the new image path, the updated config and layers,
        // and a front value.
        Intent intent = new Intent();
        intent.putExtra("index", pageIndex);
        intent.putExtra("filepath", (String) data.get("viewshot"));
        intent.putExtra("config", (String) data.get("config"));
        intent.putExtra("layers", (String) data.get("layers"));
        intent.putExtra("front", (String) data.get("front"));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
