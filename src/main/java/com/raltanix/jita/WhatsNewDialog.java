/*
 * Builds, but does not show, an alert dialog for an activity. The dialog holds an inflated layout
 * whose web view shows a fixed HTML message, plus a title and an OK button. Any failure while
 * building yields null instead of an exception.
 */
package com.raltanix.jita;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public final class WhatsNewDialog
{
    public static Dialog create(Activity activity)
    {
        try
        {
            // When a view with that id exists, the layout is attached to it and that view is
            // returned; otherwise the inflated layout itself is returned.
            View view = LayoutInflater.from(activity).inflate(R.layout.whats_new, (ViewGroup)activity.findViewById(R.id.whats_new_root));
            WebView web = (WebView)view.findViewById(R.id.whats_new_content);
            WebSettings settings = web.getSettings();
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.loadData("<font color=#aabbcc><b><font color=#ffffff> <big>&#36825;&#26159;&#65;&#110;&#100;&#114;&#111;&#105;&#100;&#24179;&#21488;&#19978;&#26368;&#21463;&#27426;&#36814;&#65292;&#20063;&#26159;&#26368;&#27969;&#34892;&#30340;&#21513;&#20182;&#27169;&#25311;&#36719;&#20214;&#33;&#32;&#24744;&#21487;&#20197;&#36890;&#36807;&#36825;&#27454;&#38899;&#20048;&#36719;&#20214;&#24377;&#22863;&#21916;&#29233;&#30340;&#27468;&#26354;&#65292;&#25110;&#32773;&#21019;&#20316;&#23646;&#20110;&#24744;&#30340;&#38899;&#20048;&#20316;&#21697;&#12290;&#22914;&#26524;&#24744;&#26159;&#19968;&#20010;&#21513;&#20182;&#29233;&#22909;&#32773;&#65292;&#19968;&#23450;&#26377;&#36807;&#26080;&#27861;&#38543;&#36523;&#25658;&#24102;&#21513;&#20182;&#30340;&#22256;&#24785;&#65292;&#25317;&#26377;&#36825;&#27454;&#36719;&#20214;&#65292;&#24744;&#21487;&#20197;&#38543;&#26102;&#38543;&#22320;&#65292;&#21033;&#29992;&#25163;&#20013;&#30340;&#23433;&#21331;&#25163;&#26426;&#24377;&#22863;&#21513;&#20182;&#33;</big> </font> </b><br/><b>", "text/html", "utf-8");
            // A transparent background lets the dialog's own background show behind the text.
            web.setBackgroundColor(Color.TRANSPARENT);
            // The OK button's click goes to a WhatsNewListener built with the activity, and the
            // caller must show the dialog.
            return new AlertDialog.Builder(activity).setView(view).setTitle("简介").setPositiveButton(android.R.string.ok, new WhatsNewListener(activity)).create();
        } catch (Exception e) {
            // ignore
        }
        // This is reached only when building threw, so callers must check for null.
        return null;
    }
}
