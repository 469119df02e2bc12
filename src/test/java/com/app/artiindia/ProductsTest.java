package com.app.artiindia;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.artiindia.ui.HomeActivity;

import backendstub.BackendStub;

import org.junit.Test;

public class ProductsTest extends AppTest {
    @Test
    public void homeListsProductsWithImages() {
        startHome();
        waitUntil(() -> rows(home, R.id.productsRecyclerView) > 0);
        assertEquals(3, rows(home, R.id.productsRecyclerView));
        View first = row(home, R.id.productsRecyclerView, 0);
        assertEquals("Paracip 500", text(first, R.id.name));
        assertEquals("MRP: 25.50/- per Strip", text(first, R.id.mrp));
    }

    @Test
    public void emptyCatalogueShowsMessage() {
        backend.load(BackendStub.readResource("seed.json").replaceAll("(?s)\"products\": \\[.*?\\],", "\"products\": [],"));
        startHome();
        waitUntil(() -> home.findViewById(R.id.relative_nodata).getVisibility() == View.VISIBLE);
        assertEquals("No Products to show", text(home, R.id.alert_msg));
    }
}
