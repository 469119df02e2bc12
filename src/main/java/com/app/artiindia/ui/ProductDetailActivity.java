/*
 * Shows the one product passed in the launching intent under the "product" extra, fills the text
 * views and loads its image with Glide, then wires four actions. Share builds a text summary and
 * attaches the displayed image after saving it to the media store, which needs the storage
 * permission; the permission callback only records the grant. Visual aid opens
 * ViewVisualAidActivity with a full URL. Place order opens a quantity dialog that adds to or
 * increases the cart, which MySharedPreferences keeps as two lists whose positions match.
 */
package com.app.artiindia.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.Cart;
import com.app.artiindia.model.Product;
import com.app.artiindia.utils.ApiList;
import com.app.artiindia.utils.Constants;
import com.app.artiindia.utils.MySharedPreferences;
import com.app.artiindia.utils.ProportionalImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class ProductDetailActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the intent extra; every listener and the cart dialog read it.
     */
    Product product;
    ImageView back, cart_button;
    TextView title, name, composition, company, category, packing, mrp, description;
    Button view_visualaid, place_order;
    RelativeLayout share;
    ProportionalImageView product_img;
    /**
     * 1 once WRITE_EXTERNAL_STORAGE is known to be granted, 0 otherwise; written by the share
     * handler and by onRequestPermissionsResult.
     */
    int storage_permission_granted = 0;
    /**
     * Working copies of the two cart lists, reloaded from MySharedPreferences on each confirm
     * before being changed and saved back.
     */
    ArrayList<String> productIdList = new ArrayList<>();
    ArrayList<Cart> cartList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        back = findViewById(R.id.back);
        product_img = findViewById(R.id.product_img);
        title = findViewById(R.id.title);
        name = findViewById(R.id.name);
        composition = findViewById(R.id.composition);
        company = findViewById(R.id.company);
        description = findViewById(R.id.description);
        category = findViewById(R.id.category);
        packing = findViewById(R.id.packing);
        mrp = findViewById(R.id.mrp);
        share = findViewById(R.id.share);
        view_visualaid = findViewById(R.id.view_visualaid);
        place_order = findViewById(R.id.place_order);
        // The launching intent must carry a Serializable Product under "product"; every later line
        // reads it without a null check.
        product = (Product) getIntent().getSerializableExtra("product");
        // Line breaks in the brand name become spaces so the title shows on one line, e.g.
        // "Brand\nForte" becomes "Brand Forte".
        final String product_name = product.getBrand_name().replaceAll("\n", " ");
        title.setText(product_name);
        name.setText(product_name);
        composition.setText(product.getCompostion());
        company.setText("Company: "+product.getCompany());
        category.setText("Category: "+product.getCategory());
        packing.setText("Packing: "+product.getPacking());
        // An empty description hides its view instead of leaving a blank gap.
        if(product.getDescription().equals(""))
            description.setVisibility(View.GONE);
        else {
            description.setVisibility(View.VISIBLE);
            description.setText(product.getDescription());
        }
        // For mrp "120" and unit "Strip" this reads "MRP: 120/- per Strip".
        mrp.setText("MRP: " + product.getMrp() + "/- per " + product.getUnit());

        // The placeholder shows while loading and stays if the load fails.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder);
        // The image URL is the API's image base followed by the product's image file name.
        String product_img_url = ApiList.getProductImageUrl()+product.getProduct_image();
        Glide.with(this).load(product_img_url).apply(requestOptions).into(product_img);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share1 = "*Brand Name*: "+product.getBrand_name()+"\n \n";
                String share2 = "*Composition*: "+product.getCompostion()+"\n \n";
                String share3 = "*Segment*: "+product.getCategory()+"\n \n";
                String share4 = "*Packing*: "+product.getPacking()+"\n \n";
                String share5 = "*MRP*: Rs "+product.getMrp()+"/- per "+ product.getUnit()+"\n \n";
                String share6 = "*Indications:* \n\n"+product.getDescription()+"\n \n";

                // Sections are joined as name, composition, segment, MRP, packing, then
                // indications only when a description exists, and the app link last, so no empty
                // indications heading is sent.
                String share_text = "";
                if(product.getDescription().equals(""))
                    share_text = share1+share2+share3+share5+share4+ Constants.appLink;
                else
                    share_text = share1+share2+share3+share5+share4+share6+ Constants.appLink;
                // Saving the image for the share needs write access; without it the permission is
                // requested and this tap ends with the toast below.
                if (ContextCompat.checkSelfPermission(ProductDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    storage_permission_granted = 0;
                    ActivityCompat.requestPermissions(ProductDetailActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1);
                } else {
                    storage_permission_granted = 1;
                }
                // requestPermissions answers asynchronously, so on the request path the flag is
                // still 0 here and nothing is shared on this tap.
                if(storage_permission_granted == 1) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, share_text);
                    // The image currently shown is written to the media store and its content URI
                    // attached; the URI is null when the view does not hold a BitmapDrawable.
                    intent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(product_img));
                    intent.setType("image/*");
                    // Lets the receiving app read the attached content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share Product via:"));
                }
                else {
                    Toast.makeText(ProductDetailActivity.this, "Please give permission to read/write your External storage", Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        view_visualaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty visual-aid name means none exists, so only a toast is shown.
                if(product.getVisual_aid().equals("")) {
                    Toast.makeText(ProductDetailActivity.this, "Visual-aid for this product not available right " +
                            "now!", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The viewer receives a full URL: the API's visual-aid base followed by the
                    // product's file name.
                    String visualAidUrl = ApiList.getVisualAidUrl() + product.getVisual_aid();
                    Intent visualAidIntent = new Intent(ProductDetailActivity.this, ViewVisualAidActivity.class);
                    visualAidIntent.putExtra("visualAidUrl", visualAidUrl);
                    startActivity(visualAidIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

        // The cart lists exist only after sign-in, so a guest is asked to log in first.
        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MySharedPreferences.getIsLoggedIn()) {
                    openAddToCartDialog();
                } else {
                    Toast.makeText(ProductDetailActivity.this, "Please login to add products to cart!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Request code 1 is the one the share handler uses. A grant only sets the flag and the share
     * is not resent, so the user must tap share again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
            {
                // An empty grantResults array means the request was interrupted, and it is handled
                // as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    storage_permission_granted = 1;
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    // Removes the previously shared product image from the media store
    private void deleteExistingImage() {
        // Looks up media store images by an exact TITLE match on the same fixed title that
        // getLocalBitmapUri saves under; only the first matching row is deleted.
        final String[] imageColumns = {MediaStore.Images.Media._ID};
        final String imageOrderBy = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selectedImagePath = "title2131623975";
        Cursor imageCursor = getApplicationContext().getContentResolver().query(uri,
                imageColumns, MediaStore.Images.Media.TITLE + "='" + selectedImagePath + "'",
                null, imageOrderBy);
        try {
            // With no match, such as on the first share, there is nothing to delete, and the
            // finally block still closes the cursor.
            if (imageCursor.getCount() == 0) {
                return ;
            }
            else {
                imageCursor.moveToFirst();
                int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                getApplicationContext().getContentResolver().delete(imageUri, null, null);
            }
        } finally {
            imageCursor.close();
        }
    }

    private Uri getLocalBitmapUri(ImageView imageView) {
        // The earlier copy is removed first so repeated shares do not pile up images with the same
        // title.
        deleteExistingImage();
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // Only a BitmapDrawable exposes a Bitmap here; any other drawable returns null, nothing is
        // saved, and the share goes out with no image stream.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        } else {
            return null;
        }
        // insertImage stores the bitmap in the shared image collection under the fixed title and
        // returns its content URI as a string.
        String imagePath = MediaStore.Images.Media.insertImage(
                getContentResolver(),
                bmp,
                "title2131623975",
                null);
        return Uri.parse(imagePath);
    }

    private void openAddToCartDialog() {
        final Dialog dialog = new Dialog(ProductDetailActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dimAmount of 0.9 together with FLAG_DIM_BEHIND darkens the activity heavily behind the
        // dialog.
        lp.dimAmount=0.9f;
        dialog.getWindow().setAttributes(lp);
        // Not cancelable, so back and outside taps do nothing; only confirm and cancel dismiss it.
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_add_to_cart);

        final EditText quantity = dialog.findViewById(R.id.quantity);
        final TextView unit = dialog.findViewById(R.id.unit);
        final Button confirm = dialog.findViewById(R.id.confirm);
        Button cancel = dialog.findViewById(R.id.cancel);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for the quantity field; confirm and cancel toggle it again when
        // closing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = quantity.getText().toString();
                // Empty input gets "Required"; text that is not a whole number, such as "2.5" or
                // "abc", also lands in the catch below.
                if(!qty.equals("")) {
                    int doubledQuantity;
                    try {
                        // The doubled value is used only for the zero test: input "0" gives 0 and
                        // the "Cannot be 0" error, while "3" gives 6 and proceeds. The cart stores
                        // the undoubled quantity.
                        doubledQuantity = Integer.parseInt(qty)*2;
                    } catch (NumberFormatException e) {
                        // A number too large for an int is refused.
                        quantity.setError("This is invalid");
                        return;
                    }
                    if (doubledQuantity != 0) {
                        // With an empty cart the product is simply appended, the same as the
                        // not-in-cart branch below.
                        if (MySharedPreferences.getProductIdCartList().size() == 0) {
                            productIdList = MySharedPreferences.getProductIdCartList();
                            cartList = MySharedPreferences.getCartList();
                            // Both lists grow together, so index i of productIdList names the
                            // product whose Cart sits at index i of cartList.
                            productIdList.add(product.getId());
                            cartList.add(new Cart(product, Integer.parseInt(qty), product.getUnit()));
                            MySharedPreferences.setProductIdCartList(productIdList);
                            MySharedPreferences.setCartList(cartList);
                        } else {
                            productIdList = MySharedPreferences.getProductIdCartList();
                            cartList = MySharedPreferences.getCartList();
                            // An id already in the cart adds to the stored quantity instead of
                            // creating a second entry: with ids ["7","9"], 2 stored for "9" and 3
                            // entered, the index is 1 and the new Cart holds 5.
                            if (productIdList.contains(product.getId())) {
                                int checked_pos = productIdList.indexOf(product.getId());
                                if (checked_pos != -1) {
                                    int existing_quantity = cartList.get(checked_pos).getQuantity();
                                    int updated_quantity = existing_quantity+Integer.parseInt(qty);
                                    // The Cart is rebuilt from the current product object rather
                                    // than edited in place.
                                    cartList.set(checked_pos, new Cart(product, updated_quantity, product.getUnit()));
                                }
                                // The id list is saved back unchanged; only cartList differs in
                                // this branch.
                                MySharedPreferences.setProductIdCartList(productIdList);
                                MySharedPreferences.setCartList(cartList);
                            } else {
                                productIdList.add(product.getId());
                                cartList.add(new Cart(product, Integer.parseInt(qty), product.getUnit()));
                                MySharedPreferences.setProductIdCartList(productIdList);
                                MySharedPreferences.setCartList(cartList);
                            }
                        }
                        Toast.makeText(ProductDetailActivity.this, "Product added to cart!", Toast.LENGTH_SHORT).show();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                        dialog.dismiss();
                    }
                    else {
                        quantity.setError("Cannot be 0");
                    }
                }
                else {
                    quantity.setError("Required");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        // Shows the product's unit beside the quantity field so the user knows what is being
        // counted.
        unit.setText(product.getUnit());
        dialog.show();
    }
}
