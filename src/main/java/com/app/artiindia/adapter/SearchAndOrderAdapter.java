/*
 * Lists search results with name, composition, company and price, each row having an order button
 * that opens a modal quantity dialog. Confirming a valid quantity merges the product into the cart
 * kept in MySharedPreferences as two parallel lists, product ids and Cart entries, matched by
 * index. The adapter then calls notifyProductAdded on the hosting SearchAndOrderActivity. The soft
 * keyboard is forced open when the dialog is built and hidden when either button closes it.
 */
package com.app.artiindia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.Cart;
import com.app.artiindia.model.Product;
import com.app.artiindia.ui.SearchAndOrderActivity;
import com.app.artiindia.utils.MySharedPreferences;

import java.util.ArrayList;

public class SearchAndOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    SearchAndOrderActivity activity;
    ArrayList<Product>productArrayList = new ArrayList<>();
    /**
     * Each confirm overwrites both lists from preferences, so they act only as scratch copies for
     * that one merge.
     */
    ArrayList<String>productIdList = new ArrayList<>();
    ArrayList<Cart>cartList = new ArrayList<>();
    /**
     * context and activity are the same object; the typed activity field is what allows the
     * notifyProductAdded call.
     */
    public SearchAndOrderAdapter(SearchAndOrderActivity context, ArrayList<Product> productArrayList) {
        this.context = context;
        this.activity = context;
        this.productArrayList = productArrayList;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_order, parent, false);
        return new ProductHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ProductHolder)holder).bind(context,productArrayList,position);
    }

    @Override public int getItemCount() {
        return productArrayList.size();
    }

    public class ProductHolder extends RecyclerView.ViewHolder  {
        TextView name,composition,company,price;
        Button order;
        public ProductHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            composition = itemView.findViewById(R.id.composition);
            company = itemView.findViewById(R.id.company);
            price = itemView.findViewById(R.id.price);
            order = itemView.findViewById(R.id.order);
        }

        public void bind(final Context context, final ArrayList<Product>productArrayList, final int position){
            final Product product = productArrayList.get(position);
            name.setText(product.getBrand_name());
            composition.setText(product.getCompostion());
            company.setText("Company: "+product.getCompany());
            price.setText("Mrp "+product.getMrp()+"/- per "+product.getUnit());

            order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddToCartDialog(product);
                }
            });
        }

    }

    /**
     * The dialog is not cancelable, so back and outside taps do not close it; only confirm or
     * cancel dismisses it. The window behind is dimmed to 0.9.
     */
    private void openAddToCartDialog(final Product product) {
        final Dialog dialog = new Dialog(context);
        Window window;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.dimAmount = 0.9f;
        window.setAttributes(wlp);
        dialog.setCancelable(false);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(R.layout.dialog_add_to_cart);

        final EditText quantity = dialog.findViewById(R.id.quantity);
        TextView unit = dialog.findViewById(R.id.unit);
        Button confirm = dialog.findViewById(R.id.confirm);
        Button cancel = dialog.findViewById(R.id.cancel);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Forces the keyboard open for typing the quantity; both buttons hide it again.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty = quantity.getText().toString();
                if (!qty.equals("")){
                    int doubledQuantity;
                    try {
                        // The doubled value is used only for the zero test; the cart stores the
                        // typed quantity itself.
                        doubledQuantity = Integer.parseInt(qty) * 2;
                    } catch (NumberFormatException e) {
                        // A number too large for an int is refused.
                        quantity.setError("This is invalid");
                        return;
                    }
                    // Any input that parses to zero, such as "0" or "00", is refused and the
                    // dialog stays open.
                    if (doubledQuantity==0){
                        quantity.setError("Cannot be 0");
                    }else {
                        // Both lists come from preferences; with an empty id list the product is
                        // simply appended to each.
                        if (MySharedPreferences.getProductIdCartList().size() == 0) {
                            productIdList = MySharedPreferences.getProductIdCartList();
                            cartList = MySharedPreferences.getCartList();
                            productIdList.add(product.getId());
                            cartList.add(new Cart(product, Integer.parseInt(qty), product.getUnit()));
                            MySharedPreferences.setProductIdCartList(productIdList);
                            MySharedPreferences.setCartList(cartList);
                        } else{
                            productIdList = MySharedPreferences.getProductIdCartList();
                            cartList = MySharedPreferences.getCartList();
                            // Already in the cart, so the index found in the id list is used on
                            // the Cart list, which relies on the two lists staying aligned. The
                            // quantities are added, e.g. 5 in the cart plus 3 typed gives a new
                            // Cart of 8 with the same product and unit.
                            if (productIdList.contains(product.getId())) {
                                int index = productIdList.indexOf(product.getId());
                                if (index != -1) {
                                    int quant = cartList.get(index).getQuantity();
                                    quant = quant + Integer.parseInt(qty);
                                    cartList.set(index, new Cart(product, quant, product.getUnit()));
                                }
                                MySharedPreferences.setProductIdCartList(productIdList);
                                MySharedPreferences.setCartList(cartList);
                            }else {
                                // A new product is appended to the end of both lists, which keeps
                                // their indexes matched.
                                productIdList.add(product.getId());
                                cartList.add(new Cart(product, Integer.parseInt(qty), product.getUnit()));
                                MySharedPreferences.setProductIdCartList(productIdList);
                                MySharedPreferences.setCartList(cartList);
                            }
                        }
                        Toast.makeText(context, "Product added to cart!", Toast.LENGTH_SHORT).show();
                        // Runs only after both lists are saved, so the activity reads the updated
                        // cart.
                        activity.notifyProductAdded();
                        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                        dialog.dismiss();
                    }
                }else quantity.setError("Required");
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
        // Shows the product's unit next to the quantity box.
        unit.setText(product.getUnit());
        dialog.show();
    }
}
