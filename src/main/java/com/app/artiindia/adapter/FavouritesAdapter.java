/*
 * Lists the products saved as favourites, loaded from MySharedPreferences when the adapter is
 * built, and lets each row remove itself, be shared as text, or be reported to a click listener.
 * Products and their ids sit in two parallel lists that the holder's handlers edit and save back
 * together. When the last one goes, the hosting FavouritesActivity is asked to return to the
 * previous screen. Product images load through Glide from ApiList.getProductImageUrl() joined with
 * the product's file name.
 */
package com.app.artiindia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.Product;
import com.app.artiindia.ui.FavouritesActivity;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.Constants;
import com.app.artiindia.utils.MySharedPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class FavouritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    ArrayList<Product> favList = new ArrayList<>();
    ArrayList<String> favIdList = new ArrayList<>();
    FavouritesActivity favouritesActivity;

    /**
     * Read at bind time, so setOnItemClickListener must run before rows are bound; otherwise those
     * rows get no click handler until they are bound again.
     */
    private OnItemClickListener mItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(Product product);

    }

    public FavouritesAdapter(FavouritesActivity context, ArrayList<Product> favList) {
        this.context = context;
        this.favouritesActivity = context;
        // Rows come from storage through getFavList and getProductIdFavList, and the holders edit
        // both lists in place.
        this.favList = MySharedPreferences.getFavList();
        this.favIdList = MySharedPreferences.getProductIdFavList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);

        return new ProductHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        ProductHolder holder = (ProductHolder) h;
        holder.bind(context, favList, favIdList, position, mItemClickListener);
    }

    @Override
    public int getItemCount() {
        return favList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public class ProductHolder extends RecyclerView.ViewHolder {

        TextView name, composition, mrp;
        ImageView product_img, fav;
        RelativeLayout share;

        public ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            composition = itemView.findViewById(R.id.composition);
            mrp = itemView.findViewById(R.id.mrp);
            share = itemView.findViewById(R.id.share);

            product_img = itemView.findViewById(R.id.product_img);
            fav = itemView.findViewById(R.id.fav);
        }

        public void bind(final Context context, final ArrayList<Product> favList, final ArrayList<String> favIdList, final int position, final OnItemClickListener listener) {

            String brand_name = favList.get(position).getBrand_name();
            // Turns each line break in the brand name into a space, so a two-line name shows on
            // one line.
            brand_name = brand_name.replaceAll("\n", " ");

            name.setText(brand_name);
            composition.setText(favList.get(position).getCompostion());
            // For example, MRP 120 and unit strip give "MRP: 120/- per strip".
            mrp.setText("MRP: " + favList.get(position).getMrp() + "/- per " + favList.get(position).getUnit());

            // Every row here is a favourite, so the filled icon is set for each row.
            fav.setImageResource(R.drawable.ic_app_favp);

            fav.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Log.e("favId", String.valueOf(favIdList) + "--");

                    // Removes by value, meaning the first element equal to the one at position; if
                    // an equal entry sits earlier in the list, that earlier one goes instead.
                    favList.remove(favList.get(position));
                    favIdList.remove(favIdList.get(position));

                    // Both branches save the two lists first. An empty list ends the screen;
                    // otherwise every row is rebound so the captured positions match the shorter
                    // list. The toast shows in either case.
                    if (favList.size() == 0) {
                        MySharedPreferences.setProductIdFavList(favIdList);
                        MySharedPreferences.setFavouritesList(favList);
                        favouritesActivity.returnToPreviousScreen();
                    } else {
                        MySharedPreferences.setProductIdFavList(favIdList);
                        MySharedPreferences.setFavouritesList(favList);
                        notifyDataSetChanged();
                    }
                    Toast.makeText(context, "Removed from favourites!", Toast.LENGTH_SHORT).show();
                }
            });

            // The placeholder shows while the image loads and again if the load fails; centerCrop
            // fills the view.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);
            String product_image = ApiList.getProductImageUrl() + favList.get(position).getProduct_image();
            Glide.with(context).load(product_image).apply(requestOptions).into(product_img);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Product product = favList.get(position);

                    String shareBody;
                    String product_name = "*Product*" + ": " + product.getBrand_name() + "\n \n";
                    String company = "*Company*" + ": " + product.getCompany() + "\n \n";
                    String composition = "*Composition*" + ": " + product.getCompostion() + "\n \n";
                    String category = "*Category*" + ": " + product.getCategory() + "\n \n";
                    String packing = "*Packing*" + ": " + product.getPacking() + "\n \n";
                    String product_mrp = "*Price*" + ": Rs" + product.getMrp() + "/- per " + product.getUnit() + "\n \n";
                    String description = "About" + ": " + product.getDescription() + "\n \n";

                    // The About section is left out when the description is empty. In both cases
                    // the order is product, company, composition, category, price, packing, and
                    // the app link last.
                    if (product.getDescription().equals(""))
                        shareBody = product_name + company + composition + category + product_mrp + packing + Constants.appLink;
                    else
                        shareBody = product_name + company + composition + category + product_mrp + packing + description + Constants.appLink;


                    // Sends a plain-text ACTION_SEND through a chooser, so the user picks the app
                    // that receives the subject and body.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Product Details");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    context.startActivity(Intent.createChooser(sharingIntent, "Share Product via:"));
                }
            });

            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        listener.onItemClick(favList.get(position));
                    }
                });
            }

        }

    }
}
