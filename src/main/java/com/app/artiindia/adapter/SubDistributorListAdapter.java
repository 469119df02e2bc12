/*
 * Lists sub-distributors, each row showing the name, the username, the password text, and a delete
 * icon. A delete tap first checks connectivity through InternetConnection and then passes the row
 * position to deleteSubDistributor on the hosting ViewMySubDistributorsActivity; without a
 * connection a toast is shown instead.
 */
package com.app.artiindia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.artiindia.R;
import com.app.artiindia.model.SubDistributor;
import com.app.artiindia.ui.ViewMySubDistributorsActivity;
import com.app.artiindia.utils.InternetConnection;

import java.util.ArrayList;

public class SubDistributorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    ViewMySubDistributorsActivity activity;
    ArrayList<SubDistributor> subDistributorsList = new ArrayList<>();
    /**
     * context and activity are the same object; the typed field is kept so deleteSubDistributor
     * can be called.
     */
    public SubDistributorListAdapter(ViewMySubDistributorsActivity context, ArrayList<SubDistributor> subDistributorsList) {
        this.context = context;
        this.activity = context;
        this.subDistributorsList = subDistributorsList;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subdistributor, parent, false);
        return new SubDistributorHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SubDistributorHolder)holder).bind(context,subDistributorsList,position);
    }

    public class SubDistributorHolder extends RecyclerView.ViewHolder  {
        TextView name_loc,username,password;
        ImageView delete;
        public SubDistributorHolder(View itemView) {
            super(itemView);
            name_loc = itemView.findViewById(R.id.name_loc);
            username = itemView.findViewById(R.id.username);
            password = itemView.findViewById(R.id.password);
            delete = itemView.findViewById(R.id.delete);
        }
         /**
          * Fills the row from the entry at position and captures that position for the delete
          * handler.
          */
         public void bind(final Context context, final ArrayList<SubDistributor> subDistributorsList, final int position){
            name_loc.setText(subDistributorsList.get(position).getName());
            username.setText("Username: "+subDistributorsList.get(position).getUser_name());
            password.setText("Password: "+subDistributorsList.get(position).getPassword());
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(InternetConnection.checkInternetConnection(context)){
                        // Only the position is passed on; the activity finds the entry from it and
                        // performs the deletion.
                        activity.deleteSubDistributor(position);
                    }else Toast.makeText(context, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * One row per entry in the list handed to the constructor.
     */
    @Override public int getItemCount() {
        return subDistributorsList.size();
    }


}
