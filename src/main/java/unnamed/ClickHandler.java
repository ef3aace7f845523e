/*
 * Click listener with two behaviours, chosen by the constructor. Kind 0 opens the store listing
 * for a package name. It tries the market URI first and falls back to a web address when no
 * activity handles that. Kind 2 finishes the activity (a screen's back button).
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quasarel.sdcardtesterpro.MainActivity;

public final class ClickHandler implements View.OnClickListener {
    public final byte kind;
    /**
     * The package name string for kind 0.
     */
    public final Object payload;
    public final Object owner;

    public ClickHandler(MainActivity mainActivity, String packageName) {
        this.kind = 0;
        this.owner = mainActivity;
        this.payload = packageName;
    }

    public ClickHandler(android.app.Activity activity, byte kind) {
        this.kind = kind;
        this.owner = activity;
        this.payload = null;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) this.owner;
                String packageName = (String) this.payload;
                try {
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&utm_source=sd_card_test_pro")));
                    return;
                } catch (ActivityNotFoundException e) {
                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&utm_source=sd_card_test_pro")));
                    return;
                }
            default:
                ((android.app.Activity) this.owner).finish();
                return;
        }
    }
}
