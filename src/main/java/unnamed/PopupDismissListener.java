/*
 * Cleans up after a spinner dropdown popup. When the popup is dismissed, the layout listener
 * registered on the anchor view's tree observer is removed, so it stops getting global layout
 * callbacks once the popup is gone.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final SpinnerDropdown owner;
    public final PopupLayoutListener layoutListener;

    public PopupDismissListener(SpinnerDropdown dropdown, PopupLayoutListener listener) {
        this.owner = dropdown;
        this.layoutListener = listener;
    }

    @Override
    public final void onDismiss() {
        SpinnerDropdown dropdown = this.owner;
        ViewTreeObserver observer = dropdown.anchorView.getViewTreeObserver();
        if (observer != null) {
            observer.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
