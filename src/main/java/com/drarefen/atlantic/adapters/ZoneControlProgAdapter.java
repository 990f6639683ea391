/*
 * Lists program state names with one chosen row drawn fully opaque and the rest dimmed. Edit taps
 * are forwarded by position only. Select taps first store the new choice, then rebind every row,
 * then tell the listener. The list is held as given, not copied.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;

import java.util.ArrayList;
import java.util.List;

public class ZoneControlProgAdapter extends RecyclerView.Adapter<ZoneControlProgAdapter.ZCProgViewHolder> {

    /**
     * The empty list set here is always replaced by the constructor's argument.
     */
    private List<String> mStates = new ArrayList<>();
    private Context mContext;
    private OnZCProgClickListener mListener;
    /**
     * A value that matches no position leaves every select icon dimmed.
     */
    private int mSelectedPosition;


    public ZoneControlProgAdapter(Context context, List<String> states, int selectedPosition, OnZCProgClickListener listener) {
        this.mContext = context;
        this.mStates = states;
        this.mListener = listener;
        this.mSelectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public ZCProgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zone_control_prog, parent, false);
        return new ZCProgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ZCProgViewHolder holder, int position) {
        String state = mStates.get(holder.getAdapterPosition());
        // A null entry skips all binding for that row, including its click listeners.
        if (state != null) {
            holder.mStateTxt.setText(state);
            // The chosen row's select icon is fully opaque and the others are at 0.2 alpha.
            holder.mSelectImg.setAlpha(holder.getAdapterPosition() == mSelectedPosition ? 1.f : 0.2f);
            holder.mEditImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder without a position, such as one being removed, ignores the tap.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onEditClick(holder.getAdapterPosition());
                    }
                }
            });
            holder.mSelectImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The choice is stored before the full rebind so the old row dims and the new
                    // one brightens, and the listener then receives the new position.
                    mSelectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                    if (mListener != null) {
                        mListener.onSelectionClick(mSelectedPosition);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mStates.size();
    }

    public interface OnZCProgClickListener {
        void onEditClick(int position);

        void onSelectionClick(int position);
    }

    static class ZCProgViewHolder extends RecyclerView.ViewHolder {
        TextView mStateTxt;
        ImageView mEditImg;
        ImageView mSelectImg;

        ZCProgViewHolder(View itemView) {
            super(itemView);
            mStateTxt = itemView.findViewById(R.id.item_zone_control_prog_state_textView);
            mEditImg = itemView.findViewById(R.id.item_zone_control_edit_imageView);
            mSelectImg = itemView.findViewById(R.id.item_zone_control_select_imageView);
        }
    }
}
