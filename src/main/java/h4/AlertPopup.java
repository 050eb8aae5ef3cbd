/*
 * A dialog with no title that shows one message with OK and Cancel buttons; either button
 * dismisses it and then passes the click on to a listener, which defaults to the context when that
 * context implements OnClickListener. Each button is tagged with the dialog, so a shared listener
 * can get the dialog back from the clicked view and use getType to tell popups apart.
 */
package h4;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velravo.ourhomemall.R;

public class AlertPopup extends Dialog implements View.OnClickListener {
    private final int type;
    private final View.OnClickListener listener;

    public AlertPopup(Context context, int type, String message) {
        this(context, type, message, context instanceof View.OnClickListener ? (View.OnClickListener) context : null);
    }

    public AlertPopup(Context context, int type, String message, View.OnClickListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_alert);
        ((TextView) findViewById(R.id.popup_message)).setText(message);
        for (int id : new int[]{R.id.confirm_ok, R.id.confirm_cancel}) {
            View button = findViewById(id);
            button.setTag(this);
            button.setOnClickListener(this);
        }
    }

    public AlertPopup setCancelVisibility(int visibility) {
        findViewById(R.id.confirm_cancel).setVisibility(visibility);
        return this;
    }

    public int getType() {
        return type;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
