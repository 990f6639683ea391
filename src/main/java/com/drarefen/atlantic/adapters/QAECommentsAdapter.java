/*
 * Shows QAE comments as icon cards, one of them highlighted at a time, the first by default.
 * setData copies the given list, and binding colours each card by whether its position equals
 * mSelectedPosition. A tap on a different card moves the selection and rebinds only the old and
 * new rows. It then passes the bound comment and its position to the listener.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.qae.QAEComment;

import java.util.ArrayList;
import java.util.List;

public class QAECommentsAdapter extends RecyclerView.Adapter<QAECommentsAdapter.QAECommentViewHolder> {

    private Context mContext;

    private List<QAEComment> mComments = new ArrayList<>();

    /**
     * Starts at 0, so the first comment is highlighted before any tap.
     */
    private int mSelectedPosition = 0;

    private OnQAECommentClickListener mListener;

    public QAECommentsAdapter(Context context, OnQAECommentClickListener onQAECommentClickListener) {
        mContext = context;
        mListener = onQAECommentClickListener;
    }

    /**
     * The comments are copied into the adapter's own list, so later changes to the caller's list
     * don't show until setData runs again.
     */
    public void setData(List<QAEComment> comments) {
        mComments.clear();
        mComments.addAll(comments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public QAECommentViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_qae_comment, viewGroup, false);
        return new QAECommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final QAECommentViewHolder holder, int position) {
        // The holder's adapter position is read here instead of the position argument.
        final QAEComment comment = mComments.get(holder.getAdapterPosition());
        if (comment == null) {
            return;
        }

        holder.mTitleTxt.setText(comment.getStringResource());
        holder.mIconImg.setImageResource(comment.getIcon());

        holder.mIconImg.setColorFilter(ContextCompat.getColor(mContext, mSelectedPosition == holder.getAdapterPosition() ? R.color.white : R.color.colorPrimary));

        holder.mCardView.setCardBackgroundColor(ContextCompat.getColor(mContext, mSelectedPosition == holder.getAdapterPosition() ? R.color.colorPrimary : R.color.white));

        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // A tap on the already selected card does nothing, and the listener is not called
                // again.
                if (holder.getAdapterPosition() == mSelectedPosition) {
                    return;
                }

                int previousSelectedPosition = mSelectedPosition;
                mSelectedPosition = holder.getAdapterPosition();

                // Only the two affected rows are rebound. For example, with row 0 selected, a tap
                // on row 3 gives row 0 a white card with a primary icon and row 3 a primary card
                // with a white icon.
                notifyItemChanged(previousSelectedPosition);
                notifyItemChanged(mSelectedPosition);

                if (mListener != null) {
                    mListener.onQAECommentClick(comment, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mComments.size();
    }

    static class QAECommentViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTxt;

        CardView mCardView;

        ImageView mIconImg;

        public QAECommentViewHolder(@NonNull View itemView) {
            super(itemView);

            mTitleTxt = itemView.findViewById(R.id.item_qae_comment_title_textView);
            mCardView = itemView.findViewById(R.id.item_qae_comment_cardView);
            mIconImg = itemView.findViewById(R.id.item_qae_comment_imageView);
        }
    }

    public interface OnQAECommentClickListener {

        void onQAECommentClick(QAEComment QAEComment, int position);

    }

}
