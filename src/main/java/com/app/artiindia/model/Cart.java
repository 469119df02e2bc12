/*
 * Holds one cart line: a product, how many of it and a unit string, set once in the constructor
 * and read back through getters.
 */
package com.app.artiindia.model;

public class Cart {
    Product product;
    int quantity;
    String unit;

    public Cart(Product product, int quantity, String unit) {
        this.product = product;
        this.quantity = quantity;
        this.unit = unit;
    }

    public int getQuantity() {
        return quantity;
    }

    public Product getProduct() {
        return product;
    }

    public String getUnit() {
        return unit;
    }

}
