/*
 * Wraps a resource's product list under the name item. The setter stores the list passed in, and
 * the getter returns that same list.
 */
package com.obrelia.mpl.model.pump;

import java.util.List;

/** Products of a resource. */
public class ItemList {

    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }

    public void setItem(List<Item> item) {
        this.item = item;
    }
}
