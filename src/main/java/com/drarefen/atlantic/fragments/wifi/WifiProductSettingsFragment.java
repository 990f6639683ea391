/*
 * Moves the phone onto the product's own Wi-Fi network. Once location permission is granted and
 * the GPS provider is on, it scans and looks for exactly one SSID made of the product's Wi-Fi
 * name, an underscore and four letters or digits, then joins it with the product's password.
 * Before Android Q the join goes through WifiConnectionManager with this fragment as the listener;
 * from Q on it subscribes to a Completable. Success opens WifiPhoneConnectionActivity and finishes
 * the host activity. When permission is refused, a parameters layout is shown instead. Permission
 * and settings results come back through the callbacks, which call tryToConnect again.
 */
package com.drarefen.atlantic.fragments.wifi;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.wifi.WifiPhoneConnectionActivity;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.PermissionHelper;
import com.drarefen.atlantic.managers.TestWifiConnectionManager;
import com.drarefen.atlantic.managers.WifiConnectionManager;
import com.drarefen.atlantic.models.WifiProductType;

import io.reactivex.CompletableObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WifiProductSettingsFragment extends DefaultFragment implements WifiConnectionManager.OnWifiStateChangedListener {

    public static final String TAG = "WifiProductSettingsFragment";
    /**
     * These request codes tell the permission request and the two settings screens apart in the
     * result callbacks.
     */
    private static final int PERMISSION_FINE_LOCATION = 100;
    private static final int REQUEST_APP_SETTINGS = 1000;
    private static final int REQUEST_LOCATION_SETTINGS = 1001;
    private WifiProductType mProductType;
    private Button mParamsBtn, mConnectBtn;
    private FrameLayout mWifiConnectionLayout;
    private LinearLayout mWifiParamsLayout;
    private TextView mWifiNameTxt, mWifiPasswordTxt;
    private TextView mAuthorizePermTxt;
    /**
     * Holds the SSID the phone is on before any join attempt, and is passed on to the next step.
     */
    private String mCurrentSSID;
    private boolean isWifiUpdate = false;
    /**
     * Set once the user opens the system Wi-Fi settings. onResume checks it to reveal the connect
     * button when the user comes back.
     */
    private boolean clickedParams = false;

    /**
     * Stores the product type and the update flag under the "productType" and "updateWifi" keys
     * read in onActivityCreated.
     */
    public static WifiProductSettingsFragment newInstance(final WifiProductType productType, final boolean isWifiUpdate) {
        final Bundle args = new Bundle();
        args.putSerializable("productType", productType);
        args.putBoolean("updateWifi", isWifiUpdate);
        final WifiProductSettingsFragment fragment = new WifiProductSettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_wifi_product_settings, container, false);
        mWifiConnectionLayout = rootView.findViewById(R.id.wifi_connection_layout);
        mWifiParamsLayout = rootView.findViewById(R.id.layout_params);
        mWifiNameTxt = rootView.findViewById(R.id.wifi_name_textView);
        mWifiPasswordTxt = rootView.findViewById(R.id.wifi_password_textView);
        mAuthorizePermTxt = rootView.findViewById(R.id.authorize_permission_textView);
        mParamsBtn = rootView.findViewById(R.id.permission_button);
        mConnectBtn = rootView.findViewById(R.id.connect_button);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            mProductType = (WifiProductType) getArguments().getSerializable("productType");
            isWifiUpdate = getArguments().getBoolean("updateWifi", false);
        }
        // Without a product type, no text is set and no click listener is attached.
        if (mProductType == null) return;

        // Captured before any join attempt changes the phone's network.
        mCurrentSSID = WifiConnectionManager.getInstance().getCurrentSsid(getContext());
        mWifiNameTxt.setText(mProductType.getWifiName());
        mWifiPasswordTxt.setText(mProductType.getWifiPassword());

        // Without permission, an explanation popup comes first, and its OK button leads to
        // requestPermission.
        if (!PermissionHelper.INSTANCE.hasPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION)) {
            showExplicativePopup();
        } else {
            tryToConnect();
        }
        mParamsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedParams = true;
                // Manual route: the user joins the product network in system settings, and the
                // connect button appears on return.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        mConnectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves on without scanning, using whatever network the phone is on by then.
                goToWifiPhoneConnectionStep();
            }
        });

        mAuthorizePermTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no rationale is due, the system may no longer show the request dialog, so
                // the user is sent to this app's settings page. The return is handled under
                // REQUEST_APP_SETTINGS.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    final Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_APP_SETTINGS);
                } else {
                    requestPermission();
                }
            }
        });
    }

    /**
     * Passes the product, the starting SSID and the update flag, then finishes the host activity.
     */
    private void goToWifiPhoneConnectionStep() {
        if (getActivity() == null) return;
        final Intent intent = new Intent(getContext(), WifiPhoneConnectionActivity.class);
        intent.putExtra("productType", mProductType);
        intent.putExtra("currentSSID", mCurrentSSID);
        intent.putExtra("updateWifi", isWifiUpdate);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * Returns true when the scan may go ahead. That is the case when the permission is missing,
     * because the permission flow covers that case, or when the GPS provider is enabled. Otherwise
     * it shows a dialog and returns false. The dialog's settings button returns under
     * REQUEST_LOCATION_SETTINGS, and its cancel button leaves the screen waiting.
     */
    private boolean checkLocationSettings(final Context context) {
        if (!PermissionHelper.INSTANCE.hasPermission(context,Manifest.permission.ACCESS_FINE_LOCATION)) return true;
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setIcon(R.drawable.ic_location);
        alertDialog.setTitle(R.string.activate_location);
        alertDialog.setMessage(R.string.activate_location_explanation);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.access_parameters), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_LOCATION_SETTINGS);
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // clickedParams is never cleared, so every later resume applies this styling again.
        if (clickedParams) {
            mConnectBtn.setVisibility(View.VISIBLE);
            mParamsBtn.setBackgroundResource(R.drawable.background_rounded_button_white);
            mParamsBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * The popup cannot be cancelled, so the user can only close it with OK, which always goes on
     * to the permission request.
     */
    private void showExplicativePopup() {
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setMessage(R.string.authorize_location_permission_explanation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        requestPermission();
                    }
                })
                .show();
    }

    /**
     * If the permission was granted in the meantime, the request is skipped and the connection
     * attempt starts right away.
     */
    private void requestPermission() {
        if (getContext() == null) return;
        if (!PermissionHelper.INSTANCE.hasPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_FINE_LOCATION
            );
        } else {
            tryToConnect();
        }
    }

    private void tryToConnect() {
        // While location is off, nothing changes here; the dialog's return path calls this method
        // again.
        if (!checkLocationSettings(getContext())) return;
        // The layouts switch to the connection view before the scan starts.
        mWifiParamsLayout.setVisibility(View.GONE);
        mWifiConnectionLayout.setVisibility(View.VISIBLE);
        if (getContext() == null) return;
        WifiConnectionManager.getInstance().scanWifi(getContext(), new WifiConnectionManager.WifiScanListener() {
            @Override
            public void onWifiScanFinished(List<ScanResult> scanResults, final boolean success) {
                // The scan receiver is released on the first result, so each call handles a single
                // scan.
                WifiConnectionManager.getInstance().unregisterScanReceiver(getContext());
                if (success) {
                    checkWifis(scanResults);
                } else {
                    showErrorDialog(getString(R.string.wifi_scan_failed));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both registrations on the shared manager instance when the fragment is
        // destroyed.
        WifiConnectionManager.getInstance().unregister();
        WifiConnectionManager.getInstance().unregisterScanReceiver(getContext());
    }

    /**
     * An empty scan, several matching products or no match each show their own error, which ends
     * the screen. Exactly one match is joined with the product's Wi-Fi password.
     */
    private void checkWifis(final List<ScanResult> scanResults) {
        if (scanResults.isEmpty()) {
            showErrorDialog(getString(R.string.wifi_scan_empty));
            return;
        }
        final List<ScanResult> products = new ArrayList<>();
        // matches() needs the whole SSID to fit. For example, if getWifiName() returned "Prod",
        // then "Prod_A1b2" matches, while "Prod_A1b" and "Prod_A1b2x" do not.
        final Pattern pattern = Pattern.compile(mProductType.getWifiName() + "_[a-zA-Z0-9]{4}");
        for (ScanResult result : scanResults) {
            if (pattern.matcher(result.SSID).matches()) {
                products.add(result);
            }
        }
        if (products.size() > 1) {
            showErrorDialog(getString(R.string.wifi_error_multi_product));
        } else if (!products.isEmpty()) {
            // The capabilities string is only passed on by the pre-Q path.
            connectToWifi(products.get(0).SSID, mProductType.getWifiPassword(), products.get(0).capabilities);
        } else {
            showErrorDialog(getString(R.string.device_wifi_not_found));
        }
    }

    private void showErrorDialog(final String errorMessage) {
        // Skips the dialog when the fragment is no longer attached, for example when a scan or
        // connection result arrives after removal.
        if (!isAdded()) return;
        new AlertDialog.Builder(getContext())
                .setCancelable(false)
                .setTitle(R.string.error)
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // OK finishes the host activity, so every error ends this step of the
                        // flow.
                        if (getActivity() != null) {
                            ((DefaultActivity) getActivity()).finish();
                        }
                    }
                }).show();
    }

    private void connectToWifi(final String ssid, final String password, final String capabilities) {
        // Chooses between the listener-based manager below Android Q and the Completable-based one
        // from Q on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Registering this fragment is what routes the result to onConnectionSuccess or
            // onConnectionError.
            WifiConnectionManager.getInstance().register(this);
            WifiConnectionManager.getInstance().connectToWifi(requireContext(), ssid, password, capabilities);
        } else {
            TestWifiConnectionManager.getINSTANCE().connectToWifi(requireContext(), ssid, password, false)
                    .subscribe(new CompletableObserver() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is added to the disposables collection inherited
                            // from DefaultFragment.
                            disposables.add(d);
                        }

                        @Override
                        public void onComplete() {
                            goToWifiPhoneConnectionStep();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showErrorDialog(getString(R.string.connection_to_wifi_error));
                        }
                    });
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_APP_SETTINGS:
                // Back from the app details page: if permission is still denied, the parameters
                // layout returns; otherwise the scan starts.
                if (!PermissionHelper.INSTANCE.hasPermission(getContext(),Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mWifiParamsLayout.setVisibility(View.VISIBLE);
                    mWifiConnectionLayout.setVisibility(View.INVISIBLE);
                } else {
                    tryToConnect();
                }
                break;
            case REQUEST_LOCATION_SETTINGS:
                // Runs whatever the result code; if location is still off, checkLocationSettings
                // shows its dialog again.
                tryToConnect();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_FINE_LOCATION:
                // An empty grantResults array, as happens when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    tryToConnect();
                } else {
                    mWifiConnectionLayout.setVisibility(View.GONE);
                    mWifiParamsLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onConnectionSuccess(final String wifiSSID) {
        // Unregisters before leaving, so the manager sends no further callbacks to this fragment.
        WifiConnectionManager.getInstance().unregister();
        goToWifiPhoneConnectionStep();
    }

    @Override
    public void onConnectionError(final WifiConnectionManager.WifiError wifiError) {
        // Every WifiError value produces the same message.
        showErrorDialog(getString(R.string.connection_to_wifi_error));
    }
}
