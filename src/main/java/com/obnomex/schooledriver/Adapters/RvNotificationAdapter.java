/*
 * Supplies rows inflated from row_notification_rv, one for each notification in the caller's list.
 * The ViewHolder only wraps the inflated row view.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.NotificationModel;
import com.obnomex.schooledriver.R;

import java.util.List;

/**
 * The row count comes from the list, so adding entries and notifying the adapter adds rows.
 */
public class RvNotificationAdapter extends RecyclerView.Adapter<RvNotificationAdapter.ViewHolder> {
    private Context ctx;
    private List<NotificationModel> list;

    public RvNotificationAdapter(Context ctx, List<NotificationModel> list) {
        this.ctx = ctx;
        this.list = list;
    }

    @Override
    public RvNotificationAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvNotificationAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_notification_rv, parent, false));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onViewRecycled(@NonNull RvNotificationAdapter.ViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(RvNotificationAdapter.ViewHolder holder, int position) {

    }


    /**
     * Holds no references to child views, only the row itself.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);

        }

    }
}
