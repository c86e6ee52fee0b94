package com.galnovio.wonderfie.source.font;

import android.app.Activity;

import com.galnovio.wonderfie.task.DataLoader;
import com.galnovio.wonderfie.task.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts for texts (201504020): the fonts shipped in assets/fonts, by name.
 */
public class FontDataLoader extends DataLoader {

    public FontDataLoader(Activity activity) {
        super(activity);
    }

    @Override
    protected Object loadData(int id, RequestParams params) {
        List<Font> fonts = new ArrayList<Font>();
        try {
            String[] files = activity.getAssets().list("fonts");
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].endsWith(".ttf")) {
                    String name = files[i].substring(0, files[i].length() - 4);
                    fonts.add(new Font(name, name));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fonts;
    }
}
