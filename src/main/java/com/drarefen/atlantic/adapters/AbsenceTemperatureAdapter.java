/*
 * Shows one row per absence device with its label and absence temperature. RecyclerView inflates
 * rows in onCreateViewHolder and fills them in onBindViewHolder. The adapter keeps the caller's
 * list object as it is, so the row count and contents always come from that list.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IAbsenceDevice;

import java.util.ArrayList;
import java.util.List;

public class AbsenceTemperatureAdapter extends
    RecyclerView.Adapter<AbsenceTemperatureAdapter.TemperatureViewHolder> {

  /**
   * The constructor replaces this empty list with the caller's list reference; nothing is copied.
   */
  private List<IAbsenceDevice> mDevices = new ArrayList<>();
  private Context mContext;

  public AbsenceTemperatureAdapter(final Context context, final List<IAbsenceDevice> devices) {
    mContext = context;
    mDevices = devices;
  }

  @Override
  public TemperatureViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_absence_temperature, parent, false);
    return new TemperatureViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final TemperatureViewHolder holder, final int position) {
    // The row's position is read from the holder, not from the parameter. A null entry returns
    // before any view is touched, so a recycled row keeps whatever it showed before.
    final IAbsenceDevice device = mDevices.get(holder.getAdapterPosition());
    if (device == null) {
      return;
    }

    // Only the first row shows the top divider. Every other row sets it to GONE explicitly,
    // because a recycled holder may come from row 0.
    holder.mTopDivider.setVisibility(holder.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
    holder.mDeviceNameTxt.setText(device.getAbsenceLabel());
    holder.mTemperatureTxt.setText(device.getAbsenceTemperature());
  }

  @Override
  public int getItemCount() {
    return mDevices.size();
  }

  static class TemperatureViewHolder extends RecyclerView.ViewHolder {

    View mTopDivider;
    View mBottomDivider;
    TextView mDeviceNameTxt;
    TextView mTemperatureTxt;

    TemperatureViewHolder(final View itemView) {
      super(itemView);
      mTopDivider = itemView.findViewById(R.id.top_divider);
      mBottomDivider = itemView.findViewById(R.id.bottom_divider);
      mDeviceNameTxt = (TextView) itemView.findViewById(R.id.item_absence_device_textView);
      mTemperatureTxt = (TextView) itemView.findViewById(R.id.item_absence_temperature_textView);
    }
  }
}
