/* Stand-in for woodroid's product image model. */
package me.gilo.woodroid.models;

public class Image {
    private String src;

    public String getSrc() {
        return src;
    }
}
