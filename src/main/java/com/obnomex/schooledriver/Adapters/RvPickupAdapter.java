/*
 * Lists the students for the current pickup or drop run and lets the driver mark each student.
 * Binding fills the photo and details and labels the action button PICK or DROP from the shared
 * Constants.PICK_DROP_STATUS value. It shows either the action button or the undo button,
 * depending on the model's isUndo flag. Clicking either button flips that flag in the list and
 * reports the row position to the OnClickHelper. Tapping the guardian name opens the dialer with
 * the student's mobile number.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.PickupModel;
import com.obnomex.schooledriver.R;
import com.obnomex.schooledriver.Utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RvPickupAdapter extends RecyclerView.Adapter<RvPickupAdapter.ViewHolder> {
    private Context ctx;
    private List<PickupModel> list;
    /**
     * Gets pick and undo events. Each one arrives after the flag in the list has already changed.
     */
    private OnClickHelper helper;

    public RvPickupAdapter(Context ctx, List<PickupModel> list, OnClickHelper helper) {
        this.ctx = ctx;
        this.list = list;
        this.helper = helper;
    }

    @Override
    public RvPickupAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvPickupAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_pickup_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty photo string falls back to the user icon, and any other value is loaded by
        // Picasso with the same icon on failure.
        if (!list.get(position).getPhoto().equalsIgnoreCase("")) {
            Picasso.get().load(list.get(position).getPhoto()).error(ctx.getDrawable(R.drawable.ic_user)).into(holder.ivImg);
        } else {
            // A recycled row drops the previous student's photo and any load still pending for it.
            Picasso.get().cancelRequest(holder.ivImg);
            holder.ivImg.setImageResource(R.drawable.ic_user);
        }
        holder.tvName.setText(list.get(position).getStdName());
        holder.tvClass.setText(list.get(position).getClassName());
        holder.tvSec.setText(list.get(position).getSec());
        holder.tvRoll.setText(list.get(position).getRoll());
        holder.tvAddress.setText(list.get(position).getAddress());
        holder.tvGuardianName.setText(list.get(position).getGuardian());

        // The label is read from a static value on each bind. A change of run type therefore shows
        // only on rows bound after the change: "homePickUp" or "schoolPickUp" gives PICK, anything
        // else gives DROP.
        if(Constants.PICK_DROP_STATUS.equalsIgnoreCase("homePickUp") ||
                Constants.PICK_DROP_STATUS.equalsIgnoreCase("schoolPickUp")){
            holder.btnPick.setText("PICK");
        }else {
            holder.btnPick.setText("DROP");
        }
        // isUndo 0 means the student is not yet handled, so PICK/DROP shows. Any other value shows
        // Undo. Both visibilities are set every time because holders are reused.
        if (list.get(position).getIsUndo() == 0){
            holder.btnPick.setVisibility(View.VISIBLE);
            holder.btnUndo.setVisibility(View.GONE);
        }else {
            holder.btnPick.setVisibility(View.GONE);
            holder.btnUndo.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind, so it never points at an older row's data.
        holder.tvGuardianName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // No position while the list is being laid out again after a change.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                if (!list.get(pos).getMobile().equalsIgnoreCase("")) {
                    // ACTION_DIAL only opens the dialer with the number filled in, so the driver
                    // still places the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", list.get(pos).getMobile(), null));
                    ctx.startActivity(dialIntent);
                } else {
                    Toast.makeText(ctx, "No contact number found!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model flag changes here. The pick and undo buttons swap when this row
                // is next bound, for example after the adapter is notified. The position is read
                // now, as the row may have moved since it was bound.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                list.get(pos).setIsUndo(1);
                helper.onPickClick(pos);
            }
        });

        // Mirrors the pick handler: it clears the flag, then reports the position.
        holder.btnUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                list.get(pos).setIsUndo(0);
                helper.onUndoClick(pos);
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

    }

    /**
     * Each callback gets the adapter position at the moment of the click.
     */
    public interface OnClickHelper {
        void onPickClick(int position);
        void onUndoClick(int position);
    }

    /**
     * Caches the row views, including both buttons, whose visibilities are swapped on bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivImg;
        Button btnPick, btnUndo;
        TextView tvName;
        TextView tvClass;
        TextView tvSec;
        TextView tvRoll;
        TextView tvAddress;
        TextView tvGuardianName;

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
            btnUndo = view.findViewById(R.id.btnUndo);
        }

    }
}
