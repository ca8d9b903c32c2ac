/*
 * Mutable record of the car-wash resource chosen for a fuelling: its id, name, ItemList and an
 * availability flag. All four are set through setters, and only the item list can be read back.
 */
package com.obrelia.mpl.model.pump;

/** The resource (car wash) chosen for the fuelling. */
public class SelectedResource {

    private String id;
    private String name;
    private ItemList itemList;
    /**
     * This stays false until setAvailable(true) is called.
     */
    private boolean available;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setItemList(ItemList itemList) {
        this.itemList = itemList;
    }

    public ItemList getItemList() {
        return itemList;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
