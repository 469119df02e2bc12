/*
 * Shows the stored favourites as a vertical list. Tapping an item opens ProductDetailActivity with
 * that Product as a Serializable extra under the "product" key. The list is read only once, in
 * onCreate, so changes made on other screens appear only when this activity is created again.
 */
package com.app.artiindia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.app.artiindia.R;
import com.app.artiindia.adapter.FavouritesAdapter;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.MySharedPreferences;

import java.util.ArrayList;

public class FavouritesActivity extends AppCompatActivity {
    RecyclerView favRecyclerView;
    LinearLayoutManager productLayoutManager;
    FavouritesAdapter adapter;
    /**
     * This empty list is replaced in onCreate before any adapter sees it.
     */
    ArrayList<Product> favouritesList = new ArrayList<>();
    ImageView back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        back = findViewById(R.id.back);
        favRecyclerView = findViewById(R.id.favRecyclerView);

        // The adapter below is built on this instance, so it shows the favourites as they were
        // when the screen opened.
        favouritesList = MySharedPreferences.getFavList();

        adapter = new FavouritesAdapter(this,favouritesList);
        productLayoutManager = new LinearLayoutManager(this);
        favRecyclerView.setLayoutManager(productLayoutManager);
        favRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new FavouritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Product item) {
                Intent detailIntent = new Intent(FavouritesActivity.this, ProductDetailActivity.class);
                // This works because Product implements Serializable; the receiving screen must
                // read it back with the same "product" key.
                detailIntent.putExtra("product", item);
                startActivity(detailIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPreviousScreen();
            }
        });

    }

    /**
     * Closes the screen with the right-slide animation, the mirror of the left-slide used when
     * details open.
     */
    public void returnToPreviousScreen(){
        this.finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
