/*
 * Shows the student list with photo, class, section, roll, address and guardian name. Each row
 * comes from row_student_list_rv. Tapping the guardian name opens the dialer with the student's
 * mobile number, or shows a toast when the number is empty. The tap listener is attached on bind
 * and removed when the row is recycled.
 */
package com.obnomex.schooledriver.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.schooledriver.Models.StudentModel;
import com.obnomex.schooledriver.R;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RvStudentListAdapter extends RecyclerView.Adapter<RvStudentListAdapter.ViewHolder> {
    private Context ctx;
    private List<StudentModel> list;
    private OnClickHelper helper;

    public RvStudentListAdapter(Context ctx, List<StudentModel> list, OnClickHelper helper) {
        this.ctx = ctx;
        this.list = list;
        this.helper = helper;
    }

    @Override
    public RvStudentListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RvStudentListAdapter.ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.row_student_list_rv, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // An empty image string shows the user icon directly. Anything else is loaded through
        // Picasso, which falls back to the same icon on error.
        if (!list.get(position).getStdImage().equalsIgnoreCase("")) {
            Picasso.get().load(list.get(position).getStdImage()).error(R.drawable.ic_user).into(holder.ivImg);
        } else {
            // A recycled row drops the previous student's photo and any load still pending for it.
            Picasso.get().cancelRequest(holder.ivImg);
            holder.ivImg.setImageResource(R.drawable.ic_user);
        }
        holder.tvName.setText(list.get(position).getStdName());
        holder.tvClass.setText(list.get(position).getStdClass());
        holder.tvSec.setText(list.get(position).getStdSec());
        holder.tvRoll.setText(list.get(position).getStdRoll());
        holder.tvAddress.setText(list.get(position).getStdAddress());
        holder.tvGuardianName.setText(list.get(position).getGuardianName());

        // The click handler uses the position this row had when it was bound, and reads the number
        // from the list only at click time.
        holder.tvGuardianName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!list.get(position).getStdMobile().equalsIgnoreCase("")) {
                    // Uri.fromParts builds a "tel" URI from the raw number, and ACTION_DIAL opens
                    // the dialer without placing the call.
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", list.get(position).getStdMobile(), null));
                    ctx.startActivity(dialIntent);
                } else {
                    // An empty mobile string ends here instead of opening an empty dialer.
                    Toast.makeText(ctx, "Sorry! No mobile number found!", Toast.LENGTH_SHORT).show();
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
        // Removes the tap handler from the recycled row, and the next bind attaches a new one.
        holder.tvGuardianName.setOnClickListener(null);
    }

    public interface OnClickHelper {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The hdodenhof CircleImageView draws the loaded photo cropped to a circle.
         */
        CircleImageView ivImg;
        TextView tvName;
        TextView tvClass;
        TextView tvSec;
        TextView tvRoll;
        TextView tvAddress;
        TextView tvGuardianName;

        public ViewHolder(View view) {
            super(view);
            ivImg = view.findViewById(R.id.ivImg);
            tvName = view.findViewById(R.id.tvName);
            tvClass = view.findViewById(R.id.tvClass);
            tvSec = view.findViewById(R.id.tvSec);
            tvRoll = view.findViewById(R.id.tvRoll);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvGuardianName = view.findViewById(R.id.tvGuardianName);
        }
    }
}
