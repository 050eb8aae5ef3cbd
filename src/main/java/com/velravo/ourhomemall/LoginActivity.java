/*
 * Runs the login step: it decides whether to show a permission screen or sign in, then sends a
 * sign-in request and opens MainActivity from the reply. On create it reads the isNativeCalled
 * extra and sets the layout. It then either adds a permission fragment or calls signIn, depending
 * on the stored "initPermission" flag. signIn reads "id,name" from the raw profile XML and posts
 * device details and the group id to the publicApps endpoint under request code 7. resultListener
 * parses the reply, resolves the home URL and compares versions, then shows an update popup or
 * launches MainActivity. Fields filled from the reply are reused by onClick when the user declines
 * an optional update.
 */
package com.velravo.ourhomemall;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velravo.ourhomemall.common.MeerueUtils;

import app.permission.PermissionAcceptFragment;
import app.permission.PermissionHelperFragment;
import app.permission.PermissionUtils;

import h4.AlertPopup;
import h4.ApiResult;
import h4.HttpTask;
import h4.Logger;
import h4.SettingsPopup;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serves as the click listener for both the settings popup buttons and the AlertPopup buttons;
 * onClick tells them apart by view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private AlertDialog.Builder dialogBuilder;
    private SettingsPopup settingsPopup;
    private CheckBox useHomeCheckBox;
    /**
     * Holds profileValue split on commas: index 0 becomes groupId and index 1 becomes userName.
     */
    private String[] tokens;
    private EditText urlInput;
    private EditText commonInput;
    private EditText portalInput;
    private String groupId;
    private String userName;
    /**
     * Copy of the stored "initPermission" flag. It is forced to false when isNativeCalled is set,
     * so the permission UI is shown again.
     */
    boolean permissionChecked = false;

    /**
     * The following values are filled by resultListener.onSuccess from the publicApps reply and
     * read again when the update popup's cancel button continues on to MainActivity.
     */
    private String homeUrl;
    private String userModel;
    private String appList;
    private String serverVersion;
    private String appVersion;
    private String savedVersion;
    /**
     * Copied from the launching intent in onCreate and forwarded to MainActivity only when
     * non-null.
     */
    private String executeUrl;
    private String path;

    public XmlPullParserFactory xmlParserFactory;
    String profileValue;
    /**
     * Read from the intent extra before init runs, because initLayout and checkPermission both
     * consult it.
     */
    private boolean isNativeCalled = false;
    /**
     * The helper fragment added with a back stack entry; showLoginFragment pops it and clears this
     * reference.
     */
    PermissionHelperFragment previousFragment;
    FragmentManager fragmentManager;
    PermissionAcceptFragment loginFragment;
    FragmentManager fragmentManagerCompat;
    FragmentTransaction fragmentTransaction;
    private static final String TAG = "##" + LoginActivity.class.getSimpleName();

    /**
     * Reached only on API level M and above, through initLayout. When the flag is unset, it adds
     * PermissionHelperFragment to root_layout on the back stack so showLoginFragment can pop it
     * later. Otherwise it signs in straight away.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        permissionChecked = AppConfig.getInstance(getApplicationContext()).getBoolean("initPermission");

        if (isNativeCalled) {
            permissionChecked = false;
        }

        if (!permissionChecked) {
            previousFragment = new PermissionHelperFragment();
            fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().add(R.id.root_layout, previousFragment).addToBackStack(null).commit();
        } else {
            signIn();
        }
    }

    /**
     * Walks every event up to END_DOCUMENT and takes the text of any id and name start tags at any
     * depth; a later tag of the same name overwrites an earlier one. For example, id "g1" and name
     * "a" give "g1,a". A missing tag leaves its field null, which concatenates as "null", giving
     * "g1,null".
     */
    private String parseProfile(XmlPullParser parser)
            throws IOException, XmlPullParserException {


        int eventType = parser.getEventType();
        ProfileEntry profileEntry = new ProfileEntry();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {

                String elementName = parser.getName();

                if (elementName.equals("id")) {
                    // nextText leaves the parser on the matching END_TAG, so the parser.next() at
                    // the bottom of the loop moves past it.
                    profileEntry.id = parser.nextText();

                } else if (elementName.equals("name")) {
                    profileEntry.name = parser.nextText();
                }

            }
            eventType = parser.next();
        }

        return profileEntry.id + "," + profileEntry.name;
    }

    private class ProfileEntry {
        public String id;
        public String name;
    }


    /**
     * Looks through the public fields of PermissionUtils by reflection for one named "profile".
     * Its result is only logged by init, and any exception yields false.
     */
    private boolean hasProfileField() {

        try {
            Field[] fields = PermissionUtils.class.getFields();

            Log.d(TAG, "hasProfileField: fields.length : " + fields.length);

            for (int i = 0; i < fields.length; i++) {

                Logger.debug(TAG, "field[" + i + "] : " + fields[i].getName());
                if (fields[i].getName().equals("profile")) {
                    Logger.debug(TAG, "hasProfileField() -> exists");
                    return true;
                }
            }

            return false;
        } catch (Exception e) {

            Log.d(TAG, "hasProfileField: e : " + e.getMessage());

            return false;
        }
    }

    /**
     * Parses R.raw.profile with a pull parser that is not namespace-aware and stores the "id,name"
     * result in profileValue. Parse and IO errors are printed, and try-with-resources closes the
     * stream.
     */
    private void loadProfileXml() {

        try (InputStream profileStream = openProfileStream()) {

            Logger.debug(TAG, "loadProfileXml() start");

            xmlParserFactory = XmlPullParserFactory.newInstance();
            xmlParserFactory.setNamespaceAware(false);

            XmlPullParser parser = xmlParserFactory.newPullParser();
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(profileStream, null);

            profileValue = parseProfile(parser);

            Logger.debug(TAG, "loadProfileXml() -> profileValue : " + profileValue);
            Logger.debug(TAG, "loadProfileXml() end");

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs after the try block whether parsing succeeded or not.
        MeerueUtils.exitIfRooted(this);
    }

    /**
     * Returns null when the raw resource cannot be opened; the exception is only printed.
     */
    private InputStream openProfileStream() {
        try {
            return getResources().openRawResource(R.raw.profile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sets the layout and then branches on API level. Below M, runtime permissions do not apply,
     * so it shows PermissionAcceptFragment directly or signs in. From M up it defers to
     * checkPermission.
     */
    private void initLayout() {

        setContentView(R.layout.activity_login_b2c);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            permissionChecked = AppConfig.getInstance(getApplicationContext()).getBoolean("initPermission");

            if (isNativeCalled) {
                permissionChecked = false;
            }

            if (!permissionChecked) {
                showLoginFragment(isNativeCalled, true, true, true);

            } else {
                signIn();
            }

        } else {
            checkPermission();
        }

    }

    /**
     * Called from onCreate and again from onRequestPermissionsResult once permissions are granted;
     * each call re-sets the layout and re-reads the stored flag.
     */
    private void init() {

        Log.d(TAG, "init: hasProfileField() : " + hasProfileField());

        initLayout();
    }

    /**
     * Handles only request code 7, which is the publicApps call made by signIn.
     */
    private HttpTask.ResultListener resultListener = new HttpTask.ResultListener() {
        @Override
        public void onFailure(ApiResult result) {
            // This popup is type 0 and has this activity as its listener, so its OK reaches
            // onClick, which returns without finishing.
            if (result.requestCode == 7) {
                try {
                    new AlertPopup(LoginActivity.this, 0, getString(R.string.text_popup_hankook_not_service), LoginActivity.this).setCancelVisibility(View.GONE).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onSuccess(ApiResult result) {
            // Expects a reply shaped as {"result":"OK","value":{...}}, where value.result of 0
            // means the sign-in succeeded.
            if (result.requestCode == 7) {
                try {
                    JSONObject json = new JSONObject(result.response);

                    if (json.getString("result").equals("OK")) {
                        JSONObject value = json.getJSONObject("value");
                        int ret = value.getInt("result");
                        if (ret == 0x00005004) {//접속가능한 앱이 없습니다.
                            // Type 102 makes onClick finish this activity when OK is tapped.
                            new AlertPopup(LoginActivity.this, 102, getString(R.string.txt_not_execute_app), LoginActivity.this).setCancelVisibility(View.GONE).show();
                            return;
                        } else if (ret != 0) {

                            // Any other non-zero result shows login_fail with no listener, and the
                            // activity stays open.
                            new AlertPopup(LoginActivity.this, 0, getString(R.string.login_fail))
                                    .setCancelVisibility(View.GONE).show();
                            return;
                        }

                        JSONObject appInfo = value.getJSONObject("appInfo");
                        int forceUpdate = appInfo.getInt("updateType");

                        homeUrl = value.getString("homeURL");
                        // setServerUrl always stores a trailing slash, so the leading slash is
                        // dropped before joining. For example, "base/" and "/m/home" give
                        // "base/m/home".
                        if (homeUrl.startsWith("/")) {
                            homeUrl = AppConfig.getInstance(LoginActivity.this).getServerUrl() + homeUrl.substring(1);
                        }

                        userModel = value.getString("userModel");
                        appList = value.getString("appList");

                        // appList is itself a JSON array string, and only the first element's
                        // VERSION is read. An empty array throws JSONException, which the outer
                        // catch turns into a MainActivity launch carrying publicAppsJsonError.
                        JSONArray appListJson = new JSONArray(appList);

                        if (appListJson.getJSONObject(0).has("VERSION")) {
                            savedVersion = appListJson.getJSONObject(0).getString("VERSION");
                        }


                        // Compares appInfo.version with the installed versionName as an exact
                        // string match. On a mismatch, updateType 1 shows popup 103 with no cancel
                        // button, so the update is forced. updateType 2 shows it with cancel, so
                        // the update is optional. Any other value falls through to the launch. An
                        // exception in this block is printed and the launch still goes ahead.
                        try {
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            appVersion = info.versionName;

                            serverVersion = appInfo.getString("version");

                            if (!appInfo.getString("version").equals(appVersion)) {

                                path = appInfo.getString("path");

                                if (forceUpdate == 1) {
                                    new AlertPopup(LoginActivity.this, 103,
                                            getString(R.string.confirm_version_mismatch), LoginActivity.this).setCancelVisibility(View.GONE).show();
                                    return;
                                } else if (forceUpdate == 2) {
                                    new AlertPopup(LoginActivity.this, 103,
                                            getString(R.string.confirm_version_mismatch), LoginActivity.this).setCancelVisibility(View.VISIBLE).show();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        // The short extra keys are read by MainActivity. finish removes login from
                        // the back stack.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.putExtra("hu", homeUrl);
                        intent.putExtra("um", userModel);
                        intent.putExtra("al", appList);
                        intent.putExtra("id", groupId);
                        intent.putExtra("ver", serverVersion);
                        intent.putExtra("edu", path);
                        intent.putExtra("sav", savedVersion);
                        if (executeUrl != null) {
                            intent.putExtra("executeUrl", executeUrl);
                        }

                        LoginActivity.this.startActivity(intent);
                        LoginActivity.this.finish();
                    } else {
                        new AlertPopup(LoginActivity.this, 0, getString(R.string.login_fail), LoginActivity.this)
                                .show();

                    }
                } catch (JSONException e) {
                    Log.d(TAG, "onSuccess: e : " + e.getMessage());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("publicAppsJsonError", true);

                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.finish();
                } catch (Exception e) {
                    new AlertPopup(LoginActivity.this, 0, getString(R.string.text_popup_hankook_not_service), LoginActivity.this).setCancelVisibility(View.GONE).show();
                }
            }
        }
    };


    /**
     * Pops the helper fragment first if one was added, then adds a fresh PermissionAcceptFragment
     * with no back stack entry. The fragment gets this activity as context, gets the agreed flag,
     * and has its state cleared before it is committed.
     */
    public void showLoginFragment(boolean agreed, boolean formVisible, boolean agreeChecked, boolean clear) {

        if (previousFragment != null) {
            fragmentManager.popBackStackImmediate();
            previousFragment = null;
        }
        loginFragment = new PermissionAcceptFragment();
        loginFragment.setContext(this);
        loginFragment.setAgreed(agreed);
        loginFragment.clearState();

        fragmentManagerCompat = getFragmentManager();
        fragmentTransaction = fragmentManagerCompat.beginTransaction();
        fragmentTransaction.add(R.id.root_layout, loginFragment);
        fragmentTransaction.commit();
    }

    /**
     * Sign-in depends on profileValue holding a comma. The HTTP reply is delivered to
     * resultListener under request code 7.
     */
    public void signIn() {

        loadProfileXml();

        // For example, "g1,a" gives groupId "g1" and userName "a". A value with no comma yields
        // one token, and tokens[1] throws ArrayIndexOutOfBoundsException.
        tokens = profileValue.split(",");
        groupId = tokens[0];
        userName = tokens[1];

        Logger.debug(TAG, "groupId : " + groupId);
        Logger.debug(TAG, "userName : " + userName);


        // The stored server URL ends with "/", so the API path is appended without a separator.
        String publicAppsUrl = AppConfig.getInstance(this).getServerUrl() + "App/MEERUEAppApi/publicApps";
        Log.d(TAG, "signIn: publicApps : " + publicAppsUrl);
        HttpTask task = new HttpTask(LoginActivity.this, publicAppsUrl, resultListener);
        task.addParam("packageName", getPackageName());
        task.addParam("os", "Android");
        task.addParam("model", MeerueUtils.getDeviceModel());
        task.addParam("osVersion", Build.VERSION.RELEASE);
        task.addParam("manufacturer", Build.MANUFACTURER);
        task.addParam("isAgent", "true");
        task.addParam("groupID", groupId);
        task.setMethod("POST");
        task.execute(7);

    }

    /**
     * Shown when a permission is denied. OK opens this app's details page in settings, falling
     * back to the general application list if that fails. Either OK path and cancel all finish
     * this activity.
     */
    public void showPermissionDialog(Activity a) {

        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.text_for_permission)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();

                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                            finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Returns false until onSettings has looked up the checkbox.
     */
    public boolean isHomeChecked() {
        if (useHomeCheckBox != null) {
            return useHomeCheckBox.isChecked();
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Its View parameter lets it be bound as a click handler; it reruns the whole sign-in,
     * including the profile load and the request.
     */
    public void onB2CHome(View view) {
        signIn();
    }

    /**
     * Dispatches on view id. Branches that do not return fall through to the finish call at the
     * end.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_save) {
            // Both the server and portal URLs are required; the common URL may be left empty.
            if (urlInput.getText().length() == 0 || portalInput.getText().length() == 0) {
                new AlertPopup(this, 0, getString(R.string.confirm_url_setting_failed)).setCancelVisibility(View.GONE).show();
                return;
            } else {
                settingsPopup.hidePopup();
                String url = urlInput.getText().toString();
                // Adds a trailing slash so API paths can be appended directly, for example "host"
                // becomes "host/".
                if (!url.endsWith("/")) {
                    url += "/";
                }

                AppConfig.getInstance(this).setServerUrl(url);


                String portal = portalInput.getText().toString();
                if (!portal.endsWith("/")) {
                    portal += "/";
                }

                AppConfig.getInstance(this).setPortalUrl(portal);


                String commonAddress = commonInput.getText().toString();
                AppConfig.getInstance(this).setCommonUrl(commonAddress);


                // When use-home is checked, opens MainActivity with the common URL as home and
                // then finishes. Otherwise it returns and the login screen stays.
                if (isHomeChecked()) {
                    Log.d(TAG, "22222222222222");
                    homeUrl = AppConfig.getInstance(this).getCommonUrl();

                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("hu", homeUrl);

                    LoginActivity.this.startActivity(intent);
                } else {
                    return;
                }
            }

        } else if (v.getId() == R.id.setting_cancel) {
            settingsPopup.hidePopup();
            return;

        } else if (v.getId() == R.id.confirm_ok) {
            // The button's tag holds the AlertPopup it belongs to, and its type selects the
            // action.
            AlertPopup popup = (AlertPopup) v.getTag();

            // Types 101 and 103 open path with ACTION_VIEW, and type 102 does nothing extra; all
            // three then finish. Any other type returns.
            if (popup.getType() == 101) {
                popup.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(intent);
            } else if (popup.getType() == 102) {
                // no app to run: only the activity is closed below
            } else if (popup.getType() == 103) {

                popup.dismiss();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(intent);
            } else {
                return;
            }
        } else if (v.getId() == R.id.confirm_cancel) {
            AlertPopup popup = (AlertPopup) v.getTag();
            // Declining the optional update continues to MainActivity with the values stored by
            // onSuccess. Other types only dismiss the popup and stay.
            if (popup.getType() == 103) {
                Log.d(TAG, "333333333333333");

                popup.dismiss();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                intent.putExtra("hu", homeUrl);
                intent.putExtra("um", userModel);
                intent.putExtra("al", appList);
                intent.putExtra("id", groupId);
                intent.putExtra("ver", serverVersion);
                intent.putExtra("edu", path);
                intent.putExtra("sav", savedVersion);
                if (executeUrl != null) {
                    intent.putExtra("executeUrl", executeUrl);
                }

                LoginActivity.this.startActivity(intent);
            } else {
                popup.dismiss();
                return;
            }
        } else {
            return;
        }
        LoginActivity.this.finish();
    }

    /**
     * exitIfRooted runs before any setup. executeUrl is copied after init, and any exception
     * during setup is only logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate");
        Log.d(TAG, "onCreate");
        MeerueUtils.exitIfRooted(this);

        try {
            Log.d(TAG, "onCreate1: ");
            Intent intent = getIntent();

            isNativeCalled = intent.getBooleanExtra("isNativeCalled", false);
            init();

            Log.d(TAG, "onCreate2: ");

            if (intent.hasExtra("executeUrl") && intent.getStringExtra("executeUrl") != null) {
                executeUrl = intent.getStringExtra("executeUrl");
            }
        } catch (Exception e) {
            Log.d(TAG, "onCreate: e : " + e.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        Logger.info(TAG, "onNewIntent()");
    }

    /**
     * Only request code 1001 is handled. For example, results of {GRANTED, DENIED} give granted =
     * false and show the settings dialog. An all-granted result reruns init.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            // an empty result means the request was interrupted
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {

                try {
                    init();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    showPermissionDialog(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Repeats the exitIfRooted check each time the activity comes to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MeerueUtils.exitIfRooted(this);
    }


    /**
     * The first call inflates the popup, wires save and cancel to this listener, and builds the
     * SettingsPopup. Later calls refill the inputs from AppConfig and show the popup if it is
     * hidden.
     */
    public void onSettings(View v) {
        if (settingsPopup == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a root attaches the view and returns that root, so popup_root is
            // looked up afterwards to get the popup itself.
            View popupView = inflater.inflate(R.layout.popup_settings, findViewById(R.id.root_layout));
            popupView = popupView.findViewById(R.id.popup_root);

            urlInput = popupView.findViewById(R.id.setting_input);
            urlInput.setText(AppConfig.getInstance(this).getServerUrl());

            portalInput = popupView.findViewById(R.id.setting_input_portal);
            portalInput.setText(AppConfig.getInstance(this).getPortalUrl());

            commonInput = findViewById(R.id.setting_input_common);
            commonInput.setText(AppConfig.getInstance(this).getCommonUrl());

            useHomeCheckBox = findViewById(R.id.setting_check_use_home);

            View saveBtn = popupView.findViewById(R.id.setting_save);
            saveBtn.setOnClickListener(this);
            saveBtn.setTag(urlInput);
            saveBtn.setTag(portalInput);


            popupView.findViewById(R.id.setting_cancel).setOnClickListener(this);

            settingsPopup = new SettingsPopup(this, findViewById(R.id.root_layout), popupView);
        } else {
            urlInput = settingsPopup.getPopupView().findViewById(R.id.setting_input);
            urlInput.setText(AppConfig.getInstance(this).getServerUrl());

            portalInput = settingsPopup.getPopupView().findViewById(R.id.setting_input_portal);
            portalInput.setText(AppConfig.getInstance(this).getPortalUrl());

            commonInput = settingsPopup.getPopupView().findViewById(R.id.setting_input_common);
            commonInput.setText(AppConfig.getInstance(this).getCommonUrl());

            if (!settingsPopup.isPopupShowing()) {
                settingsPopup.showPopup();
            }
        }
    }

}
