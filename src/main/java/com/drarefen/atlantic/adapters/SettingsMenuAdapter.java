/*
 * Fills a settings menu from SettingsFragment.MenuItems, one row per item, and reports taps to an
 * OnSettingsMenuAdapterListener with the item and its position. How a row is bound depends on its
 * view type. A plain row sets title, icon and a "new" label, and a card row also shows a selected
 * state that moves with each tap. The DEVICES row hands its badge view to the listener to fill,
 * and every item with a badge notification gets the badge made visible.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.settings.SettingsFragment;
import com.drarefen.atlantic.views.SelectableCardView;

import java.util.ArrayList;

public class SettingsMenuAdapter extends RecyclerView.Adapter<SettingsMenuAdapter.MenuViewHolder> {

    private static final int PHONE_VIEW = 1;
    private static final int TABLET_VIEW = 2;
    private ArrayList<SettingsFragment.MenuItems> menuItems;
    private OnSettingsMenuAdapterListener mListener;
    private Context mContext;
    /**
     * Position drawn as selected in card rows; set by the constructor and moved on each card tap.
     */
    private int mSelectedPosition;

    /**
     * The listener is not taken here; it is added later with setOnSettingsMenuClickListener, and
     * every use checks for null.
     */
    public SettingsMenuAdapter(ArrayList<SettingsFragment.MenuItems> items, Context context, int selectedPosition) {
        this.mContext = context;
        menuItems = items;
        this.mSelectedPosition = selectedPosition;
    }

    /**
     * Set the adapter listener
     *
     * @param listener listener to set
     */
    public void setOnSettingsMenuClickListener(OnSettingsMenuAdapterListener listener) {
        this.mListener = listener;
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_menu_item, parent, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {
        final SettingsFragment.MenuItems item = menuItems.get(holder.getAdapterPosition());
        String title = mContext.getString(item.getStringResource());
        int imageRes = item.getIcon();
        switch (holder.getItemViewType()) {
            case PHONE_VIEW:
                holder.mTitleTxt.setText(title);
                holder.mImg.setImageResource(imageRes);
                holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The holder can lose its position, for example after its item is removed,
                        // before the click is handled; such clicks are dropped.
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (mListener != null) {
                            mListener.onSettingsMenuItemClicked(item, holder.getAdapterPosition());
                        }
                    }
                });
                // The "new" label is only for notifications not shown as a badge; badge
                // notifications use mBadgeTxt instead.
                holder.mNewTxt.setVisibility(item.hasNotification() && !item.isBadge() ? View.VISIBLE : View.GONE);
                break;
            case TABLET_VIEW:
                holder.mCardView.init(title, imageRes);
                holder.mCardView.setState(mSelectedPosition == holder.getAdapterPosition() ? SelectableCardView.SelectableCardViewState.SELECTED : SelectableCardView.SelectableCardViewState.UNSELECTED);
                holder.mCardView.setIsNew(item.hasNotification() && !item.isBadge());
                holder.mCardView.setOnClickListener(new SelectableCardView.OnSelectableCardViewClickListener() {
                    @Override
                    public void onSelectableCardViewClicked(int id) {
                        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }
                        if (mListener != null) {
                            mListener.onSettingsMenuItemClicked(item, holder.getAdapterPosition());
                        }
                        // Rebinds both the old and the new row so one turns unselected and the
                        // other selected; for example, selected 2 and a tap on 4 notifies 2 and
                        // then 4.
                        int previous = mSelectedPosition;
                        mSelectedPosition = holder.getAdapterPosition();
                        notifyItemChanged(previous);
                        notifyItemChanged(mSelectedPosition);
                    }
                });
                break;
        }
        // For DEVICES with a listener, the listener decides the badge; for every other case the
        // badge is hidden but keeps its space.
        if (item == SettingsFragment.MenuItems.DEVICES && mListener != null) {
            mListener.onDevicePlaceChange(holder.getAdapterPosition(), holder.mBadgeTxt);
        } else {
            holder.mBadgeTxt.setVisibility(View.INVISIBLE);
        }
        // Runs after the hide above, so an item with a badge notification always ends up showing
        // its badge.
        if (item.hasNotification() && item.isBadge()) {
            holder.mBadgeTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The same type is returned for every position, so all rows are bound by the same switch
        // branch.
        return PHONE_VIEW;
    }

    public interface OnSettingsMenuAdapterListener {
        void onSettingsMenuItemClicked(SettingsFragment.MenuItems menuItem, int position);

        void onDevicePlaceChange(int position, TextView badge);
    }

    static class MenuViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mRootLayout;
        ImageView mImg;
        TextView mNewTxt;
        TextView mTitleTxt;
        TextView mBadgeTxt;
        SelectableCardView mCardView;

        MenuViewHolder(View view) {
            super(view);
            mRootLayout = view.findViewById(R.id.settings_menu_root_layout);
            mImg = view.findViewById(R.id.settings_menu_item_image);
            mTitleTxt = view.findViewById(R.id.settings_menu_item_title);
            mBadgeTxt = view.findViewById(R.id.tab_settings_circular_textview);
            mNewTxt = view.findViewById(R.id.new_textView);
            mCardView = view.findViewById(R.id.item_place_selectableCardView);
        }
    }
}
