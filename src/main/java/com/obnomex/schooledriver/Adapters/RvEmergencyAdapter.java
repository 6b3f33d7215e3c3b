/*
 * Binds a list of EmergencyModel contacts to row_emergency_rv rows, each showing the contact's
 * name and number. A row's call button passes the click to the OnClickHelper given by the caller,
 * which finds the contact by position. The adapter keeps the caller's list reference without
 * copying it, so the item count and the rows follow whatever that list holds when RecyclerView
 * asks.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.EmergencyModel;
import com.obnomex.schooledriver.R;

import java.util.List;

/**
 * Emergency contact rows: the person, the number and a call button that hands the row's position
 * to the helper, read at click time.
 */
public class RvEmergencyAdapter extends RecyclerView.Adapter<RvEmergencyAdapter.ViewHolder> {
    private Context ctx;
    private List<EmergencyModel> list;
    private OnClickHelper helper;

    public RvEmergencyAdapter(Context ctx, List<EmergencyModel> list, OnClickHelper helper) {
        this.ctx = ctx;
        this.list = list;
        this.helper = helper;
    }

    @Override
    public RvEmergencyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView add the row itself while still using
        // the parent's layout params.
        return new RvEmergencyAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_emergency_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvName.setText(list.get(position).getName());
        holder.tvNum.setText(list.get(position).getNum());

        holder.btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not when the row is bound, so it
                // stays right after rows move. While a row is being removed it can be
                // RecyclerView.NO_POSITION (-1), and the helper receives that value unchanged.
                helper.onCallClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * pos indexes the same list passed to the constructor.
     */
    public interface OnClickHelper {
        void onCallClick(int pos);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName, tvNum;
        Button btnCall;

        public ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvNum = view.findViewById(R.id.tvNum);
            btnCall = view.findViewById(R.id.btnCall);
        }
    }
}
