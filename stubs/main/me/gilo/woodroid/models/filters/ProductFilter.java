/* Stand-in for woodroid's product filter: the query parameters of a product listing. */
package me.gilo.woodroid.models.filters;

import java.util.HashMap;
import java.util.Map;

public class ProductFilter {
    private final Map<String, String> filters = new HashMap<>();

    public void setCategory(int category) {
        filters.put("category", String.valueOf(category));
    }

    public Map<String, String> getFilters() {
        return filters;
    }
}
