/*
 * Opens a fixed store page in a browser when the bound view is clicked, then closes the upgrade
 * screen; if the intent cannot start, the error is printed and a short toast is shown through the
 * stored context.
 */
package com.raltanix.jita;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class BuyClickListener implements View.OnClickListener
{
    private final Context context;

    BuyClickListener(UpgradeActivity activity, Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    public final void onClick(View v)
    {
        try
        {
            Uri uri = Uri.parse("http://www.androidlicenser.com/store_fronts/29/buy");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            activity.startActivity(intent);
            // finish only runs once startActivity has returned, so the screen stays open when no
            // app can take the link.
            activity.finish();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(context, "无法加载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    private UpgradeActivity activity;
}
