/*
 * Click listener with two behaviours, chosen by the constructor. Kind 0 opens the store listing
 * for a package name. It tries the market URI first and falls back to a web address when no
 * activity handles that. Kind 1 builds a menu item carrying a toolbar's title once, and on each
 * click hands it to the toolbar's window callback as a selected menu item.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.quasarel.sdcardtesterpro.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final byte kind;
    /**
     * The package name string for kind 0, or the prebuilt ToolbarMenuItem for kind 1.
     */
    public final Object payload;
    public final Object owner;

    public ClickHandler(MainActivity mainActivity, String str) {
        this.kind = 0;
        this.owner = mainActivity;
        this.payload = str;
    }

    public ClickHandler(ToolbarWrapper wrapper) {
        this.kind = 1;
        this.owner = wrapper;
        Context context = wrapper.anchor.getContext();
        // The title is read once here, so later title changes don't reach the item.
        CharSequence title = wrapper.title;
        // Menu item standing for the toolbar title
        ToolbarMenuItem item = new ToolbarMenuItem();
        item.numericModifiers = 4096;
        item.alphabeticModifiers = 4096;
        item.iconTintList = null;
        item.iconTintMode = null;
        item.hasIconTint = false;
        item.hasIconTintMode = false;
        item.flags = 16;
        item.context = context;
        item.title = title;
        this.payload = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                String str = (String) this.payload;
                try {
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + str + "&utm_source=sd_card_test_pro")));
                    return;
                } catch (ActivityNotFoundException e) {
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + str + "&utm_source=sd_card_test_pro")));
                    return;
                }
            default:
                ToolbarWrapper wrapper = (ToolbarWrapper) this.owner;
                Window.Callback callback = wrapper.callback;
                // Nothing is dispatched without a callback or while wrapper.open is false.
                if (callback == null || !wrapper.open) {
                    return;
                }
                // The same item instance is passed on every click.
                callback.onMenuItemSelected(0, (ToolbarMenuItem) this.payload);
                return;
        }
    }
}
