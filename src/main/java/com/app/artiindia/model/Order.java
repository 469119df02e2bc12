/*
 * Holds an order's invoice name and creation date, plus an optional name.
 */
package com.app.artiindia.model;

public class Order {
    String invoice_name, created_date, name;

    /**
     * This constructor leaves name null, so callers of getName must handle null.
     */
    public Order(String invoice_name, String created_date) {
        this.invoice_name = invoice_name;
        this.created_date = created_date;
    }

    public Order(String invoice_name, String created_date, String name) {
        this.invoice_name = invoice_name;
        this.created_date = created_date;
        this.name = name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public String getInvoice_name() {
        return invoice_name;
    }

    public String getName() {
        return name;
    }
}
