package com.app.artiindia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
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
import com.app.artiindia.utils.MySharedPreferences;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    int storage_permission_granted = 0;
    ArrayList<Product>productArrayList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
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
            String newString = text.replaceAll("\n"," ");
            name.setText(newString);
            composition.setText(productArrayList.get(position).getCompostion());
            mrp.setText("MRP: "+productArrayList.get(position).getMrp()+"/- per "+productArrayList.get(position).getUnit());

            if (MySharedPreferences.getProductIdFavList().contains(productArrayList.get(position).getId())){
                fav.setImageResource(R.drawable.ic_app_favp);
            }else {
                fav.setImageResource(R.drawable.ic_app_unfav);
            }
            fav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MySharedPreferences.getIsLoggedIn()) {
                        if (favIdList.contains(productArrayList.get(position).getId())) {
                            favList.remove(productArrayList.get(position));
                            favIdList.remove(productArrayList.get(position).getId());
                            MySharedPreferences.setFavouritesList(favList);
                            MySharedPreferences.setProductIdFavList(favIdList);
                            Toast.makeText(context, "Removed from favourites!", Toast.LENGTH_SHORT).show();
                            notifyItemChanged(position);
                        }else {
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
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder);
            String imgurl = ApiList.getProductImageUrl()+productArrayList.get(position).getProduct_image();
            Glide.with(context).load(imgurl).apply(requestOptions).into(product_img);
            if (mItemClickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        mItemClickListener.onItemClick(productArrayList.get(position));
                    }
                });
            }
        }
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

    public interface OnItemClickListener {
        void onItemClick(Product product);
    }
    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }
}
