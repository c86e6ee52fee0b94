package com.galnovio.graphlibray.effect;

import com.galnovio.graphlibray.effect.filter.FilterType;

import java.util.Arrays;
import java.util.List;

/**
 * The filters offered on the edit screens, in menu order.
 */
public final class Filters {

    private Filters() {
    }

    public static List<FilterType> getFilters() {
        // Follows the enum order, so a menu position equals the filter index.
        return Arrays.asList(FilterType.values());
    }
}
