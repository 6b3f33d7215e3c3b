/*
 * Shows holidays as numbered rows giving the name, type, date range and number of days. Rows come
 * from row_holiday_rv, and each ViewHolder caches its five text views once. Binding reads the list
 * entry at the row's position, so the serial number follows the adapter position rather than any
 * field of the model.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.HolidayModel;
import com.obnomex.schooledriver.R;

import java.util.List;

public class RvHolidayAdapter extends RecyclerView.Adapter<RvHolidayAdapter.ViewHolder> {
    private Context ctx;
    private List<HolidayModel> list;

    public RvHolidayAdapter(Context ctx, List<HolidayModel> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public RvHolidayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvHolidayAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_holiday_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Numbering starts at 1, so position 0 shows "1" and position 4 shows "5".
        holder.tvNo.setText(String.valueOf(position + 1));
        holder.tvName.setText(list.get(position).getHolidayName());
        holder.tvType.setText(list.get(position).getHolidayType());
        // The start and end dates are placed on two lines of the same view, with the start date on
        // top.
        holder.tvDate.setText(list.get(position).getFromDate() + "\n" + list.get(position).getToDate());
        holder.tvDays.setText(list.get(position).getNumberOfDays());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The five cells of a row, in the order they appear in the layout's ids.
         */
        private TextView tvNo, tvName, tvType, tvDate, tvDays;

        public ViewHolder(View view) {
            super(view);
            tvNo = view.findViewById(R.id.tvNo);
            tvName = view.findViewById(R.id.tvName);
            tvType = view.findViewById(R.id.tvType);
            tvDate = view.findViewById(R.id.tvDate);
            tvDays = view.findViewById(R.id.tvDays);
        }
    }
}
