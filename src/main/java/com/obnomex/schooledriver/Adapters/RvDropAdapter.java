/*
 * Supplies rows inflated from row_drop_rv for a list of pickup records, one row per list entry.
 * The ViewHolder finds the image, button and text views of each row once when it is created. The
 * adapter also stores a click listener of the pickup adapter's interface type, passed in through
 * the constructor.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.PickupModel;
import com.obnomex.schooledriver.R;

import java.util.List;

public class RvDropAdapter extends RecyclerView.Adapter<RvDropAdapter.ViewHolder> {
    private Context ctx;
    private List<PickupModel> list;
    /**
     * Typed with RvPickupAdapter's interface, so one listener object can be given to both this
     * adapter and the pickup adapter.
     */
    private RvPickupAdapter.OnClickHelper helper;

    public RvDropAdapter(Context ctx, List<PickupModel> list, RvPickupAdapter.OnClickHelper helper) {
        this.ctx = ctx;
        this.list = list;
        this.helper = helper;
    }

    @Override
    public RvDropAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvDropAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_drop_rv, parent, false));
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list directly, so an empty list shows no rows.
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    /**
     * Receives the position of the row that was tapped.
     */
    public interface OnClickHelper {
        void onPickClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        Button btnPick;
        TextView tvName;
        TextView tvClass;
        TextView tvSec;
        TextView tvRoll;
        TextView tvAddress;
        TextView tvGuardianName;

        /**
         * findViewById returns null for an id that is not in the inflated layout, so each of these
         * ids has to exist in row_drop_rv.
         */
        public ViewHolder(View view) {
            super(view);
            ivImg = view.findViewById(R.id.ivImg);
            btnPick = view.findViewById(R.id.btnPick);
            tvName = view.findViewById(R.id.tvName);
            tvClass = view.findViewById(R.id.tvClass);
            tvSec = view.findViewById(R.id.tvSec);
            tvRoll = view.findViewById(R.id.tvRoll);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvGuardianName = view.findViewById(R.id.tvGuardianName);
        }

    }
}
