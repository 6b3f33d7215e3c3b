/*
 * Draws a route's stops as a zigzag, showing each stop's name on the left or the right depending
 * on whether its position is even or odd. Both sides of a row carry the name, and visibility
 * decides which one appears. A tap on the visible side sends the row's position to the
 * OnClickHelper. Click listeners are set on every bind and removed when a row is recycled.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.RouteModel;
import com.obnomex.schooledriver.R;

import java.util.List;

public class RvRouteAdapter extends RecyclerView.Adapter<RvRouteAdapter.ViewHolder> {
    private Context ctx;
    private List<RouteModel> list;
    private OnClickHelper helper;

    public RvRouteAdapter(Context ctx, List<RouteModel> list, OnClickHelper helper) {
        this.ctx = ctx;
        this.list = list;
        this.helper = helper;
    }

    @Override
    public RvRouteAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvRouteAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_route_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both labels get the same name, so moving a stop from one side to the other needs only a
        // visibility change.
        holder.tvLeft.setText(list.get(position).getName());
        holder.tvRight.setText(list.get(position).getName());

        // Position 0 goes left, 1 right, 2 left, and so on. INVISIBLE keeps the hidden side's
        // space, so the two columns stay aligned.
        if (position % 2 == 0) {
            holder.llLeft.setVisibility(View.VISIBLE);
            holder.llRight.setVisibility(View.INVISIBLE);
        } else {
            holder.llLeft.setVisibility(View.INVISIBLE);
            holder.llRight.setVisibility(View.VISIBLE);
        }

        holder.llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // Only a tap on the side that is showing reports the row.
                if (holder.llLeft.getVisibility() == View.VISIBLE) {
                    helper.onRouteClick(pos);
                }
            }
        });

        holder.llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not captured from the bind.
                int pos = holder.getAdapterPosition();
                if (holder.llRight.getVisibility() == View.VISIBLE) {
                    helper.onRouteClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // The listeners are removed once the row leaves the screen, and onBindViewHolder sets new
        // ones when it is reused.
        holder.llLeft.setOnClickListener(null);
        holder.llRight.setOnClickListener(null);
    }

    /**
     * Receives the adapter position of the tapped stop.
     */
    public interface OnClickHelper {
        void onRouteClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoute;
        LinearLayout llLeft, llRight;
        TextView tvLeft, tvRight;

        public ViewHolder(View view) {
            super(view);
            llLeft = view.findViewById(R.id.llLeft);
            llRight = view.findViewById(R.id.llRight);
            tvLeft = view.findViewById(R.id.tvLeft);
            tvRight = view.findViewById(R.id.tvRight);
        }
    }
}
