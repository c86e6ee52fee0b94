package com.galnovio.wonderfie.source.font;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.galnovio.wonderfie.WFApp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by font: a font file's path, or the name of a font shipped in assets/fonts
 * (name + ".ttf"); anything else, and no font, is the default typeface.
 */
public final class FontManager {

    /**
     * Each font is opened once. A failure is cached as DEFAULT and not retried. The map is guarded
     * by the class lock.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private FontManager() {
    }

    public static synchronized Typeface getTypeface(String font) {
        if (TextUtils.isEmpty(font)) {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(font);
        if (typeface == null) {
            try {
                // An existing file wins over an asset with the same name.
                if (new File(font).isFile()) {
                    typeface = Typeface.createFromFile(font);
                } else {
                    typeface = Typeface.createFromAsset(WFApp.getInstance().getAssets(), "fonts/" + font + ".ttf");
                }
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(font, typeface);
        }
        return typeface;
    }
}
