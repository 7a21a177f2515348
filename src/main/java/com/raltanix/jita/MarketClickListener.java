/*
 * Opens an app market search for one publisher's apps when the view is clicked, then closes the
 * upgrade screen. When the intent cannot start, the error is printed and a short toast is shown
 * through the stored context.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class MarketClickListener implements View.OnClickListener
{
    private final Context context;

    MarketClickListener(UpgradeActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    public final void onClick(View v)
    {
        try
        {
            Uri uri = Uri.parse("market://search?q=pub:\"Sample Studio\"");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
            // finish is skipped when startActivity throws, which leaves the screen open.
            activity.finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "无法加载电子市场", Toast.LENGTH_SHORT).show();
        }
    }

    private UpgradeActivity activity;
}
