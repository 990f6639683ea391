/*
 * Lists programmable devices with their label and current mode. Every row uses either a phone
 * layout or a tablet card layout, depending on Atlantic.isTablet(). On a tap, a device that needs
 * an action gets a confirmation dialog; confirming applies the action through CommandManager
 * behind a loading screen, until the device mode is reported set. If the device needs no action
 * but its programming can't be edited, an explanatory dialog appears; editable devices are
 * reported to the listener. On tablets the tapped card is also highlighted by recolouring its view
 * tree with selectProgPlace, and the previously highlighted view is restored.
 */
package com.drarefen.atlantic.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.prog.edit.ProgEditFragment;
import com.drarefen.atlantic.helpers.SnackBarHelper;
import com.drarefen.atlantic.managers.CommandManager;
import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.ActionGroupWrapper;
import com.drarefen.atlantic.models.DeviceMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgHomeAdapter extends RecyclerView.Adapter<ProgHomeAdapter.ProgrammationDeviceViewHolder> {
    private static final int PHONE_VIEW = 1;
    private static final int TABLET_VIEW = 2;

    private Context mContext;

    private List<IProgrammableDevice> mDevices = new ArrayList<>();

    /**
     * Item view last highlighted on a tablet, kept so that the next tap can restore its colours.
     */
    private ViewGroup mPreviousClickedViewgroup;

    /**
     * Position of the last tablet tap or of the last in-range setSelectedPosition call;
     * mPreviousClickedDevice holds the matching device.
     */
    private int mPreviousClickedPosition;

    private IProgrammableDevice mPreviousClickedDevice = null;

    /**
     * Row that the tablet layout highlights when bound; -1 highlights none. Only
     * setSelectedPosition changes it, not tablet taps.
     */
    private int mSelectedPosition = -1;

    private OnProgrammationDeviceClickListener mListener;

    public ProgHomeAdapter(Context context, List<IProgrammableDevice> devices, OnProgrammationDeviceClickListener onProgrammationDeviceClickListener) {
        mContext = context;
        mDevices = devices;
        mListener = onProgrammationDeviceClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position returns the same type, so all rows share one layout chosen by screen
        // class.
        return Atlantic.isTablet() ? TABLET_VIEW : PHONE_VIEW;
    }

    @NonNull
    @Override
    public ProgrammationDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(type == PHONE_VIEW ? R.layout.item_programmation_device : R.layout.item_programmation_device_tablet, viewGroup, false);
        return new ProgrammationDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgrammationDeviceViewHolder holder, int position) {
        final IProgrammableDevice device = mDevices.get(position);
        if (device == null) {
            return;
        }

        holder.mDeviceLabelTxt.setText(device.getProgrammationLabel());

        DeviceMode mode = device.getProgrammationMode();
        int resourceId = mode.getStringResource();
        // A mode whose string resource is -1 shows its toString() text instead.
        holder.mDeviceModeTxt.setText(resourceId == -1 ? mode.toString() : mContext.getString(resourceId));

        // This value is captured at bind only to choose the branch. The click handlers call
        // requiresProgAction() again, so the dialog shows the action current at tap time, and
        // showActionDialog ignores a null one.
        final ATAction requiresProgAction = device.requiresProgAction();
        final boolean requiresAction = requiresProgAction != null;

        switch (holder.getItemViewType()) {
            case PHONE_VIEW:
                // Red mode text marks a device whose requiresProgAction() is not null.
                holder.mDeviceModeTxt.setTextColor(ContextCompat.getColor(mContext, device.requiresProgAction() != null ? R.color.red : R.color.secondary_text_color));

                // Show this delimiter only for the first entry
                holder.mTopDelimiter.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                // Show prog detail only if the device prog can be edited
                holder.mDetailImg.setVisibility(device.canEditProg() ? View.VISIBLE : View.INVISIBLE);

                holder.mRootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A required action takes priority over the edit check. The listener is
                        // told only about editable devices with no pending action.
                        if (requiresAction) {
                            showActionDialog(device.requiresProgAction());

                        } else if (!device.canEditProg()) {
                            showProgUnavailableDialog(device);

                        } else if (mListener != null) {
                            mListener.onProgrammationDeviceClicked(device, holder.getAdapterPosition());
                        }
                    }
                });
                break;

            case TABLET_VIEW:
                // The highlight follows mSelectedPosition on every bind. Passing false also resets
                // a reused view that was highlighted for another row.
                boolean isSelected = mSelectedPosition == holder.getAdapterPosition();
                selectProgPlace(isSelected, (ViewGroup) holder.itemView);
                if (isSelected) {
                    mPreviousClickedViewgroup = (ViewGroup) holder.itemView;
                }

                holder.mCardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (requiresAction) {
                            showActionDialog(device.requiresProgAction());

                        } else if (device.canEditProg()) {
                            // The previous view is restored before the new one is coloured, so
                            // only one card looks selected.
                            if (mPreviousClickedViewgroup != null) {
                                selectProgPlace(false, mPreviousClickedViewgroup);
                            }

                            selectProgPlace(true, (ViewGroup) holder.itemView);

                            mPreviousClickedPosition = holder.getAdapterPosition();
                            mPreviousClickedDevice = device;
                            mPreviousClickedViewgroup = (ViewGroup) holder.itemView;

                            // For this ventilation device, ProgEditFragment and every entry above
                            // it on the back stack are popped before the listener runs. mContext
                            // must be a DefaultActivity here, otherwise the cast throws
                            // ClassCastException.
                            if (device instanceof AtlanticAtlanticHeatRecoveryVentilation) {
                                ((DefaultActivity) mContext).getSupportFragmentManager().popBackStack(ProgEditFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            }

                            if (mListener != null) {
                                mListener.onProgrammationDeviceClicked(device, holder.getAdapterPosition());
                            }

                        } else {
                            showProgUnavailableDialog(device);

                        }
                    }
                });

            default:
                break;
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;

        // An out-of-range value such as -1 still replaces mSelectedPosition, but it updates no
        // other field and triggers no refresh, so views change only when they are next bound.
        if (mSelectedPosition >= 0 && mSelectedPosition < mDevices.size()) {
            mPreviousClickedDevice = mDevices.get(selectedPosition);
            mPreviousClickedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    private void showActionDialog(final ATAction action) {
        if (action == null) {
            return;
        }

        new AlertDialog.Builder(mContext)
                .setMessage(action.getDescription())
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The device's single action is wrapped with its label into one action
                        // group, with a simple snack bar built from the OK string attached.
                        ActionGroupWrapper actionGroupWrapper = new ActionGroupWrapper(action.getLabel(), Collections.singletonList(action.getAction()))
                                .snackBar(SnackBarHelper.getSimpleSnackBar(mContext.getString(R.string.ok)));

                        // Show loader until the device mode has been set
                        final Dialog loading = Atlantic.getLoadingScreen(mContext, "");
                        loading.show();

                        // The listener is registered before applyAction so that a mode-set finish
                        // reported during or right after the call still reaches it. It dismisses
                        // the loader and then unregisters itself, so it handles only the first
                        // finish.
                        CommandManager.getInstance().registerDeviceModeListener(new CommandManager.DeviceModeListener() {
                            @Override
                            public void onDeviceModeSetFinish() {
                                loading.dismiss();
                                CommandManager.getInstance().unregisterDeviceModeListener(this);
                            }
                        });

                        CommandManager.getInstance().applyAction(actionGroupWrapper);
                    }
                })
                .show();
    }

    private void showProgUnavailableDialog(IProgrammableDevice device) {
        // The generic prog-mode message is used unless the device supplies its own message.
        String message = mContext.getString(R.string.prog_should_set_prog_mode);

        if (device.getMessageForProgUnavailable() != null) {
            message = device.getMessageForProgUnavailable();
        }

        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.prog_unavailable))
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Walks the whole item view tree depth first, because the TextViews and the CardView may sit
     * inside nested layouts. When value is true: primary-coloured card, white label and other
     * texts, and the mode text in primary on a white background. When false: white card, primary
     * label, secondary-coloured other texts, and white mode text on primary.
     */
    private void selectProgPlace(boolean value, ViewGroup itemView) {
        for (int i = 0; i < itemView.getChildCount(); i++) {
            View child = itemView.getChildAt(i);

            if (child instanceof TextView) {

                if(child.getId() == R.id.item_programmation_device_label_textView) {
                    ((TextView)child).setTextColor(ContextCompat.getColor(mContext, value ? R.color.white :  R.color.colorPrimary));

                } else if(child.getId() == R.id.item_programmation_device_mode_textView) {
                    ((TextView)child).setTextColor(ContextCompat.getColor(mContext, value ? R.color.colorPrimary :  R.color.white));
                    child.setBackgroundColor(ContextCompat.getColor(mContext, value ? R.color.white :  R.color.colorPrimary));

                } else {
                    ((TextView)child).setTextColor(ContextCompat.getColor(mContext, value ? R.color.white :  R.color.secondary_text_color));

                }
            }

            // A CardView is also a ViewGroup, so after its background is set, the recursion below
            // still reaches its children.
            if (child instanceof CardView) {
                ((CardView) child).setCardBackgroundColor(ContextCompat.getColor(mContext, value ? R.color.colorPrimary : R.color.white));
            }

            if (child instanceof ViewGroup) {
                selectProgPlace(value, (ViewGroup) child);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    static class ProgrammationDeviceViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mRootLayout;

        View mTopDelimiter;

        ImageView mDetailImg;

        TextView mDeviceLabelTxt;

        TextView mDeviceModeTxt;

        CardView mCardView;

        /**
         * One holder serves both layouts: phone rows use mRootLayout, the delimiter and the detail
         * image, and tablet rows use mCardView.
         */
        ProgrammationDeviceViewHolder(@NonNull View itemView) {
            super(itemView);

            mRootLayout = itemView.findViewById(R.id.item_prog_root_layout);

            mTopDelimiter = itemView.findViewById(R.id.item_programmation_device_top_delimiter);
            mDeviceLabelTxt = itemView.findViewById(R.id.item_programmation_device_label_textView);
            mDeviceModeTxt = itemView.findViewById(R.id.item_programmation_device_mode_textView);
            mDetailImg = itemView.findViewById(R.id.item_programmation_device_detail_imageView);
            mCardView = itemView.findViewById(R.id.item_programmation_device_cardview);
        }
    }

    public interface OnProgrammationDeviceClickListener {
        void onProgrammationDeviceClicked(IProgrammableDevice device, int position);

    }

}
