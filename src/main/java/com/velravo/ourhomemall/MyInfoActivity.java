/*
 * Shows the signed-in user's name, group and email from intent extras, and lets the user change
 * their password through a ChangePW POST sent under request code 100. signOut hands
 * signOutResultCode back to the caller and closes. A busy flag, set when the request is sent and
 * cleared in either callback, blocks a second request and keeps the form open while one is
 * pending.
 */
package com.velravo.ourhomemall;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import h4.AlertPopup;
import h4.ApiResult;
import h4.HttpTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements HttpTask.ResultListener, View.OnClickListener {
    /**
     * Result code passed back by signOut so the caller can tell a sign-out apart from a plain
     * close.
     */
    public static int signOutResultCode = 0x0100;

    private String userId;

    private View changePassLayout;
    private EditText curPass;
    private EditText newPass;
    private EditText rePass;

    /**
     * While true, changePassword and hideChangePassword return without doing anything.
     */
    private boolean busy = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);


        userId = getIntent().getStringExtra("uid");

        bindViews();
    }

    private void bindViews() {
        ((TextView) findViewById(R.id.name)).setText(getIntent().getStringExtra("un"));
        ((TextView) findViewById(R.id.group)).setText(getIntent().getStringExtra("gn"));
        ((TextView) findViewById(R.id.email)).setText(getIntent().getStringExtra("mail"));

        changePassLayout = findViewById(R.id.changePassLayout);
        curPass = findViewById(R.id.curPass);
        newPass = findViewById(R.id.newPass);
        rePass = findViewById(R.id.rePass);
    }

    public void signOut(View view) {
        setResult(signOutResultCode);
        finish();
    }

    /**
     * Checks that all three fields are filled, then that the new password matches its
     * confirmation. rePass is sent as the new password, which is safe here because it equals
     * newPass at that point.
     */
    public void changePassword(View view) {
        if (busy) return;
        if (curPass.getText().length() == 0 || newPass.getText().length() == 0 || rePass.getText().length() == 0) {
            new AlertPopup(this, 0, getString(R.string.popup_fill_all)).setCancelVisibility(View.GONE).show();
        } else if (!newPass.getText().toString().equals(rePass.getText().toString())) {
            new AlertPopup(this, 0, getString(R.string.popup_fields_different)).setCancelVisibility(View.GONE).show();
        } else {
            requestPasswordChange(curPass.getText().toString(), rePass.getText().toString());
        }
    }

    /**
     * Sets busy before sending so repeated taps are ignored until a callback arrives.
     */
    private void requestPasswordChange(String currentPass, String newPass) {
        busy = true;
        String url = AppConfig.getInstance(this).getServerUrl() + "App/MEERUEAppApi/ChangePW";
        HttpTask task = new HttpTask(this, url, this);
        task.addParam("account", userId);
        task.addParam("password", currentPass);
        task.addParam("newPassword", newPass);
        task.setMethod("POST");
        task.execute(100);
    }

    @Override
    public void onFailure(ApiResult result) {
        if (result.requestCode == 100) {
            // Shows the error message from ApiResult with no listener, then clears busy.
            new AlertPopup(this, 0, result.errorMessage, null).setCancelVisibility(View.GONE).show();
            busy = false;
        }
    }

    @Override
    public void onSuccess(ApiResult result) {
        if (result.requestCode == 100) {
            // busy is cleared first because hideChangePassword returns early while it is set, and
            // the success branch relies on it to close the form.
            busy = false;
            try {
                JSONObject json = new JSONObject(result.response);

                if (json.getString("result").equals("OK")) {
                    JSONObject val = json.getJSONObject("value");

                    int ret = val.getInt("result");
                    if (ret == 0) {
                        hideChangePassword(null);

                        new AlertPopup(this, 0, getString(R.string.popup_password_changed)).setCancelVisibility(View.GONE).show();
                    } else if (ret == 0x00005001) {
                        new AlertPopup(this, 0, getString(R.string.popup_password_mismatch)).setCancelVisibility(View.GONE).show();
                    } else {
                        new AlertPopup(this, 0, getString(R.string.popup_msg_server_error)).setCancelVisibility(View.GONE).show();
                    }
                } else {
                    new AlertPopup(this, 0, getString(R.string.popup_msg_server_error)).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                new AlertPopup(this, 0, getString(R.string.popup_msg_server_error)).setCancelVisibility(View.GONE).show();
            }
        }
    }

    /**
     * Clears the old input before showing the form. The touch listener consumes every touch on the
     * overlay by returning true, and it hides the soft keyboard.
     */
    public void showChangePassword(View view) {
        curPass.setText("");
        newPass.setText("");
        rePass.setText("");

        changePassLayout.setVisibility(View.VISIBLE);
        changePassLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                return true;
            }
        });
    }

    public void hideChangePassword(View view) {
        if (busy) return;
        changePassLayout.setVisibility(View.GONE);
    }

    public void onExitClicked(View view) {
        finish();
    }

    /**
     * The back key closes an open password form before it would leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (changePassLayout.getVisibility() == View.VISIBLE) {
            hideChangePassword(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the password form when OK is tapped on a type 0 popup that has this activity as its
     * listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.confirm_ok) {
            AlertPopup popup = (AlertPopup) v.getTag();
            if (popup.getType() == 0) {
                popup.dismiss();
                hideChangePassword(null);
            }
        }
    }
}
