/*
 * Shows rooms and devices as selectable cards, with a "new room" card placed first. setData adds
 * that card and stores the list. Binding picks each card's title and icon from its place or
 * device, and sets the card's selected state when selection is enabled. A tap records the card as
 * selected, rebinds every row and passes the bound PlaceItem to the listener.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.models.AddItem;
import com.drarefen.atlantic.models.PlaceItem;
import com.drarefen.atlantic.models.PlaceType;
import com.drarefen.atlantic.views.SelectableCardView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.Place;

import java.util.List;

public class PlaceAdapter extends RecyclerView.Adapter<PlaceAdapter.PlaceViewHolder> {
    /**
     * getItemViewType alone decides these: rows with a place are PLACE_TYPE, rows without one are
     * DEVICE_TYPE, and both inflate the same layout.
     */
    private static final int DEVICE_TYPE = 100;
    private static final int PLACE_TYPE = 200;

    private Context mContext;

    private List<PlaceItem> mPlaces;

    private OnPlaceClickListener mListener;

    /**
     * Adapter position of the selected card; -1 matches no card.
     */
    private int mSelectedPosition = -1;

    private boolean isSelectable = true;

    public PlaceAdapter(Context context, OnPlaceClickListener onPlaceClickListener) {
        mListener = onPlaceClickListener;
        mContext = context;
    }

    /**
     * The add entry is inserted at index 0 of the caller's own list, which is kept without
     * copying, so every real item moves down one position. mPlaces stays null until this runs, and
     * getItemCount reads it.
     */
    public void setData(List<PlaceItem> data) {
        data.add(0, new PlaceItem(new AddItem()));
        mPlaces = data;

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mPlaces.get(position).getPlace() != null ? PLACE_TYPE : DEVICE_TYPE;
    }

    @NonNull
    @Override
    public PlaceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_place, viewGroup, false);
        return new PlaceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaceViewHolder holder, int position) {
        final PlaceItem placeItem = mPlaces.get(position);
        if (placeItem == null) {
            return;
        }

        String title = "";
        int iconResId = -1;

        // The add entry is found by its place being an AddItem, and this check runs before the
        // view-type switch.
        if (placeItem.getPlace() instanceof AddItem) {
            title = mContext.getString(R.string.new_room);
            iconResId = R.drawable.ic_add;
        } else {
            switch (holder.getItemViewType()) {
                case DEVICE_TYPE:
                    Device device = placeItem.getDevice();

                    if (device == null) {
                        break;
                    }

                    title = device.getValueForDeviceStateName("core:NameState");
                    // An empty name state shows as "--". Only AtlanticPassAPCZone devices get an
                    // icon; other devices keep -1.
                    title = title.isEmpty() ? "--" : title;
                    if (device instanceof AtlanticPassAPCZone) {
                        iconResId = R.drawable.ic_room_zone;
                    }

                    break;
                case PLACE_TYPE:
                    Place place = placeItem.getPlace();

                    if (place == null) {
                        break;
                    }

                    title = place.getPlaceName();
                    // Names are shortened only when a suffix follows: a name of 15 or more
                    // characters keeps its first 15 and gains "...". For example, "Living room
                    // upstairs" with suffix " (2)" becomes "Living room ups... (2)".
                    if (!placeItem.getPlaceLabelSuffix().isEmpty()) {
                        title = title.length() >= 15 ? title.substring(0, 15) + "..." : title;

                        title = title + placeItem.getPlaceLabelSuffix();
                    }

                    iconResId = PlaceType.getIconForPlace(place);

                    break;

                default:
                    break;
            }
        }

        // If init throws NumberFormatException over the icon, the card is built again with -1, the
        // value used when no icon was chosen, so the title still shows.
        try {
            holder.mCardView.init(title, iconResId);
        } catch (NumberFormatException exception) {
            // Because the icon is broke, we are going to ignore it
            exception.printStackTrace();

            holder.mCardView.init(title, -1);
        }

        if (isSelectable) {
            holder.mCardView.setState(mSelectedPosition == holder.getAdapterPosition() ? SelectableCardView.SelectableCardViewState.SELECTED : SelectableCardView.SelectableCardViewState.UNSELECTED);
        }

        holder.mCardView.setOnClickListener(new SelectableCardView.OnSelectableCardViewClickListener() {
            @Override
            public void onSelectableCardViewClicked(int identifier) {
                // The position is read at tap time instead of being captured at bind, because rows
                // can move. NO_POSITION means the holder no longer maps to a row.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (isSelectable) {
                    // Rebinding every row clears the highlight from the previously selected card.
                    mSelectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }

                if (mListener != null) {
                    mListener.onPlaceClicked(placeItem);
                }
            }
        });

    }

    /**
     * Positions include the add entry at 0, so the first real item is at 1.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    public void enableSelection(boolean isSelectable) {
        this.isSelectable = isSelectable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mPlaces.size();
    }

    static class PlaceViewHolder extends RecyclerView.ViewHolder {
        SelectableCardView mCardView;

        PlaceViewHolder(@NonNull View itemView) {
            super(itemView);
            mCardView = itemView.findViewById(R.id.item_place_selectableCardView);
        }
    }

    public interface OnPlaceClickListener {
        void onPlaceClicked(PlaceItem placeItem);

    }

}
