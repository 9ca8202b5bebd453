/* Stand-in for woodroid's product model; the fields carry WooCommerce's JSON names. */
package me.gilo.woodroid.models;

import java.util.List;

public class Product {
    private int id;
    private String name;
    private String description;
    private String price;
    private String regular_price;
    private boolean on_sale;
    private String permalink;
    private List<Image> images;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getRegular_price() {
        return regular_price;
    }

    public boolean isOn_sale() {
        return on_sale;
    }

    public String getPermalink() {
        return permalink;
    }

    public List<Image> getImages() {
        return images;
    }
}
