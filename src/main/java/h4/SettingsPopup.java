package h4;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

// The settings form, already inflated into the parent: showing and hiding change its visibility.
public class SettingsPopup {
    private final View popupView;

    public SettingsPopup(Activity activity, ViewGroup parent, View popupView) {
        this.popupView = popupView;
    }

    public View getPopupView() {
        return popupView;
    }

    public boolean isPopupShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    public void showPopup() {
        popupView.setVisibility(View.VISIBLE);
    }

    public void hidePopup() {
        popupView.setVisibility(View.GONE);
    }
}
