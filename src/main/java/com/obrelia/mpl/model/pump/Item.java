/*
 * Mutable product offered with the fuel. It holds a price, name, description, id, point-of-sale
 * code with its modifier and format, a unit of measurement, a product code and a selection flag.
 * Every field has a setter, and the text fields and the price have a getter of the same name. The
 * flag is read through isSelected(), so a list can mark and read back which products were chosen.
 */
package com.obrelia.mpl.model.pump;

/** A product (car wash) that can be bought with the fuel. */
public class Item {

    /**
     * This starts as false, because a primitive boolean defaults to false, and stays false until
     * setIsSelected(true) is called.
     */
    private boolean isSelected;
    /**
     * The price is a boxed Double, so an absent price stays null. Unboxing a null price into a
     * double throws NullPointerException.
     */
    private Double itemPrice;
    private String itemName;
    private String itemDescription;
    private String id;
    private String posCode;
    private String posCodeModifier;
    private String posCodeFormat;
    private String unitOfMeasurement;
    private String productCode;

    /**
     * The setter is named setIsSelected because the field itself is called isSelected.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPosCode() {
        return posCode;
    }

    public void setPosCode(String posCode) {
        this.posCode = posCode;
    }

    public String getPosCodeModifier() {
        return posCodeModifier;
    }

    public void setPosCodeModifier(String posCodeModifier) {
        this.posCodeModifier = posCodeModifier;
    }

    public String getPosCodeFormat() {
        return posCodeFormat;
    }

    public void setPosCodeFormat(String posCodeFormat) {
        this.posCodeFormat = posCodeFormat;
    }

    public String getUnitOfMeasurement() {
        return unitOfMeasurement;
    }

    public void setUnitOfMeasurement(String unitOfMeasurement) {
        this.unitOfMeasurement = unitOfMeasurement;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    // --- OFFERS: read by CarWashAdapter ---

    public boolean isSelected() {
        // This returns the flag last set through setIsSelected.
        return isSelected;
    }
}
