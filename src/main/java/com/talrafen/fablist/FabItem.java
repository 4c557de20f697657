package com.talrafen.fablist;

/**
 * One entry of a FabList. Items are compared by identity.
 */
public class FabItem {
    public long id;
    public String title;
    public String imageUrl;

    public FabItem(long id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }
}
