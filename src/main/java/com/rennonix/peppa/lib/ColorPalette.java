/*
 * Holds process-wide static palette state: a mutable map from color key to id, returned directly
 * to callers, and the last selected id.
 */
package com.rennonix.peppa.lib;

import java.util.HashMap;
import java.util.Map;

/**
 * Named palette entries: ids by color key, and the one selected last.
 */
public class ColorPalette {
    private static final Map<String, Integer> ids = new HashMap<>();
    private static int selectedId;

    public static Map<String, Integer> getIds() {
        return ids;
    }

    public static void select(int id) {
        selectedId = id;
    }
}
