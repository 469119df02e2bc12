/*
 * Shows the saved cart as a list and lets the user change a line's quantity or drop a line,
 * writing every change straight back to MySharedPreferences. The adapter loads two parallel lists
 * when it is built, cart entries and product ids, and CartHolder, an inner class, edits those same
 * lists from its click handlers so the adapter's fields and the rows stay in step. Editing goes
 * through openAddToCartDialog, which replaces the entry at the row's index. Removing deletes that
 * index from both lists and then either refreshes the list or, when nothing is left, asks the
 * hosting MyCartActivity to leave the screen.
 */
package com.app.artiindia.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.Cart;
import com.app.artiindia.model.Product;
import com.app.artiindia.ui.MyCartActivity;
import com.app.artiindia.utils.MySharedPreferences;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Entries shown as rows; index i here must match index i in productIdCartList, since removal
     * deletes the same index from both.
     */
    ArrayList<Cart> cartList = new ArrayList<>();
    ArrayList<String> productIdCartList = new ArrayList<>();
    /**
     * Same object as context, kept with its own type so returnToPreviousScreen can be called once
     * the cart becomes empty.
     */
    MyCartActivity myCartActivity;

    public CartAdapter(MyCartActivity context) {
        this.context = context;
        this.myCartActivity = context;
        // Both lists come from storage rather than from a caller, so the adapter always opens on
        // what was last saved.
        this.cartList = MySharedPreferences.getCartList();
        this.productIdCartList = MySharedPreferences.getProductIdCartList();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cart, parent, false);

        return new CartHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        CartHolder holder = (CartHolder) h;
        holder.bind(context, cartList, productIdCartList, position);
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * Opens a modal editor for the quantity of the entry at position; setCancelable(false) blocks
     * back presses and outside taps, so only the confirm and cancel buttons close it.
     */
    private void openAddToCartDialog(Cart cart, final int position) {
        final Product product = cart.getProduct();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A dim of 0.9 leaves the screen behind almost dark; dimAmount takes effect together with
        // FLAG_DIM_BEHIND, which is set below.
        lp.dimAmount = 0.9f;
        dialog.getWindow().setAttributes(lp);
        dialog.setCancelable(false);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.setContentView(R.layout.dialog_add_to_cart);

        final EditText quantity = dialog.findViewById(R.id.quantity);
        TextView unit = dialog.findViewById(R.id.unit);
        Button confirm = dialog.findViewById(R.id.confirm);
        Button cancel = dialog.findViewById(R.id.cancel);

        // Prefills the current quantity and moves the cursor past its last character, e.g. 12
        // leaves the cursor after the 2, so typing extends the number rather than prepending to
        // it.
        quantity.setText(String.valueOf(cart.getQuantity()));
        quantity.setSelection(quantity.getText().length());
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard up so the field can be edited at once; both the successful
        // confirm and the cancel path hide it again.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String qty = quantity.getText().toString();
                if (!qty.equals("")) {
                    // Doubling still lets only 0 fail the check below, e.g. "3" gives 6 and "0"
                    // gives 0. Text that is not an integer, or too large for an int, is refused here.
                    int doubledQuantity;
                    try {
                        doubledQuantity = (Integer.parseInt(qty) * 2);
                    } catch (NumberFormatException e) {
                        quantity.setError("This is invalid");
                        return;
                    }
                    if (doubledQuantity != 0) {
                        // Builds a fresh Cart from the product and the typed number, taking the
                        // unit from the product, and stores it at the same index so the row keeps
                        // its place before the whole list is saved.
                        cartList.set(position, new Cart(product, Integer.parseInt(qty), product.getUnit()));
                        MySharedPreferences.setCartList(cartList);

                        // Rebinds every row so the new quantity text appears.
                        notifyDataSetChanged();
                        Toast.makeText(context, "Product quantity updated!", Toast.LENGTH_SHORT).show();

                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

                        dialog.dismiss();
                    } else {
                        quantity.setError("Cannot be 0");
                    }
                } else {
                    quantity.setError("Required");
                }


            }
        });

        // Cancel leaves cartList untouched; it only closes the dialog and the keyboard.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

            }
        });

        unit.setText(product.getUnit());

        dialog.show();
    }

    /**
     * Inner class, so its handlers can reach the adapter's dialog method, notifyDataSetChanged and
     * myCartActivity.
     */
    public class CartHolder extends RecyclerView.ViewHolder {

        TextView name, composition, company, qty;
        ImageView edit, remove;

        public CartHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            company = itemView.findViewById(R.id.company);
            composition = itemView.findViewById(R.id.composition);
            qty = itemView.findViewById(R.id.qty);

            edit = itemView.findViewById(R.id.edit);
            remove = itemView.findViewById(R.id.remove);

        }

        /**
         * Fills the row from the entry at position and wires the edit and remove icons to that
         * same index.
         */
        public void bind(final Context context, final ArrayList<Cart> cartList, final ArrayList<String> productIdCartList, final int position) {

            String nameText = cartList.get(position).getProduct().getBrand_name();
            name.setText(nameText);

            String qtyText = String.valueOf(cartList.get(position).getQuantity());
            String unitText = cartList.get(position).getProduct().getUnit();

            // For example, quantity 3 and unit box give "Quantity: 3 box".
            qty.setText("Quantity: " + qtyText + " " + unitText);
            composition.setText("Composition: " + cartList.get(position).getProduct().getCompostion());
            company.setText("Company: " + cartList.get(position).getProduct().getCompany());

            edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openAddToCartDialog(cartList.get(position), position);

                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deletes the same index from both lists before saving either, keeping them
                    // parallel.
                    cartList.remove(position);
                    productIdCartList.remove(position);

                    MySharedPreferences.setCartList(cartList);
                    MySharedPreferences.setProductIdCartList(productIdCartList);

                    // With no entries left, a non-cancelable alert appears whose Ok button returns
                    // to the previous screen, so the empty list is not redrawn.
                    if (cartList.size() == 0) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setMessage("Your cart is empty").setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        myCartActivity.returnToPreviousScreen();
                                        dialog.cancel();

                                    }

                                });
                        AlertDialog alert = alertDialog.create();
                        alert.show();
                    } else {
                        // Rebinds every row, which also refreshes the index each handler captured
                        // once the items below the removed one have moved up.
                        notifyDataSetChanged();
                    }

                }
            });

        }

    }

}
