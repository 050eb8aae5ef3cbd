/*
 * Shows a consent dialog whose image views act as checkboxes for an essential permission, camera,
 * storage and a combined "all" box, then either requests runtime permissions or moves on to login,
 * depending on permissionRequired. onCreateView seeds the camera and storage selections from what
 * the system has already granted and paints the matching check images. onClick toggles these flags
 * and images, refusing to clear a box whose permission the system already holds and explaining
 * such refusals with a toast. The OK button either builds a permission list from the selections
 * and passes it to startPermissionRequest, whose answer comes back through
 * onRequestPermissionsResult under request code 999, or hands the selections to showLoginFragment.
 * Cancel stores essentialAccepted under "initPermission" and finishes the host activity.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.velravo.ourhomemall.AppConfig;
import com.velravo.ourhomemall.LoginActivity;
import com.velravo.ourhomemall.R;

import h4.Logger;

import listener.PermissionCallback;

import androidx.core.content.PermissionChecker;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/*
    Fragment for Android M permission management
 */
public class PermissionHelperFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Log tag taken from the class's simple name.
     */
    static final String TAG = PermissionHelperFragment.class.getSimpleName();

    /**
     * Set in onAttach; onCreateView and onClick use it for permission checks, toasts and
     * AppConfig, so the fragment must be attached before its view is built.
     */
    private Context context;

    /**
     * Kept across view recreation so the layout is inflated only once.
     */
    private View rootView;

    /**
     * These image views serve as checkboxes: the background drawable set on each one is the only
     * visible sign of its state.
     */
    private ImageView essentialCheck;
    private ImageView cameraCheck;
    private ImageView storageCheck;
    private ImageView selectAllCheck;

    /**
     * Reset to true in every onCreateView; OK only continues to login while it is true.
     */
    private boolean essentialChecked = true;
    /**
     * Tracks the combined box, which stays checked while either camera or storage is selected.
     */
    private boolean allChecked = false;

    /**
     * The user's current selections, seeded from the real grant state; OK uses them to decide
     * which permissions to request.
     */
    private boolean cameraGranted = false;
    private boolean storageGranted = false;
    /**
     * Starts false and becomes true only when the essential box is toggled back on; Cancel saves
     * it.
     */
    private boolean essentialAccepted = false;

    private Button cancelButton;
    private Button okButton;

    private String[] permissions;

    private PermissionCallback callback;

    /**
     * Decides whether OK requests permissions or goes to login, and whether the essential box may
     * be unchecked.
     */
    private boolean permissionRequired = false;


    public PermissionHelperFragment() {
        // do nothing
    }

    /**
     * Request the missing permissions.
     *
     * @param permissions requesting permissions
     */
    private void requestMissingPermissions(final String[] permissions) {
        final ArrayList<String> missingPermissions = new ArrayList<>();
        // Keeps only permissions not yet held, so already granted ones are never asked for again.
        for (int i = 0; i < permissions.length; i++) {
            if (!isPermissionGranted(getActivity(), permissions[i])) {
                missingPermissions.add(permissions[i]);
            }
        }

        // With nothing missing, permissionGranted fires synchronously inside
        // startPermissionRequest.
        if (missingPermissions.isEmpty()) {
            if (this.callback != null) {
                this.callback.permissionGranted();
            }
        } else {
            final String[] newPermissions = missingPermissions.toArray(new
                    String[missingPermissions.size()]);
            // The request code must match the case handled in onRequestPermissionsResult.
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
        // The callback is stored before the request because it may be invoked immediately.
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
        // Below API 23 every permission is treated as granted, since they are granted at install.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || PermissionChecker.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        Logger.debug(TAG, "onAttach() context");
        this.context = ctx;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy()");
    }

    @Override
    public void onClick(View v) {
        // An empty message means no toast; branches that return early skip the toast at the end,
        // and the rest fall through to it.
        String strMsg = "";
        int viewId = v.getId();
        if (viewId == R.id.chkbox_enssential) {
            // check essential permission
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // toggle enabled
                essentialChecked = !essentialChecked;
                // Turning the essential box on marks it accepted and returns quietly.
                if (essentialChecked) {
                    // permission changed from DISABLED to ENABLED
                    essentialCheck.setBackgroundResource(R.drawable.check_03);
                    essentialAccepted = true; // permission is 'accepted'
                    return;
                } else {
                    // When the essential permission is mandatory, the toggle is undone so the box
                    // stays checked, and the fall-through toast explains why.
                    if (permissionRequired) {
                        // essential permission mandatory
                        essentialChecked = !essentialChecked;
                        strMsg = getString(R.string.btn_permission_option);
                    } else {
                        // essential permission optional - DISABLED
                        essentialCheck.setBackgroundResource(R.drawable.check_02);
                        essentialAccepted = false; // permission is 'denied'
                        return;
                    }
                }
            } else {
                // Below API 23 none of the boxes change state; each only shows this message.
                strMsg = getString(R.string.btn_permission_already_when_install);
            }

        } else if (viewId == R.id.chkbox_select) {
            // check all permission
            // if permission granted, turn on the CHECK in the checkbox with feedback
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Preset so that the unchecking branch below can show it once for each permission
                // the system already holds.
                strMsg = getString(R.string.btn_permission_include_already_granted);

                // Checking "all" selects both; unchecking clears only what the system has not
                // granted, e.g. with CAMERA granted and storage not, camera stays selected with a
                // toast, storage clears, and allChecked stays true because cameraGranted is still
                // set.
                allChecked = !allChecked;
                if (allChecked) {
                    selectAllCheck.setBackgroundResource(R.drawable.check_03);
                    cameraCheck.setBackgroundResource(R.drawable.check_01);
                    storageCheck.setBackgroundResource(R.drawable.check_01);
                    cameraGranted = true;
                    storageGranted = true;
                    return;
                } else {
                    // check camera permission
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
                    } else {
                        cameraCheck.setBackgroundResource(R.drawable.check_02);
                        cameraGranted = false;
                    }

                    // check storage permission
                    strMsg = getString(R.string.btn_permission_include_already_granted);
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
                    } else {
                        storageCheck.setBackgroundResource(R.drawable.check_02);
                        storageGranted = false;
                    }

                    // The combined box clears only when both selections are off.
                    if (cameraGranted || storageGranted) {
                        allChecked = true;
                    } else {
                        selectAllCheck.setBackgroundResource(R.drawable.check_02);
                        allChecked = false;
                    }
                    return;
                }
            } else {
                strMsg = getString(R.string.btn_permission_already_when_install);
            }
        } else if (viewId == R.id.chkbox_select_camera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Selecting camera also forces the combined box on; clearing it is refused if
                // CAMERA is already granted.
                cameraGranted = !cameraGranted;

                if (cameraGranted) {
                    cameraCheck.setBackgroundResource(R.drawable.check_01);
                    selectAllCheck.setBackgroundResource(R.drawable.check_03);

                    allChecked = true;
                } else {
                    int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        cameraCheck.setBackgroundResource(R.drawable.check_02);
                        cameraGranted = false;

                        // The combined box clears only when storage is also unselected.
                        if (!storageGranted) {
                            // storage disabled
                            // force 'all' to UNCHECK
                            selectAllCheck.setBackgroundResource(R.drawable.check_02);
                            allChecked = false;
                        }
                    } else {
                        // an already granted permission stays checked
                        cameraGranted = true;
                        // The selection is restored, and the toast at the end explains that a
                        // granted permission cannot be unselected.
                        strMsg = getString(R.string.btn_permission_already_granted);
                    }
                }
            } else {
                strMsg = getString(R.string.btn_permission_already_when_install);
            }
        } else if (viewId == R.id.chkbox_select_storage) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Mirrors the camera branch for WRITE_EXTERNAL_STORAGE: selecting forces "all" on,
                // and clearing is refused for a granted permission.
                storageGranted = !storageGranted;
                if (storageGranted) {
                    storageCheck.setBackgroundResource(R.drawable.check_01);
                    selectAllCheck.setBackgroundResource(R.drawable.check_03);

                    allChecked = true;
                } else {
                    int permissionResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                        storageCheck.setBackgroundResource(R.drawable.check_02);
                        storageGranted = false;
                        // The combined box clears only when camera is also unselected.
                        if (!cameraGranted) {
                            // camera disabled
                            // force 'all' to UNCHECK
                            selectAllCheck.setBackgroundResource(R.drawable.check_02);
                            allChecked = false;
                        }
                    } else {
                        // an already granted permission stays checked
                        storageGranted = true;
                        strMsg = getString(R.string.btn_permission_already_granted);
                    }
                }
            } else {
                strMsg = getString(R.string.btn_permission_already_when_install);
            }

        } else if (viewId == R.id.btn_cancel) {
            // save 'accepted' state
            AppConfig.getInstance(context).setBoolean("initPermission", essentialAccepted);

            // finish activity
            ((LoginActivity) getActivity()).finish();
        } else if (viewId == R.id.btn_ok) {
            if (permissionRequired) {
                // request permission if android >= M
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final String[] permissions;
                    // READ_PHONE_STATE is always requested, with CAMERA and WRITE_EXTERNAL_STORAGE
                    // added for each selected box; e.g. only storage selected yields a two-entry
                    // array.
                    if (cameraGranted && !storageGranted) {
                        permissions = new String[]
                                {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA
                                };
                    } else if (storageGranted && !cameraGranted) {
                        permissions = new String[]
                                {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                    } else if (cameraGranted && storageGranted) {
                        permissions = new String[]
                                {
                                        Manifest.permission.READ_PHONE_STATE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                    } else {
                        permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
                    }

                    // All three outcomes store "initPermission" as true and finish the host
                    // activity, so a denial ends it the same way as a grant.
                    startPermissionRequest(permissions, new PermissionCallback() {

                        @Override
                        public void permissionForeverDenied() {
                            Log.d(TAG, "permissionForeverDenied");
                            // 'don't ask again' clicked or permissions denied forever
                            AppConfig.getInstance(context).setBoolean("initPermission", true);
                            ((LoginActivity) getActivity()).finish();

                        }

                        @Override
                        public void permissionGranted() {
                            Log.d(TAG, "permissionGranted");
                            AppConfig.getInstance(context).setBoolean("initPermission", true);
                            ((LoginActivity) getActivity()).finish();
                        }

                        @Override
                        public void permissionDenied() {
                            Log.d(TAG, "permissionDenied");
                            // permissions denied - user can reject the permission
                            AppConfig.getInstance(context).setBoolean("initPermission", true);
                            ((LoginActivity) getActivity()).finish();

                        }
                    });
                } else {
                    // Android version is lower than 6.0
                    AppConfig.getInstance(context).setBoolean("initPermission", true);
                    // Below API 23 nothing is requested; the dialog is dismissed and sign-in
                    // starts directly.
                    dismiss();
                    ((LoginActivity) getActivity()).signIn();
                }
            } else {
                // move to login fragment
                if (essentialChecked) {
                    // The current selections and permissionRequired are passed on, so the login
                    // screen sees the same camera and storage choices shown here.
                    dismiss();
                    ((LoginActivity) getActivity()).showLoginFragment(permissionRequired, cameraGranted, storageGranted, true);
                } else {
                    // Reached only when the essential box is unchecked; the fall-through toast
                    // asks for it before continuing.
                    strMsg = getString(R.string.btn_permission_option);
                }
            }

        }

        // Shows whatever message the branch left, including the refusal and explanation texts set
        // above.
        if (!"".equals(strMsg)) {
            Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // The inflated view is reused on later calls, so the listeners and images below are
            // reapplied to the same views.
            rootView = inflater.inflate(R.layout.permissionhelper_fragment_layout, container, false);
        }

        Logger.debug(TAG, "onCreateView()");

        essentialCheck = rootView.findViewById(R.id.chkbox_enssential);
        selectAllCheck = rootView.findViewById(R.id.chkbox_select);

        cameraCheck = rootView.findViewById(R.id.chkbox_select_camera);
        storageCheck = rootView.findViewById(R.id.chkbox_select_storage);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        okButton = rootView.findViewById(R.id.btn_ok);

        // change image checkbox
        essentialCheck.setOnClickListener(this);
        selectAllCheck.setOnClickListener(this);

        cameraCheck.setOnClickListener(this);
        storageCheck.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Each new view starts with the essential box checked, whatever was chosen before.
        essentialChecked = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Selections start from real grants; below API 23 both count as granted.
            cameraGranted =
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            storageGranted =
                    PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            cameraGranted = true;
            storageGranted = true;
        }
        if (cameraGranted) {
            cameraCheck.setBackgroundResource(R.drawable.check_01);
        } else {
            cameraCheck.setBackgroundResource(R.drawable.check_02);
        }
        if (storageGranted) {
            storageCheck.setBackgroundResource(R.drawable.check_01);
        } else {
            storageCheck.setBackgroundResource(R.drawable.check_02);
        }

        // The combined box starts checked if either permission is selected, e.g. camera granted
        // and storage not gives check_03 on "all".
        if (cameraGranted || storageGranted) {
            // one of at least granted
            allChecked = true;
            selectAllCheck.setBackgroundResource(R.drawable.check_03);
        } else {
            // both denied
            allChecked = false;
            selectAllCheck.setBackgroundResource(R.drawable.check_02);
        }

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
                // Denied entries are matched to the permission at the same index.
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
                            // One denied permission without a rationale makes the whole request
                            // count as forever denied, and permissionDenied is then skipped.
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
}
