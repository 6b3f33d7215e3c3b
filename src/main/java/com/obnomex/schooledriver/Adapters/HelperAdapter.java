/*
 * Shows a list of helper records as rows, each with a photo, name, experience, two mobile numbers
 * and an address. onCreateViewHolder inflates one row_helper view and the ViewHolder looks up its
 * child views once. onBindViewHolder then fills those views from the list entry at that position.
 * The adapter keeps the caller's list reference, so later changes to that list show up once
 * RecyclerView rebinds.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.HelperModel;
import com.obnomex.schooledriver.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HelperAdapter extends RecyclerView.Adapter<HelperAdapter.ViewHolder> {
    private Context ctx;
    private List<HelperModel> list;

    public HelperAdapter(Context ctx, List<HelperModel> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public HelperAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_helper, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // An empty image string uses the built-in user icon. Any other string is handed to Picasso
        // as the image source.
        if (!list.get(position).getHelperImg().equalsIgnoreCase("")) {
            // If the load fails, Picasso shows the user icon in place of the photo.
            Picasso.get().load(list.get(position).getHelperImg()).error(ctx.getResources().getDrawable(R.drawable.ic_user)).into(holder.ivHelper);
        } else {
            // A recycled row drops the previous helper's picture and any load still pending for it.
            Picasso.get().cancelRequest(holder.ivHelper);
            holder.ivHelper.setImageResource(R.drawable.ic_user);
        }
        // Each text view is set on every bind, because a recycled holder would otherwise keep the
        // previous helper's values.
        holder.tvHelperName.setText(list.get(position).getHelperName());
        holder.tvHelperExp.setText(list.get(position).getHelperExp());
        holder.tvHelperMobile.setText(list.get(position).getHelperMob());
        holder.tvAlterMob.setText(list.get(position).getHelperAltrMob());
        holder.tvHelperAdd.setText(list.get(position).getHelperAdd());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's views so that binding does not have to look them up again on every scroll.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivHelper;
        TextView tvHelperName,tvAlterMob,tvHelperMobile,tvHelperExp,tvHelperAdd;

        public ViewHolder(View view) {
            super(view);
            ivHelper = view.findViewById(R.id.ivHelper);
            tvHelperName = view.findViewById(R.id.tvHelperName);
            tvAlterMob = view.findViewById(R.id.tvAlterMob);
            tvHelperMobile = view.findViewById(R.id.tvHelperMobile);
            tvHelperExp = view.findViewById(R.id.tvHelperExp);
            tvHelperAdd = view.findViewById(R.id.tvHelperAdd);
        }
    }
}
