/*
 * Shows each home device as a card tile. The label, content view, mode banner, temperature and
 * warning badge all come from the device, with special handling for water-drop hot water devices
 * and ventilation devices. The caller's list is used directly and is changed in place when tiles
 * are moved or dismissed through the ItemTouchHelperAdapter callbacks. A long press on a tile's
 * handle view asks OnStartDragListener to start a drag. A click on a steering device goes to
 * OnHomeDeviceClickListener. On tablets that click also marks the tile as selected: selectDevice
 * recolors the tile's view tree, and mSelectedPosition tells each later bind which tile to draw
 * selected.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProductionWaterDrop;
import com.drarefen.atlantic.devices.IHomeDevice;
import com.drarefen.atlantic.devices.ISteeringDevice;
import com.drarefen.atlantic.helpers.HomeSizeHelper;
import com.drarefen.atlantic.helpers.touch.ItemTouchHelperAdapter;
import com.drarefen.atlantic.helpers.touch.ItemTouchHelperViewHolder;
import com.drarefen.atlantic.listeners.OnStartDragListener;
import com.drarefen.atlantic.views.CircularTextView;
import com.drarefen.atlantic.views.devices.home.HomeView;
import com.drarefen.epos.device.overkiz.AtlanticHeatRecoveryVentilation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class HomeDevicesAdapter
    extends RecyclerView.Adapter<HomeDevicesAdapter.DeviceViewHolder>
    implements ItemTouchHelperAdapter {

  /**
   * This is the caller's list, not a copy. setData swaps it, and onItemMove and onItemDismiss
   * change it in place.
   */
  private List<IHomeDevice> mDevices;
  private Context mContext;
  private boolean useSmallTiles = false;
  private OnStartDragListener mStartDragListener;
  private OnHomeDeviceClickListener mDeviceClickListener;
  private LayoutInflater mInflater;
  private List<HomeView> mViews = new ArrayList<>();
  /**
   * Index of the selected tile, or -1 when none is selected. onItemMove and onItemDismiss keep it
   * in step with the list.
   */
  private int mSelectedPosition = -1;

  public HomeDevicesAdapter(final Context context, final List<IHomeDevice> devices,
      final OnStartDragListener startDragListener,
      final OnHomeDeviceClickListener deviceClickListener) {
    mContext = context;
    mDevices = devices;
    mStartDragListener = startDragListener;
    mDeviceClickListener = deviceClickListener;
    mViews.clear();
    mInflater = LayoutInflater.from(context);
  }

  @Override
  public DeviceViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
    View view = mInflater.inflate(R.layout.item_device_home, parent, false);
    return new DeviceViewHolder(view);
  }

  /**
   * Recursively walks the view tree under parentView and recolors text, images and layouts for the
   * selected or unselected state. Views are picked by id or tag, so views with other ids or tags
   * keep their colors. Selecting records the holder's position. Deselecting leaves
   * mSelectedPosition unchanged, so callers update it themselves.
   */
  private void selectDevice(DeviceViewHolder holder, boolean isSelected, ViewGroup parentView,
      IHomeDevice homeDevice) {
    // Recursion stops here. It is only ever called with a ViewGroup child or the card view.
    if (parentView == null) {
      return;
    }

    if (isSelected) {
      mSelectedPosition = holder.getAdapterPosition();
    }

    for (int i = 0; i < parentView.getChildCount(); i++) {
      View child = parentView.getChildAt(i);

      if (child instanceof TextView) {
        // The mode banner inverts when selected, becoming white with primary-colored text.
        // Unselected, it goes back to the device's mode color.
        if (child.getId() == R.id.home_device_view_mode_textView) {
          ((TextView) child).setTextColor(ContextCompat.getColor(mContext,
              (isSelected ? R.color.colorPrimary : R.color.white)));
          child.setBackgroundColor(ContextCompat.getColor(mContext,
              isSelected ? R.color.white : homeDevice.getHomeModeColor()));
        } else if (child.getId() == R.id.home_device_view_name_textView) {
          ((TextView) child).setTextColor(ContextCompat.getColor(mContext,
              (isSelected ? R.color.white : R.color.secondary_text_color)));
        } else if (child.getId() == R.id.home_device_view_sensor_temperature_textView) {
          ((TextView) child).setTextColor(ContextCompat.getColor(mContext,
              (isSelected ? R.color.white : R.color.disable_text_color)));
        } else if (child.getId() != R.id.home_device_view_air_textView) {
          ((TextView) child).setTextColor(ContextCompat.getColor(mContext,
              (isSelected ? R.color.white : R.color.secondary_text_color)));
        }
      }

      if (child instanceof ImageView) {
        // Only the two tagged images are tinted. The check image also swaps its circular
        // background so it stays visible on the primary-colored tile.
        if (child.getTag() != null && child.getTag().toString().equals("shower_image")) {
          ((ImageView) child).setColorFilter(ContextCompat.getColor(mContext,
              (isSelected ? R.color.white : R.color.secondary_text_color)));
        } else if (child.getTag() != null && child.getTag().toString().equals("ic_check")) {
          ((ImageView) child).setColorFilter(ContextCompat.getColor(mContext,
              (isSelected ? R.color.colorPrimary : R.color.white)));
          child.setBackgroundResource(isSelected ? R.drawable.circle_shape_white
              : R.drawable.circle_shape_color_primary);
        }
      }

      // A RelativeLayout is also a ViewGroup. It gets its background here and is then recursed
      // into by the next check.
      if (child instanceof RelativeLayout) {
        child.setBackgroundColor(ContextCompat.getColor(mContext,
            isSelected ? R.color.colorPrimary : homeDevice.getHomeBackgroundColor()));
      }

      if (child instanceof ViewGroup) {
        this.selectDevice(holder, isSelected, (ViewGroup) child, homeDevice);
      }
    }
  }

  /**
   * Replaces the list reference and rebinds every tile. The useSmallTiles flag is stored, but
   * binding reads the size from HomeSizeHelper.
   */
  public void setData(List<IHomeDevice> devices, boolean useSmallTiles) {
    mDevices = devices;
    this.useSmallTiles = useSmallTiles;
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(final DeviceViewHolder holder, final int position) {
    // A null entry returns before any view is touched, leaving a recycled tile's old content on
    // screen.
    final IHomeDevice device = mDevices.get(position);
    if (device == null) {
      return;
    }

    // The holder needs the listener so that onItemClear can report the end of a drag.
    holder.setStartDragListener(mStartDragListener);

    // Label
    boolean useSmallTiles = HomeSizeHelper.INSTANCE.useSmallTiles();
    holder.mLabelTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext,
        (useSmallTiles) ? R.dimen.home_view_label_small : R.dimen.home_view_label));
    holder.mLabelTxt.setText(device.getHomeLabel());

    // View of device
    HomeView view = (HomeView) device.getHomeView(mContext, holder.mContentLayout);
    if (view != null) {
      // replace any previous content view
      holder.mContentLayout.removeAllViews();
      holder.mContentLayout.addView(view);
    }

    holder.mModeTxt.setBackgroundColor(ContextCompat.getColor(mContext, device.getHomeModeColor()));
    holder.mModeTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext,
        (useSmallTiles) ? R.dimen.home_view_mode_small : R.dimen.home_view_mode));

    // Mode
    String modeText = device.getContentMode(mContext);
    if (modeText != null) {
      modeText = modeText.toUpperCase(Locale.getDefault());
    }
    holder.mModeTxt.setText(modeText);
    // Text color and visibility are reset on every bind because the water-drop branch below
    // changes both, and holders are recycled.
    holder.mModeTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    holder.mModeTxt.setVisibility(View.VISIBLE);
    holder.mContentLayout.setBackgroundColor(
        ContextCompat.getColor(mContext, device.getHomeBackgroundColor()));

    // Water-drop devices get a white content background. The mode banner is replaced by the first
    // status that applies, checked in this order: absence, boost, error. If none applies, the
    // banner is hidden. The transparent background overrides the mode color set above.
    if (device instanceof AtlanticDomesticHotWaterProductionWaterDrop) {
      holder.mContentLayout.setBackgroundColor(Color.WHITE);

      AtlanticDomesticHotWaterProductionWaterDrop waterDevice =
          (AtlanticDomesticHotWaterProductionWaterDrop) device;
      if (waterDevice.isInAbsence()) {
        holder.mModeTxt.setText(mContext.getString(R.string.absence).toUpperCase());
        holder.mModeTxt.setTextColor(ContextCompat.getColor(mContext, R.color.secondary_text_color));
        holder.mModeTxt.setBackgroundResource(R.color.transparent);
      } else if (waterDevice.isInBoost()) {
        holder.mModeTxt.setText(mContext.getString(R.string.boost_mode).toUpperCase());
        holder.mModeTxt.setTextColor(ContextCompat.getColor(mContext, R.color.gradient_red));
        holder.mModeTxt.setBackgroundResource(R.color.transparent);
      } else if (waterDevice.isInError()) {
        holder.mModeTxt.setText(mContext.getString(R.string.error).toUpperCase());
        holder.mModeTxt.setTextColor(ContextCompat.getColor(mContext, R.color.error));
        holder.mModeTxt.setBackgroundResource(R.color.transparent);
      } else {
        holder.mModeTxt.setVisibility(View.GONE);
      }
    }

    // Temperature
    String temperature = device.getHomeAmbianceTemperature();
    holder.mSensorTemperatureTxt.setTextSize(HomeSizeHelper.INSTANCE.getSize(mContext,
        (useSmallTiles) ? R.dimen.home_view_temperature_small : R.dimen.home_view_temperature));
    holder.mSensorTemperatureTxt.setText(temperature);
    holder.mSensorTemperatureTxt.setVisibility(
        device.displayAmbianceTemperature() ? View.VISIBLE : View.GONE);
    holder.mWarningTxt.setVisibility(device.hasWarning() ? View.VISIBLE : View.GONE);

    // Ventilation tiles show a fixed type label instead of the device label. The temperature moves
    // to the indicator view, and the sensor temperature is hidden even if
    // displayAmbianceTemperature returned true.
    boolean isVmc = device instanceof AtlanticHeatRecoveryVentilation;
    if (isVmc) {
      holder.mLabelTxt.setText(mContext.getString(R.string.device_type_vmc));
      holder.mTemperatureIndicatorTxt.setText(temperature);
      holder.mSensorTemperatureTxt.setVisibility(View.GONE);
    }

    holder.mAirIndicatorTxt.setVisibility(isVmc ? View.VISIBLE : View.GONE);
    // Only AtlanticAtlanticHeatRecoveryVentilation devices get the air quality background. The
    // visibility of the air indicator is decided by isVmc above.
    initVMCQAI(device, holder);
    holder.mTemperatureIndicatorTxt.setVisibility(isVmc ? View.VISIBLE : View.GONE);

    holder.mHandleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks on devices that are not steering devices, or with no listener set, do nothing.
        if (device instanceof ISteeringDevice && mDeviceClickListener != null) {
          if (Atlantic.isTablet()) {
            // The old index is saved before selectDevice overwrites it. For example, with tile 2
            // selected and tile 5 clicked: tile 5 is recolored at once, mSelectedPosition becomes
            // 5, and notifyItemChanged(2) rebinds tile 2, which then draws as unselected.
            int lastPosition = mSelectedPosition;
            selectDevice(holder, true, holder.mCardView, device);
            notifyItemChanged(lastPosition);
          }
          mDeviceClickListener.onHomeDeviceClick((ISteeringDevice) device,
              holder.getAdapterPosition());
        }
      }
    });

    holder.mHandleView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        if (mStartDragListener != null) {
          mStartDragListener.onStartDrag(holder);
        }
        // Returning false leaves the long click unconsumed.
        return false;
      }
    });

    // The card color is reset on every bind. Only on tablets is the selection state then applied
    // by recoloring the whole tree, so phones never show selected colors.
    holder.mCardView.setCardBackgroundColor(
        ContextCompat.getColor(mContext, device.getHomeBackgroundColor()));
    if (Atlantic.isTablet()) {
      if (holder.getAdapterPosition() == mSelectedPosition) {
        selectDevice(holder, true, holder.mCardView, device);
      } else {
        selectDevice(holder, false, holder.mCardView, device);
      }
    }
  }

  private void initVMCQAI(IHomeDevice device, DeviceViewHolder holder) {
    if (device instanceof AtlanticAtlanticHeatRecoveryVentilation) {
      AtlanticAtlanticHeatRecoveryVentilation atlanticCloudHeatRecoveryVentilation =
          (AtlanticAtlanticHeatRecoveryVentilation) device;

      holder.mAirIndicatorTxt.setBackgroundResource(
          atlanticCloudHeatRecoveryVentilation.getQualityAirBackground());
      holder.mAirIndicatorTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
    }
  }

  public int getSelectedPosition() {
    return mSelectedPosition;
  }

  /**
   * Rebinds every tile so the old and new selections are both redrawn.
   */
  public void setSelectedPosition(int pos) {
    mSelectedPosition = pos;
    notifyDataSetChanged();
  }

  /**
   * Swaps the two entries in the backing list. When the dragged tile is the selected one, the
   * selection follows it; when a tile is dragged onto the selected one, the selection follows the
   * displaced tile.
   */
  @Override
  public boolean onItemMove(final int fromPosition, final int toPosition) {
    if (fromPosition == mSelectedPosition) {
      mSelectedPosition = toPosition;
    } else if (toPosition == mSelectedPosition) {
      mSelectedPosition = fromPosition;
    }
    // Worked example: with tile 3 selected, moving 3 to 4 makes 4 the selected tile. Moving 4 to 3
    // makes 4 the selected tile too, because the tile at 3 moved there.
    Collections.swap(mDevices, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
    return true;
  }

  @Override
  public void onItemDismiss(final int position) {
    // The selection index is adjusted after removal. For example, with 5 selected: dismissing 2
    // shifts the selection to 4, dismissing 5 clears it to -1, and dismissing 7 leaves it at 5.
    mDevices.remove(position);
    if (position == mSelectedPosition) {
      mSelectedPosition = -1;
    } else if (position < mSelectedPosition) {
      mSelectedPosition--;
    }
    notifyItemRemoved(position);
  }

  /**
   * Returns the live list, including any reordering and removals made by dragging and dismissing.
   */
  public List<IHomeDevice> getDevices() {
    return mDevices;
  }

  @Override
  public int getItemCount() {
    return mDevices.size();
  }

  /**
   * Holds the views of one tile and colors the handle while it is being dragged.
   */
  static class DeviceViewHolder extends RecyclerView.ViewHolder
      implements ItemTouchHelperViewHolder {

    private OnStartDragListener mStartDragListener;
    private View mHandleView;
    private CardView mCardView;
    private TextView mLabelTxt;
    private TextView mModeTxt;
    private TextView mSensorTemperatureTxt;
    private RelativeLayout mContentLayout;
    private TextView mTemperatureIndicatorTxt;
    private TextView mAirIndicatorTxt;
    private CircularTextView mWarningTxt;

    DeviceViewHolder(final View itemView) {
      super(itemView);

      mHandleView = itemView.findViewById(R.id.home_device_handle_view);
      mCardView = (CardView) itemView.findViewById(R.id.home_item_device_cardView);
      mLabelTxt = (TextView) itemView.findViewById(R.id.home_device_view_name_textView);
      mModeTxt = (TextView) itemView.findViewById(R.id.home_device_view_mode_textView);
      mSensorTemperatureTxt =
          (TextView) itemView.findViewById(R.id.home_device_view_sensor_temperature_textView);
      mContentLayout = (RelativeLayout) itemView.findViewById(R.id.home_device_view_content);
      mTemperatureIndicatorTxt =
          (TextView) itemView.findViewById(R.id.home_device_view_sensor_ventil_temperature_textView);
      mAirIndicatorTxt =
          (TextView) itemView.findViewById(R.id.home_device_view_air_textView);
      mWarningTxt =
          (CircularTextView) itemView.findViewById(R.id.warning_circular_textView);
    }

    void setStartDragListener(OnStartDragListener startDragListener) {
      mStartDragListener = startDragListener;
    }

    @Override
    public void onItemSelected() {
      // Tints the handle while the tile is being dragged. onItemClear clears the tint.
      mHandleView.setBackgroundColor(Color.parseColor("#55000000"));
    }

    @Override
    public void onItemClear() {
      // A color value of 0 is fully transparent, which removes the drag tint. The listener is then
      // told that the drag has stopped.
      mHandleView.setBackgroundColor(0);

      if (mStartDragListener != null) {
        mStartDragListener.onStopDrag();
      }
    }
  }

  /**
   * Receives the clicked steering device together with its adapter position at the moment of the
   * click.
   */
  public interface OnHomeDeviceClickListener {

    void onHomeDeviceClick(ISteeringDevice device, int position);
  }
}
