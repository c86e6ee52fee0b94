/*
 * Shows the magazine's pages as a numbered list in the drawer and records edits without applying
 * them. Taps set the picked page and long presses remove a page from a local path list; both mark
 * the panel changed. saveChanges sends the full and the kept path lists, with the templates and
 * fills, to MagazinePageBuilder. It then turns the merged map into a new Bundle through
 * FreeCombMagMainActivity.toBundle.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovio.wonderfie.book.task.MagazinePageBuilder;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The page list of the free-combination magazine in the left drawer: a tap picks the current
 * page, a long press drops a page (the last one stays). Saving merges the kept pages with their
 * templates in the new order.
 */
public class FreeCombMagMenuFragment extends FreeCombMagPanel {

    private ListView pageList;
    /**
     * Working copy of the page paths. Removals change only this list until saveChanges runs.
     */
    private final ArrayList<String> pages = new ArrayList<String>();
    /**
     * Index into pages of the picked page. refresh restores it from the data's "index".
     */
    private int selected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageList = (ListView) inflater.inflate(R.layout.free_comb_mag_menu, container, false);
        pageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                changed = true;
            }
        });
        pageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The last remaining page cannot be removed; the press is still consumed by
                // returning true.
                if (pages.size() > 1) {
                    pages.remove(position);
                    // Keeps the pick in range after a removal. With three pages and the third
                    // picked, removing any page leaves size 2, so selected becomes min(2, 1) = 1.
                    selected = Math.min(selected, pages.size() - 1);
                    changed = true;
                    showPages();
                }
                return true;
            }
        });
        refresh();
        return pageList;
    }

    @Override
    protected void refresh() {
        // Rebuilds the working list from the data, discarding removals that were not saved. With
        // no data the list stays empty.
        pages.clear();
        if (data != null) {
            pages.addAll(data.getStringArrayList("imageFinalPaths"));
            selected = data.getInt("index");
        }
        showPages();
    }

    private void showPages() {
        if (pageList == null) {
            return;
        }
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < pages.size(); i++) {
            // Each label is only the page word plus a 1-based number, so the later pages are
            // renumbered after a removal.
            names.add(getString(R.string.wf_book_make_pages) + " " + (i + 1));
        }
        pageList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void saveChanges() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The data's list still holds every page, while pages holds only the kept ones in their
        // order; the builder receives both.
        ArrayList<String> list = data.getStringArrayList("imageFinalPaths");
        // the page picked here is the current one; it is looked up by its path after the merge
        map.put("index", list.indexOf(pages.get(selected)));
        map.put("list", list);
        map.put("finalList", new ArrayList<String>(pages));
        map.put("tempList", data.getParcelableArrayList("tempList"));
        map.put("fillInPicList", data.getParcelableArrayList("fillInPicList"));
        Map merged = (Map) new MagazinePageBuilder(getActivity()).execute(2015020502, new RequestParams(map)).getData();
        data = FreeCombMagMainActivity.toBundle(merged);
        super.saveChanges();
    }
}
