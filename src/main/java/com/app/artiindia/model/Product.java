/*
 * Carries one catalogue product as thirteen strings, passed in order to a single constructor and
 * read back through getters. Because it implements Serializable, it can travel as an Intent extra;
 * FavouritesActivity sends it that way under the "product" key.
 */
package com.app.artiindia.model;

import java.io.Serializable;

public class Product implements Serializable{
    /**
     * Every value, including the mrp and gst prices, stays as text, so callers must parse them
     * before doing any arithmetic.
     */
    String id, product_code, brand_name, compostion, packing, mrp, gst, category, unit, company, product_image, visual_aid, description;

    /**
     * Every argument is a String, so swapping two of them still compiles; call sites must keep the
     * same order as the field list.
     */
    public Product(String id, String product_code, String brand_name, String compostion, String packing, String mrp, String gst, String category, String unit, String company, String product_image, String visual_aid, String description) {
        this.id = id;
        this.product_code = product_code;
        this.brand_name = brand_name;
        this.compostion = compostion;
        this.packing = packing;
        this.mrp = mrp;
        this.gst = gst;
        this.category = category;
        this.unit = unit;
        this.company = company;
        this.product_image = product_image;
        this.visual_aid = visual_aid;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public String getProduct_code() {
        return product_code;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getCompostion() {
        return compostion;
    }

    public String getPacking() {
        return packing;
    }

    public String getMrp() {
        return mrp;
    }

    public String getGst() {
        return gst;
    }

    public String getCategory() {
        return category;
    }

    public String getUnit() {
        return unit;
    }

    public String getCompany() {
        return company;
    }

    public String getProduct_image() {
        return product_image;
    }

    public String getVisual_aid() {
        return visual_aid;
    }

    public String getDescription() {
        return description;
    }
}
