/*
 * Shows a list of ISettingsDevice entries, one row each with name, room, power, model and signal
 * icon, and forwards button clicks to an OnSettingsDeviceListener. The mode is fixed when the
 * adapter is built. Settings mode offers delete and Wi-Fi buttons, and place mode offers only the
 * move button, both on the same inflated layout. Pod devices get a reduced row whose signal icon
 * follows the current gateway's liveness. Identify ("wink") state is kept per adapter position in
 * mWinkArray, which the click handlers and updateWinkBtn share. The flag setters do not rebind, so
 * call them before setData or before the list is first drawn.
 */
package com.drarefen.atlantic.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Pair;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.ISettingsDevice;
import com.drarefen.atlantic.devices.ProtocolType;
import com.drarefen.atlantic.helpers.DialogHelper;
import com.drarefen.atlantic.models.RssiLevelState;
import com.drarefen.atlantic.utils.StringUtils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.extension.device.DeviceCommandExtKt;
import com.drarefen.epos.manager.GatewayManager;
import com.drarefen.epos.models.Gateway;

import java.util.Collections;
import java.util.List;

public class SettingsDevicesAdapter extends RecyclerView.Adapter<SettingsDevicesAdapter.SettingsDeviceViewHolder> {

    /**
     * View type for settings mode, where delete and Wi-Fi buttons may show and the move button is
     * hidden.
     */
    private static final int SETTINGS_VIEW = 100;
    /**
     * View type for place mode, where only the move button is shown among the row's action
     * buttons.
     */
    private static final int PLACE_VIEW = 200;
    private Context mContext;
    private OnSettingsDeviceListener mListener;
    private List<ISettingsDevice> mSettingDevices;
    /**
     * Set only by the four-argument constructor, so an adapter stays in one mode for its whole
     * life.
     */
    private boolean isPlaceAdapter = false;
    /**
     * Read only during binding, like the next two flags, so a change shows on rows bound
     * afterwards.
     */
    private boolean showDeleteBtn = true;
    private boolean showChangeWifiSettingsBtn = true;
    private boolean useDefaultName = false;
    /**
     * Maps an adapter position to true while identify has been started from that row; an absent
     * key reads as false. It is keyed by position, not by device, and setData leaves it as it is.
     */
    private SparseBooleanArray mWinkArray = new SparseBooleanArray();

    /**
     * The list is stored as given, not copied, so getItemCount and binding read the caller's list
     * directly.
     */
    public SettingsDevicesAdapter(Context context, List<ISettingsDevice> settingsDevices, OnSettingsDeviceListener listener) {
        this.mContext = context;
        this.mSettingDevices = settingsDevices;
        this.mListener = listener;
    }

    public SettingsDevicesAdapter(Context context, List<ISettingsDevice> settingsDevices, OnSettingsDeviceListener listener, boolean isPlaceAdapter) {
        this(context, settingsDevices, listener);
        this.isPlaceAdapter = isPlaceAdapter;
    }

    /**
     * Set data
     *
     * @param settingsDevice list of settings device
     */
    public void setData(List<ISettingsDevice> settingsDevice) {
        // Swaps the list reference and rebinds every row; the settings flags take effect on this
        // rebind.
        mSettingDevices = settingsDevice;
        notifyDataSetChanged();
    }

    /**
     * Set if should display the delete button
     *
     * @param showDeleteBtn to know if the delete button should be displayed
     */
    public void setShowDeleteBtn(boolean showDeleteBtn) {
        this.showDeleteBtn = showDeleteBtn;
    }

    /**
     * Set if should display the Change Wifi Settings button
     *
     * @param showChangeWifiSettingsBtn true if the Change Wifi Settings button should be displayed
     */
    public void setShowChangeWifiSettingsBtn(boolean showChangeWifiSettingsBtn) {
        this.showChangeWifiSettingsBtn = showChangeWifiSettingsBtn;
    }

    /**
     * Passed to getDeviceName both for the row title and for the name in the "unavailable device"
     * dialog.
     */
    public void setUseDefaultName(boolean useDefaultName) {
        this.useDefaultName = useDefaultName;
    }

