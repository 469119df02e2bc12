/*
 * Shows products in a RecyclerView, each row with a one-line name, the composition, a price line,
 * a Glide-loaded image, a favourite toggle and a share button. When the user is logged in at
 * construction, the adapter takes the favourite products and favourite ids from
 * MySharedPreferences. A favourite tap changes those same two lists, saves both back, and redraws
 * the row through notifyItemChanged. A share tap builds a text summary, checks the external
 * storage permission, and sends the text with the row's current image through a chooser. Row taps
 * go to an optional OnItemClickListener.
 */
package com.app.artiindia.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.Constants;
import com.app.artiindia.utils.MySharedPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Set on each share tap from the current permission check, to 1 when granted and 0 otherwise;
     * it is one adapter field shared by every row.
     */
    int storage_permission_granted = 0;
    /**
     * Holds the caller's list by reference, so getItemCount and bind read whatever the caller has
     * put in it.
     */
    ArrayList<Product>productArrayList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    /**
     * These start empty and stay empty if the user was logged out when the adapter was built; the
     * favourite handler changes them only while logged in.
     */
    ArrayList<Product>favList = new ArrayList<>();
    ArrayList<String>favIdList = new ArrayList<>();

    public ProductListAdapter(Context context, ArrayList<Product>productArrayList) {
        this.context = context;
        this.productArrayList = productArrayList;
        if (MySharedPreferences.getIsLoggedIn()) {
            favList = MySharedPreferences.getFavList();
            favIdList = MySharedPreferences.getProductIdFavList();
        }
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_list, parent, false);
        return new ProductHolder(view);
    }

    /**
     * The listener is read at bind time, so setOnItemClickListener must run before rows bind for
     * row taps to be wired.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
     ((ProductHolder)holder).bind(context,productArrayList,favList,favIdList,position,mItemClickListener);
    }

    public class ProductHolder extends RecyclerView.ViewHolder  {
        TextView name,composition,mrp;
        RelativeLayout share;
        ImageView product_img,fav;
        public ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            composition =itemView. findViewById(R.id.composition);
            mrp = itemView.findViewById(R.id.mrp);
            share = itemView.findViewById(R.id.share);
            product_img = itemView.findViewById(R.id.product_img);
            fav = itemView.findViewById(R.id.fav);
        }
        public void bind(final Context context, final ArrayList<Product>productArrayList, final ArrayList<Product> favList, final ArrayList<String> favIdList, final int position, final OnItemClickListener mItemClickListener){
            String text = productArrayList.get(position).getBrand_name();
            // Puts a multi-line brand name on one line, e.g. "Para\ncetamol" becomes "Para
            // cetamol".
            String newString = text.replaceAll("\n"," ");
            name.setText(newString);
            composition.setText(productArrayList.get(position).getCompostion());
            mrp.setText("MRP: "+productArrayList.get(position).getMrp()+"/- per "+productArrayList.get(position).getUnit());

            // The icon is chosen from the id list read fresh from preferences, so the row redrawn
            // after a tap shows the value the handler just saved.
            if (MySharedPreferences.getProductIdFavList().contains(productArrayList.get(position).getId())){
                fav.setImageResource(R.drawable.ic_app_favp);
            }else {
                fav.setImageResource(R.drawable.ic_app_unfav);
            }
            // The handler captures the position from this bind; notifyItemChanged makes the row
            // bind again and take the current state.
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MySharedPreferences.getIsLoggedIn()) {
                        // The product is already a favourite, so it is taken out of favList by
                        // equality and its id out of favIdList. Both lists are then saved.
                        if (favIdList.contains(productArrayList.get(position).getId())) {
                            favList.remove(productArrayList.get(position));
                            favIdList.remove(productArrayList.get(position).getId());
                            MySharedPreferences.setFavouritesList(favList);
                            MySharedPreferences.setProductIdFavList(favIdList);
                            Toast.makeText(context, "Removed from favourites!", Toast.LENGTH_SHORT).show();
                            notifyItemChanged(position);
                        }else {
                            // Not yet a favourite, so the product and its id are appended to the
                            // two lists, which keep them in step.
                            favList.add(productArrayList.get(position));
                            favIdList.add(productArrayList.get(position).getId());
                            MySharedPreferences.setFavouritesList(favList);
                            MySharedPreferences.setProductIdFavList(favIdList);
                            Toast.makeText(context, "Added as favourite!", Toast.LENGTH_SHORT).show();
                            notifyItemChanged(position);
                        }
                    }else {Toast.makeText(context, "Please login to add favourite products!", Toast.LENGTH_SHORT).show();}
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Product product = productArrayList.get(position);
                    String share1 = "*Brand Name*: "+product.getBrand_name()+"\n \n";
                    String share2 = "*Composition*: "+product.getCompostion()+"\n \n";
                    String share3 = "*Segment*: "+product.getCategory()+"\n \n";
                    String share4 = "*Packing*: "+product.getPacking()+"\n \n";
                    String share5 = "*MRP*: Rs "+product.getMrp()+"/- per "+ product.getUnit()+"\n \n";
                    String share6 = "*Indications:* \n\n"+product.getDescription()+"\n \n";
                    // An empty description drops the Indications section. The order is brand,
                    // composition, segment, MRP, packing, then optional indications, then the app
                    // link.
                    String share_text = "";
                    if(product.getDescription().equals(""))
                        share_text = share1+share2+share3+share5+share4+ Constants.appLink;
                    else
                        share_text = share1+share2+share3+share5+share4+share6+ Constants.appLink;
                    // Without the permission, a request is made with code 1 and the toast below is
                    // shown. The request answers asynchronously, so sharing happens only on a tap
                    // after it has been granted.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        storage_permission_granted = 0;
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    } else {
                        storage_permission_granted = 1;
                    }
                    if(storage_permission_granted == 1) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, share_text);
                        // Attaches whatever image the row shows at tap time; this is null when the
                        // view's drawable is not a BitmapDrawable.
                        intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(product_img));
                        intent.setType("image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(intent, "Share Product via:"));
                    }
                    else {
                        Toast.makeText(context, "Please give permission to read/write your External storage", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The placeholder shows while the image loads and again if loading fails.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);
            // The full image address is the base from ApiList followed by the product's image
            // name.
            String imgurl = ApiList.getProductImageUrl()+productArrayList.get(position).getProduct_image();
            Glide.with(context).load(imgurl).apply(requestOptions).into(product_img);
            // With no listener at bind time nothing is attached, so a recycled holder keeps any
            // click listener from an earlier bind.
            if (mItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mItemClickListener.onItemClick(productArrayList.get(position));
                    }
                });
            }
        }
        /**
         * Each call inserts the bitmap into the MediaStore image collection under the title
         * "title", which adds a new entry per share. The string it returns is parsed into the
         * content Uri.
         */
        private Uri getLocalBitmapUri(ImageView product_img) {
            Drawable drawable = product_img.getDrawable();
            if (drawable instanceof BitmapDrawable) {BitmapDrawable bitmapforshare = (BitmapDrawable) product_img.getDrawable();
                Bitmap bmp = bitmapforshare.getBitmap();
                return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, "title", null));
            } else return null;
        }
    }

    @Override public int getItemCount() {
        return productArrayList.size();
    }

    /**
     * Callback that receives the tapped row's Product.
     */
    public interface OnItemClickListener {
        void onItemClick(Product product);
    }
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
