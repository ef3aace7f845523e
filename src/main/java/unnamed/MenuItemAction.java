/*
 * Touch forwarder for two kinds of menu view, chosen by actionType: 0 for an action item view, 1
 * for an overflow button. getActionProvider finds the popup that forwarded touches should reach.
 * For an item it goes through the popup callback's presenter; for overflow it uses the presenter's
 * overflow popup. performItemClick opens that popup, and performDefault closes the overflow menu.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.view.menu.ActionMenuItemView;

public final class MenuItemAction extends TouchForwarder {
    public final byte actionType;
    public final View view;

    public MenuItemAction(ActionMenuItemView actionMenuItemView) {
        super(actionMenuItemView);
        this.actionType = 0;
        this.view = actionMenuItemView;
    }

    /**
     * The forwarder is attached to anchor, while button supplies the presenter used by every
     * method.
     */
    public MenuItemAction(OverflowButton button, OverflowButton anchor) {
        super(anchor);
        this.actionType = 1;
        this.view = button;
    }

    @Override
    public final ShowablePopup getActionProvider() {
        switch (this.actionType) {
            case 0:
                PopupCallbackBase callback = ((ActionMenuItemView) this.view).mPopupCallback;
                if (callback != null) {
                    // Assumes any non-null callback is a PresenterPopupCallback; another type
                    // fails with ClassCastException.
                    PresenterPopupCallback presenterCallback = (PresenterPopupCallback) callback;
                    PopupHelper popupHelper = presenterCallback.presenter.actionButtonPopup;
                    if (popupHelper != null) {
                        return popupHelper.getPopup();
                    }
                }
                return null;
            default:
                PopupHelper overflowHelper = ((OverflowButton) this.view).presenter.overflowPopup;
                if (overflowHelper != null) {
                    return overflowHelper.getPopup();
                }
                return null;
        }
    }

    @Override
    public final boolean performItemClick() {
        switch (this.actionType) {
            case 0:
                ActionMenuItemView actionMenuItemView = (ActionMenuItemView) this.view;
                MenuItemInvoker invoker = actionMenuItemView.mItemInvoker;
                // Reports handled only when the invoker accepted the item and the resulting popup
                // is now showing.
                if (invoker != null && invoker.invokeItem(actionMenuItemView.mItemData)) {
                    ShowablePopup actionProvider = getActionProvider();
                    if (actionProvider != null && actionProvider.isShowing()) {
                        return true;
                    }
                }
                return false;
            // The overflow button always reports the click as handled after asking the presenter
            // to show its menu.
            default:
                ((OverflowButton) this.view).presenter.showOverflowMenu();
                return true;
        }
    }

    @Override
    public boolean performDefault() {
        switch (this.actionType) {
            case 1:
                ActionPresenter presenter = ((OverflowButton) this.view).presenter;
                // While an open is still posted, this returns false and leaves the menu alone.
                if (presenter.postedOpenRunnable != null) {
                    return false;
                }
                presenter.hideOverflowMenu();
                return true;
            default:
                // Action item views fall back to the TouchForwarder default.
                return super.performDefault();
        }
    }
}
