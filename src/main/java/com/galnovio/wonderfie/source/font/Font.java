package com.galnovio.wonderfie.source.font;

/**
 * A font offered for texts: its name and the path FontManager opens it by (a shipped font's
 * name).
 */
public class Font {

    private final String name;
    /**
     * FontListAdapter sets this to the font's name as well.
     */
    private final String finalPath;

    public Font(String name, String finalPath) {
        this.name = name;
        this.finalPath = finalPath;
    }

    public String getName() {
        return name;
    }

    public String getFinalPath() {
        return finalPath;
    }
}
