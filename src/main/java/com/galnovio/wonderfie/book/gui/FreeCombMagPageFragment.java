/*
 * Shows one page image of the magazine at a time with its "n/total" number, read from the Bundle
 * it shares with the drawer. Previous and next move "index" within the page paths. Add asks
 * MagazinePageBuilder for one page from the activity's magazine and inserts its path, template and
 * fill at the same position in the three parallel lists. Each click ends with refresh, which
 * redraws the current page.
 */
package com.galnovio.wonderfie.book.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnovio.wonderfie.book.object.FillInPicture;
import com.galnovio.wonderfie.book.task.MagazinePageBuilder;
import com.galnovio.wonderfie.image.ImageManager;
import com.galnovio.wonderfie.source.mag.MagDetailItem;
import com.galnovio.wonderfie.task.RequestParams;
import com.galnovio.wonderfie.task.TaskResult;
import com.galnovio.wonderfiebook.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The page view of the free-combination magazine: the current page, going back and forth, and a
 * new page after it from a random template of the magazine.
 */
public class FreeCombMagPageFragment extends FreeCombMagPanel implements View.OnClickListener {

    private ImageView pageImage;
    private TextView pageNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.free_comb_mag_page, container, false);
        pageImage = (ImageView) view.findViewById(R.id.mag_page_image);
        pageNumber = (TextView) view.findViewById(R.id.mag_page_number);
        view.findViewById(R.id.mag_page_prev).setOnClickListener(this);
        view.findViewById(R.id.mag_page_next).setOnClickListener(this);
        view.findViewById(R.id.mag_page_add).setOnClickListener(this);
        refresh();
        return view;
    }

    private ArrayList<String> paths() {
        return data.getStringArrayList("imageFinalPaths");
    }

    @Override
    protected void refresh() {
        // setData calls this before the view exists, and onCreateView calls it again. It does
        // nothing until both the view and the data are present.
        if (pageImage == null || data == null) {
            return;
        }
        int index = data.getInt("index");
        // For example, index 2 of five paths shows "3/5".
        pageNumber.setText((index + 1) + "/" + paths().size());
        new ImageManager().displayImage(paths().get(index), pageImage);
    }

    @Override
    public void onClick(View v) {
        int index = data.getInt("index");
        // Previous and next stop at the ends. With five pages, next at index 4 and previous at
        // index 0 change nothing but still redraw.
        if (v.getId() == R.id.mag_page_prev && index > 0) {
            data.putInt("index", index - 1);
        } else if (v.getId() == R.id.mag_page_next && index < paths().size() - 1) {
            data.putInt("index", index + 1);
        } else if (v.getId() == R.id.mag_page_add) {
            // The new page goes right after the current one: at index 4 of five pages it becomes
            // index 5, the new last page.
            addRandomPage(index + 1);
        }
        refresh();
    }

    private void addRandomPage(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("magTemp", ((FreeCombMagMainActivity) getActivity()).magazine);
        TaskResult result = new MagazinePageBuilder(getActivity()).execute(2015020501, new RequestParams(bundle));
        if (result.isError()) {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Map page = (Map) result.getData();
        // The three lists must stay parallel, so the path, template and fill are inserted at the
        // same position.
        paths().add(position, (String) page.get("finalPath"));
        data.<MagDetailItem>getParcelableArrayList("tempList").add(position, (MagDetailItem) page.get("template"));
        data.<FillInPicture>getParcelableArrayList("fillInPicList").add(position, (FillInPicture) page.get("fillInPic"));
        // The new page becomes the current one. Only an addition sets changed; moving between
        // pages leaves it as it was.
        data.putInt("index", position);
        changed = true;
    }
}
