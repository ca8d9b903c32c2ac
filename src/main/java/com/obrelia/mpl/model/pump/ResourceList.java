package com.obrelia.mpl.model.pump;

/** A resource (car wash) of the site. */
public class ResourceList {

    private ItemList itemList;
    private String id;
    private String name;

    public ItemList getItemList() {
        return itemList;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
