/*
 * Lists the shipped magazines from MagDetailDao in a plain list. Tapping a row opens the photo
 * selection screen, named by a string, with the chosen Magazine under "magTemp".
 */
package com.galnovio.wonderfie.source.mag;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galnovio.wonderfie.gui.BaseActivity;
import com.galnovio.wonderfie.task.ActivityArgs;
import com.galnovio.wonderfiebook.R;

import java.util.List;

/**
 * The magazine templates to make a magazine with; a tap goes on to pick its photos ("magTemp").
 */
public class MagazineTemplateActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.magazine_template;
    }

    @Override
    protected String getPageTitle() {
        return getString(R.string.wf_book_make_templates);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A new dao each time the view is built, so the asset index is read again here.
        final List<Magazine> magazines = new MagDetailDao().getMagazines();
        ListView list = (ListView) findViewById(R.id.magazine_list);
        list.setAdapter(new ArrayAdapter<Magazine>(this, android.R.layout.simple_list_item_1, magazines));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                // Position indexes the same list the adapter shows; the list is final so the
                // listener can capture it.
                extras.putParcelable("magTemp", magazines.get(position));
                // No request code is set, so it stays -1 and no result is awaited.
                ActivityArgs args = new ActivityArgs();
                args.setExtras(extras);
                openActivity(args, "com.galnovio.wonderfie.book.gui.FreeCombMagSelectImageActivity");
            }
        });
    }
}
