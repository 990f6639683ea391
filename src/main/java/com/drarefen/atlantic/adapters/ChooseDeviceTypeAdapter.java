/*
 * Lists every DeviceType except three excluded ones as a tappable card with an icon and a name,
 * and passes the tapped type to a listener. The list is built once in the constructor by walking
 * DeviceType.values(), so it follows the enum's declaration order and never changes afterwards.
 * Each bind sets the card's icon, its text from a string resource, and a fresh click handler.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.models.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceTypeAdapter extends
    RecyclerView.Adapter<ChooseDeviceTypeAdapter.DeviceTypeViewHolder> {

  private List<DeviceType> mDeviceTypes = new ArrayList<>();
  private Context mContext;
  private OnDeviceTypeSelectedListener mListener;

  public ChooseDeviceTypeAdapter(final Context context,
      final OnDeviceTypeSelectedListener listener) {
    mContext = context;

    // Any type in this list is skipped when mDeviceTypes is filled, so adding a type here removes
    // it from the choices.
    ArrayList<DeviceType> excludeDeviceTypes = new ArrayList<>();
    excludeDeviceTypes.add(DeviceType.DHW_ELECTRICAL);
    excludeDeviceTypes.add(DeviceType.DHW_THERMODYNAMIC);
    excludeDeviceTypes.add(DeviceType.PASSIO);

    mDeviceTypes.clear();
    // Iterating values() keeps enum order. For example, if the enum declared A, DHW_ELECTRICAL, B,
    // the list would be A, B.
    for (DeviceType type : DeviceType.values()) {
      if (!excludeDeviceTypes.contains(type)) {
        mDeviceTypes.add(type);
      }
    }

    mListener = listener;
  }

  @Override
  public DeviceTypeViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_device_type, parent, false);
    return new DeviceTypeViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final DeviceTypeViewHolder holder, final int position) {
    final DeviceType deviceType = mDeviceTypes.get(holder.getAdapterPosition());
    if (deviceType == null) {
      return;
    }

    holder.mDeviceImg.setImageResource(deviceType.getIconResource());
    holder.mDeviceTxt.setText(mContext.getString(deviceType.getStringResource()));
    // A new listener is attached on every bind, replacing the previous one. A recycled card
    // therefore reports the type it currently shows. With a null listener, taps are ignored.
    holder.mCardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        if (mListener != null) {
          mListener.onDeviceTypeSelected(deviceType);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mDeviceTypes.size();
  }

  static class DeviceTypeViewHolder extends RecyclerView.ViewHolder {

    CardView mCardView;
    ImageView mDeviceImg;
    TextView mDeviceTxt;

    DeviceTypeViewHolder(final View itemView) {
      super(itemView);
      mCardView = (CardView) itemView.findViewById(R.id.item_device_type_cardView);
      mDeviceImg = (ImageView) itemView.findViewById(R.id.item_device_type_imageView);
      mDeviceTxt = (TextView) itemView.findViewById(R.id.item_device_type_textView);
    }
  }

  /**
   * Receives the enum constant of the card that was tapped.
   */
  public interface OnDeviceTypeSelectedListener {

    void onDeviceTypeSelected(DeviceType deviceType);
  }

}