    @NonNull
    @Override
    public SettingsDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types use this one layout; onBindViewHolder shows or hides buttons according
        // to the type.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings_device, parent, false);
        return new SettingsDeviceViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the switch in onBindViewHolder picks one branch
        // for all rows.
        return isPlaceAdapter ? PLACE_VIEW : SETTINGS_VIEW;
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingsDeviceViewHolder holder, int position) {
        final ISettingsDevice mDevice = mSettingDevices.get(holder.getAdapterPosition());
        String name = mDevice.getDeviceName(useDefaultName);
        // getDeviceName must not return null, since isEmpty is called on it; an empty name shows a
        // dash placeholder instead.
        if (name.isEmpty()) {
            name = "- -";
        }
        holder.mSettingsDeviceTitleTxt.setText(name);
        // Runs for pods as well, but only the non-pod branch sets the move button's visibility.
        updateMoveBtn(holder, mDevice);

        // Toggles identify. If this position is marked, it sends stop and clears the mark.
        // Otherwise it asks for confirmation, then starts identify with 120 and marks the
        // position. The device must be a Device at runtime, or the cast throws.
        holder.mSettingsDeviceWinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so it matches the key used
                // when the mark was set.
                if (mWinkArray.get(holder.getAdapterPosition())) {
                    DeviceCommandExtKt.applyStopIdentify(((Device) mDevice), "Stop identify");
                    mWinkArray.delete(holder.getAdapterPosition());
                    updateWinkBtn(holder);
                } else {
                    DialogHelper.showConfirmDialog(mContext,
                            mContext.getString(R.string.wink_device),
                            mContext.getString(R.string.wink_device_info),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((Device) mDevice).startIdentify(120);
                                    // Marks only after the user confirms; a cancelled dialog
                                    // leaves the button label as "report".
                                    mWinkArray.put(holder.getAdapterPosition(), true);
                                    updateWinkBtn(holder);
                                }
                            });
                }
            }
        });

        // Must come before the branches below, because updateWinkBtn always makes the button
        // visible and the pod and non-pod branches then hide it where needed.
        updateWinkBtn(holder);

        // The notice link is wired for every device, pods included.
        holder.mSettingsDeviceSeeNoticeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSettingsDeviceSeeNoticeClick(mDevice);
                }
            }
        });

        if (mDevice.isPodDevice()) {
            holder.mSettingsDeviceRoomTxt.setVisibility(View.GONE);
            holder.mSettingsDeviceDeleteBtn.setVisibility(View.GONE);
            holder.mSettingsDeviceWinkBtn.setVisibility(View.GONE);
            holder.mSettingsDeviceModelStateTxt.setVisibility(View.INVISIBLE);
            holder.mSettingsDevicePowerStateTxt.setVisibility(View.INVISIBLE);
            holder.mButtonsLayout.setVisibility(View.GONE);
            holder.mUpdateWifiBtn.setVisibility(View.GONE);
            Gateway currentGateway = GatewayManager.getInstance().getCurrentGateWay();
            // A pod's signal is shown as MAX when a current gateway exists and reports alive, and
            // as ZERO otherwise, including when there is no gateway.
            RssiLevelState rssiLevel = currentGateway != null && currentGateway.isAlive() ? RssiLevelState.MAX : RssiLevelState.ZERO;
            holder.mSettingsDeviceRssiLevelImg.setImageDrawable(ContextCompat.getDrawable(mContext, rssiLevel.getIconRessource()));
        } else {
            // Reset colour and listener first, because holders are recycled; a row that last
            // showed the red "add room" link would otherwise keep both.
            holder.mSettingsDeviceRoomTxt.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text_color));
            holder.mSettingsDeviceRoomTxt.setOnClickListener(null);
            // When the place is shown there are three cases: an associated device shows its place,
            // a device that must be associated shows a red clickable "add room", and any other
            // device still shows getDevicePlace.
            if (mDevice.showPlace()) {
                if (mDevice.isAssociatedToPlace()) {
                    holder.mSettingsDeviceRoomTxt.setVisibility(View.VISIBLE);
                    holder.mSettingsDeviceRoomTxt.setText(mDevice.getDevicePlace());
                } else if (mDevice.hasToBeAssociatedToPlace()) {
                    holder.mSettingsDeviceRoomTxt.setVisibility(View.VISIBLE);
                    holder.mSettingsDeviceRoomTxt.setText(R.string.add_room);
                    holder.mSettingsDeviceRoomTxt.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    holder.mSettingsDeviceRoomTxt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) {
                                mListener.onSettingsDeviceAddRoomClick(mDevice);
                            }
                        }
                    });
                } else {
                    holder.mSettingsDeviceRoomTxt.setVisibility(View.VISIBLE);
                    holder.mSettingsDeviceRoomTxt.setText(mDevice.getDevicePlace());
                }
            } else {
                holder.mSettingsDeviceRoomTxt.setVisibility(View.GONE);
            }

            // Null or empty power hides the field; otherwise the unit is appended, so "1500" is
            // shown as "1500W".
            if (mDevice.getPowerState() != null && !mDevice.getPowerState().equals("")) {
                String powerState = mDevice.getPowerState() + "W";
                holder.mSettingsDevicePowerStateTxt.setText(powerState);
                holder.mSettingsDevicePowerStateTxt.setVisibility(View.VISIBLE);
            } else {
                holder.mSettingsDevicePowerStateTxt.setVisibility(View.GONE);
            }

            if (mDevice.getModelState() != null && !mDevice.getModelState().equals("")) {
                // The raw model string is mapped to a localized label, and when no known token is
                // found the field is hidden.
                String model = checkModelState(mDevice.getModelState());
                if (model.equals("")) {
                    holder.mSettingsDeviceModelStateTxt.setVisibility(View.GONE);
                } else {
                    holder.mSettingsDeviceModelStateTxt.setText(model);
                    holder.mSettingsDeviceModelStateTxt.setVisibility(View.VISIBLE);
                }
            } else {
                holder.mSettingsDeviceModelStateTxt.setVisibility(View.GONE);
            }

            // An unavailable device keeps the ZERO icon; an available one gets the icon for its
            // level, cast to int.
            int iconRessource = RssiLevelState.ZERO.getIconRessource();
            if (mDevice.isDeviceAvailable()) {
                iconRessource = RssiLevelState.getIcon((int) mDevice.getRssiLevelState());
            }
            holder.mSettingsDeviceRssiLevelImg.setImageDrawable(
                    ContextCompat.getDrawable(mContext, iconRessource));

            holder.mSettingsDeviceDeleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSettingsDeviceDeleteClick(mDevice);
                    }
                }
            });

            // Undoes the GONE that the pod branch may have set on this recycled holder.
            holder.mButtonsLayout.setVisibility(View.VISIBLE);
            switch (holder.getItemViewType()) {
                case SETTINGS_VIEW:
                    holder.mPlaceMoveBtn.setVisibility(View.GONE);
                    holder.mSettingsDeviceDeleteBtn.setVisibility(showDeleteBtn ? View.VISIBLE : View.GONE);
                    // The Wi-Fi button needs both the WIFI protocol and the flag; a Wi-Fi device
                    // with the flag off shows no button.
                    holder.mUpdateWifiBtn.setVisibility(mDevice.getProtocolType() == ProtocolType.WIFI && showChangeWifiSettingsBtn ? View.VISIBLE : View.GONE);
                    break;
                case PLACE_VIEW:
                    holder.mPlaceMoveBtn.setVisibility(View.VISIBLE);
                    holder.mSettingsDeviceDeleteBtn.setVisibility(View.GONE);
                    holder.mUpdateWifiBtn.setVisibility(View.GONE);
                    break;
            }

            // Overrides the VISIBLE set by updateWinkBtn, so only winkable devices keep the
            // button.
            holder.mSettingsDeviceWinkBtn.setVisibility(mDevice.isWinkableDevice() ? View.VISIBLE : View.GONE);
            holder.mUpdateWifiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSettingsDeviceUpdateWifiClick(mDevice);
                    }
                }
            });
        }
    }

    /**
     * The colour reflects canBeMoved at bind time, but the click checks it again at click time. A
     * device that can't be moved opens a caution dialog instead of calling the listener.
     */
    private void updateMoveBtn(SettingsDeviceViewHolder holder, final ISettingsDevice device) {
        holder.mPlaceMoveBtn.setTextColor(ContextCompat.getColor(mContext, device.canBeMoved() ? R.color.colorPrimary : R.color.disable_text_color));
        holder.mPlaceMoveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.canBeMoved()) {
                    if (mListener != null) {
                        mListener.onSettingsDeviceMoveClick(device);
                    }
                } else {
                    String message = "";
                    try {
                        // If formatting throws, the message stays empty and the dialog opens with
                        // only its title and OK button.
                        message = StringUtils.formatString(R.string.unavailable_device, Collections.singletonList(new Pair<>("name", device.getDeviceName(useDefaultName))));
                    } catch (Exception e) {
                        //Nothing
                    }

                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.caution)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Looks up the mark for the holder's current position; an unmarked position gets the "report"
     * label and a marked one gets "stop".
     */
    private void updateWinkBtn(SettingsDeviceViewHolder holder) {
        boolean isWinking = mWinkArray.get(holder.getAdapterPosition());
        holder.mSettingsDeviceWinkBtn.setVisibility(View.VISIBLE);
        holder.mSettingsDeviceWinkBtn.setText(mContext.getString(isWinking ? R.string.stop : R.string.report));
    }

    /**
     * Lowercases the model, splits it on whitespace and tests tokens left to right. Each token is
     * checked against the rules in this order, and the first match returns. For example, "Vertical
     * Agilia" returns the vertical label, because "vertical" is the first token. "Radiateur H"
     * returns horizontal through the single-letter token "h".
     */
    private String checkModelState(String s) {
        String modelState = s.toLowerCase();
        modelState = modelState.toLowerCase();
        // A leading space gives an empty first token, which matches no rule, and testing goes on
        // with the next token.
        String[] tokens = modelState.split("\\s+");
        for (String token : tokens) {
            if (token.contains("agilia")) {
                return mContext.getString(R.string.agilia);
            }
            if (token.contains("ingenio")) {
                return mContext.getString(R.string.ingenio);
            }
            // matches("h") is true only when the whole token is exactly "h"; contains catches
            // longer words such as "horizontale".
            if (token.contains("horizontal") || token.matches("h")) {
                return mContext.getString(R.string.horizontal);
            }
            if (token.contains("vertical") || token.matches("v")) {
                return mContext.getString(R.string.vertical);
            }
            // contains("bas") also catches words such as "basse".
            if (token.contains("bas") || token.matches("b")) {
                return mContext.getString(R.string.bottom);
            }
            if (token.contains("plinthe") || token.matches("p")) {
                return mContext.getString(R.string.plinthe);
            }
        }
        // An empty result tells onBindViewHolder to hide the model field.
        return "";
    }

    @Override
    public int getItemCount() {
        return mSettingDevices.size();
    }

    /**
     * Each callback receives the device bound to the row; every call site checks for null, so
     * passing no listener is allowed.
     */
    public interface OnSettingsDeviceListener {
        void onSettingsDeviceSeeNoticeClick(ISettingsDevice device);

        void onSettingsDeviceAddRoomClick(ISettingsDevice device);

        void onSettingsDeviceDeleteClick(ISettingsDevice device);

        void onSettingsDeviceMoveClick(ISettingsDevice device);

        void onSettingsDeviceUpdateWifiClick(ISettingsDevice device);
    }

    /**
     * Caches the row's views from item_settings_device so that binding does no lookups.
     */
    static class SettingsDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView mSettingsDeviceTitleTxt;
        private TextView mSettingsDeviceModelStateTxt;
        private TextView mSettingsDevicePowerStateTxt;
        private TextView mSettingsDeviceRoomTxt;
        private Button mSettingsDeviceWinkBtn;
        private Button mSettingsDeviceDeleteBtn;
        private Button mPlaceMoveBtn;
        private TextView mSettingsDeviceSeeNoticeTxt;
        private ImageView mSettingsDeviceRssiLevelImg;
        private LinearLayout mButtonsLayout;
        private Button mUpdateWifiBtn;

        SettingsDeviceViewHolder(View itemView) {
            super(itemView);
            mSettingsDeviceTitleTxt = itemView.findViewById(R.id.settings_device_title);
            mSettingsDevicePowerStateTxt = itemView.findViewById(R.id.settings_device_power_state);
            mSettingsDeviceModelStateTxt = itemView.findViewById(R.id.settings_device_model_state);
            mSettingsDeviceRoomTxt = itemView.findViewById(R.id.settings_device_room);
            mSettingsDeviceSeeNoticeTxt = itemView.findViewById(R.id.settings_device_see_notice);
            mSettingsDeviceWinkBtn = itemView.findViewById(R.id.settings_device_report);
            mSettingsDeviceDeleteBtn = itemView.findViewById(R.id.settings_device_delete);
            mPlaceMoveBtn = itemView.findViewById(R.id.settings_device_move);
            mSettingsDeviceRssiLevelImg = itemView.findViewById(R.id.settings_device_rssi_level_image);
            mButtonsLayout = itemView.findViewById(R.id.settings_buttons_layout);
            mUpdateWifiBtn = itemView.findViewById(R.id.settings_device_update_wifi);
        }
    }
}
