/*
 * Shows a dialog with one accept button that, when tapped, asks the system for runtime permissions
 * chosen by the device's API level and then calls signIn on the hosting LoginActivity. A click
 * builds the permission list and passes it, with an anonymous PermissionCallback, to
 * startPermissionRequest, which drops permissions that are already granted. If nothing is missing
 * the callback fires at once; otherwise the system dialog is raised with request code 999 and
 * onRequestPermissionsResult later sorts the answer into granted, denied or forever denied. Each
 * outcome stores a boolean under "initPermission" in AppConfig before signing in.
 */
package app.permission;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velravo.ourhomemall.AppConfig;
import com.velravo.ourhomemall.LoginActivity;
import com.velravo.ourhomemall.R;

import h4.Logger;

import listener.PermissionCallback;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
    Fragment for Android M permission management
 */
public class PermissionAcceptFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set by onAttach or setContext; the click callbacks use it to reach AppConfig.
     */
    private Context context;

    /**
     * Kept across view recreation, so onCreateView inflates the layout only the first time and
     * reuses it afterward.
     */
    private View rootView;
    private Button acceptButton;

    private String[] permissions;

    /**
     * Receives the request outcome; while it is null, results arriving in
     * onRequestPermissionsResult are ignored.
     */
    private PermissionCallback callback;

    public PermissionAcceptFragment() {
        // do nothing
    }

    /**
     * Request the missing permissions.
     *
     * @param permissions requesting permissions
     */
    private void requestMissingPermissions(final String[] permissions) {
        // Keeps only the permissions not yet held, e.g. with READ_PHONE_NUMBERS granted and
        // POST_NOTIFICATIONS not, only POST_NOTIFICATIONS is requested.
        final ArrayList<String> missingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(getActivity(), permissions[i])) {
                missingPermissions.add(permissions[i]);
            }
        }

        // With nothing missing no system dialog appears, so permissionGranted runs synchronously
        // inside startPermissionRequest.
        if (missingPermissions.isEmpty()) {
            if (this.callback != null) {
                this.callback.permissionGranted();
            }
        } else {
            final String[] newPermissions = missingPermissions.toArray(new
                    String[missingPermissions.size()]);
            // The request code must match the case in onRequestPermissionsResult; a result with
            // any other code is dropped there.
            requestPermissions(newPermissions, 999);
        }
    }

    /**
     * start permission request
     * set callback interface
     *
     * @param permissions permissions
     * @param callback    callback
     */
    public void startPermissionRequest(final String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        // The callback is stored before requesting because requestMissingPermissions may invoke it
        // immediately.
        this.callback = callback;
        requestMissingPermissions(permissions);
    }

    /**
     * Determines whether the permission is granted.
     *
     * @param context    context
     * @param permission requested permission
     * @return true if permission is granted
     */
    public boolean isPermissionGranted(final Context context, final String permission) {
        // Below API 23 permissions are granted at install time, so this returns true there without
        // asking PermissionChecker.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        Logger.debug("##PermissionAcceptFragment", "onAttach()");
        this.context = ctx;
    }


    public void setContext(Context ctx) {
        this.context = ctx;
    }

    public void setAgreed(boolean b) {

    }

    public void clearState() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("##PermissionAcceptFragment", "onDestroy()");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the accept button is given this listener in onCreateView; any other id does
        // nothing.
        if (viewId == R.id.btn_permission_accept) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Request POST_NOTIFICATIONS only if the API level is 33 or higher
                    permissions = new String[]{
                            Manifest.permission.READ_PHONE_NUMBERS,
                            Manifest.permission.POST_NOTIFICATIONS
                    };
                } else {
                    // don't request POST_NOTIFICATIONS
                    permissions = new String[]{
                            Manifest.permission.READ_PHONE_STATE
                    };
                }

                // All three outcomes store the result under "initPermission" and then sign in
                // through the host, which must be a LoginActivity or the cast fails.
                startPermissionRequest(permissions, new PermissionCallback() {
                    @Override
                    public void permissionForeverDenied() {
                        // Stores false and signs in without calling dismiss, unlike the granted
                        // and denied branches.
                        Log.d("##PermissionAcceptFragment", "permissionForeverDenied");
                        // 'don't ask again' clicked or permissions denied forever
                        AppConfig.getInstance(context).setBoolean("initPermission", false);
                        ((LoginActivity) getActivity()).signIn();
                    }

                    @Override
                    public void permissionGranted() {
                        Log.d("##PermissionAcceptFragment", "permissionGranted Fragment");
                        AppConfig.getInstance(context).setBoolean("initPermission", true);
                        dismiss();
                        ((LoginActivity) getActivity()).signIn();
                    }

                    @Override
                    public void permissionDenied() {
                        Log.d("##PermissionAcceptFragment", "permissionDenied");
                        // permissions denied - user can reject the permission
                        AppConfig.getInstance(context).setBoolean("initPermission", false);
                        dismiss();
                        ((LoginActivity) getActivity()).signIn();
                    }
                });
            } else {
                // Android version is lower than 6.0
                AppConfig.getInstance(context).setBoolean("initPermission", true);
                // Nothing is requested below API 23, so the flag is stored as true straight away.
                dismiss();
                ((LoginActivity) getActivity()).signIn();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.permission_fragment_accept_layout, container, false);
        }

        Logger.debug("##PermissionAcceptFragment", "onCreateView()");
        acceptButton = rootView.findViewById(R.id.btn_permission_accept);

        acceptButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            case 999:
                final List<String> dangerousPermissions = new LinkedList<>();

                // an empty result means the request was interrupted
                boolean granted = grantResults.length > 0;
                // Each denied entry is paired with the permission at the same index, so the two
                // arrays must have equal length.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        dangerousPermissions.add(permissions[i]);
                        granted = false;
                    }
                }

                if (this.callback != null) {
                    if (granted) {
                        this.callback.permissionGranted();
                    } else {
                        for (final String permission : dangerousPermissions) {
                            // The first denied permission for which no rationale should be shown
                            // makes the whole request count as forever denied; e.g. with two
                            // denials where only the second has no rationale,
                            // permissionForeverDenied fires once and permissionDenied is skipped.
                            if (!shouldShowRequestPermissionRationale(permission)) {
                                this.callback.permissionForeverDenied();
                                return;
                            }
                        }
                        this.callback.permissionDenied();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("##PermissionAcceptFragment", "onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("##PermissionAcceptFragment", "onPause()");
    }

}
