/*
 * Builds a magazine from chosen photos and stores it as a book. initView runs MagazinePageBuilder
 * once to lay the photos into pages and turns the returned map into a Bundle with toBundle. That
 * same Bundle goes to both panels: the page view in the main area and the page list in the drawer.
 * Pressing create first applies pending drawer edits and passes the merged data back to the page
 * view. It then runs the builder again to store the book and opens BookActivity with the new
 * album_seq.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Toast;

import com.galnovio.wonderfie.book.task.MagazinePageBuilder;
import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.source.mag.MagDetailDao;
import com.galnovio.wonderfie.source.mag.Magazine;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes a magazine of the photos chosen ("selectedPaths") with a magazine template ("magTemp", else
 * the first shipped one): the photos are fitted into its cover and page templates, the pages are
 * shown with the page list in the left drawer, and the create button stores the book on the shelf
 * ("tag_seq", -1 for none) and opens it.
 */
public class FreeCombMagMainActivity extends BaseActivity implements View.OnClickListener {

    DrawerLayout drawerLayout;
    FreeCombMagPanel mainContent;
    FreeCombMagPanel leftMenu;
    Magazine magazine;

    /**
     * Turns a builder result map into the Bundle the panels read. A missing "index" becomes 0. The
     * three lists are copied into new ArrayLists, so each key must be present, because copying a
     * null list throws NullPointerException.
     */
    static Bundle toBundle(Map map) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", map.containsKey("index") ? (Integer) map.get("index") : 0);
        bundle.putStringArrayList("imageFinalPaths", new ArrayList<String>((List<String>) map.get("imageFinalPaths")));
        bundle.putParcelableArrayList("tempList", new ArrayList<Parcelable>((List<Parcelable>) map.get("tempList")));
        bundle.putParcelableArrayList("fillInPicList", new ArrayList<Parcelable>((List<Parcelable>) map.get("fillInPicList")));
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.free_comb_mag_main;
    }

    @Override
    protected String getScreenName() {
        return getString(R.string.ga_freecombmag);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Without extras an empty Bundle is used, so the lookups below return null instead of
        // throwing.
        Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        magazine = extras.getParcelable("magTemp");
        if (magazine == null) {
            magazine = new MagDetailDao().getMagazines().get(0);
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new FreeCombMagMainActivity$5(this));
        findViewById(R.id.mag_create).setOnClickListener(this);
        mainContent = new FreeCombMagPageFragment();
        leftMenu = new FreeCombMagMenuFragment();
        // The transaction commits later, so the fragments have no views yet when setData runs
        // below. Each panel's refresh then returns early and runs again from onCreateView.
        getSupportFragmentManager().beginTransaction().replace(R.id.mag_main_content, mainContent)
                .replace(R.id.mag_left_menu, leftMenu).commit();

        Bundle bundle = new Bundle();
        bundle.putStringArrayList("selectedPaths", extras.getStringArrayList("selectedPaths"));
        bundle.putParcelable("magTemp", magazine);
        TaskResult result = new MagazinePageBuilder(this).execute(2014101101, new RequestParams(bundle));
        // On failure the builder's message is shown and the screen closes. Returning here keeps
        // toBundle from reading the data of an error result.
        if (result.isError()) {
            Toast.makeText(this, result.getMessage(), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Bundle data = toBundle((Map) result.getData());
        // Both panels hold the same Bundle object, so an "index" change made by the page view is
        // also seen by the drawer list.
        mainContent.setData(data);
        leftMenu.setData(data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mag_create) {
            // Drawer edits (removed pages or a picked page) only reach the page view here.
            // saveChanges merges them into a new Bundle, which replaces the page view's data
            // before the book is built.
            if (leftMenu.isChanged()) {
                leftMenu.saveChanges();
                mainContent.setData(leftMenu.getData());
            }
            createBook(mainContent.getData());
        }
    }

    private void createBook(Bundle data) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 0);
        map.put("images", data.getStringArrayList("imageFinalPaths"));
        // The new book gets the fixed make title, is not shared publicly, and goes to the shelf
        // tag from the intent, or -1 when none was passed.
        map.put("name", getString(R.string.wf_book_make_title));
        map.put("tag_seq", getIntent().getIntExtra("tag_seq", -1));
        map.put("isSharePublic", false);
        map.put("fillInList", data.getParcelableArrayList("fillInPicList"));
        map.put("details", data.getParcelableArrayList("tempList"));
        map.put("magTemp", magazine);
        TaskResult result = new MagazinePageBuilder(this).execute(20141192, new RequestParams(map));
        Bundle extras = new Bundle();
        // The builder's data is unboxed as the new book's number, which BookActivity receives as
        // "album_seq".
        extras.putInt("album_seq", (Integer) result.getData());
        ActivityArgs args = new ActivityArgs();
        args.setExtras(extras);
        openActivity(args, BookActivity.class);
        // Finishing removes this editor, so going back from the book does not return here.
        finish();
    }
}
