package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class DialogFactory
{
    static AlertDialog createAboutDialog(Context context)
    {
        final String appName = context.getString(R.string.app_name);
        final String title = context.getString(R.string.about_dialog_title, appName);

        // The same theme wrapper is used for inflation and for the builder, so the content view
        // and the dialog frame share the AboutDialog style.
        final Context contextThemeWrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View view = View.inflate(contextThemeWrapper, R.layout.about_dialog, null);

        final TextView tvVersion = view.findViewById(R.id.app_version);
        if (tvVersion != null)
        {
            // The version is read from the package manager at runtime; the format string places it
            // into the resource text.
            final String versionName = getAppVersion(context);
            final String text = context.getString(R.string.about_dialog_app_version, versionName);

            // The text is parsed as HTML, so markup in the resource string is rendered rather than
            // shown literally.
            tvVersion.setText(Html.fromHtml(text));
        }

        final TextView tvCredit = view.findViewById(R.id.app_developer);
        if (tvCredit != null)
        {
            final String text = context.getString(R.string.about_dialog_developed_by, "<b>exampledev</b>");
            tvCredit.setText(Html.fromHtml(text));
            // The credit line is made visible here, so it appears even if the layout hides it by
            // default.
            tvCredit.setVisibility(View.VISIBLE);
        }

        final TextView buildVersion = view.findViewById(R.id.build_version);
        if (buildVersion != null)
        {
            // Unlike the version and credit lines, the build string is set as plain text, without
            // HTML parsing.
            final String text = context.getString(R.string.about_dialog_build_version, "4.6.2/336");
            buildVersion.setText(text);
        }

        final TextView copyright = view.findViewById(R.id.copyright);
        if (copyright != null)
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));

        final View aboutSeparator = view.findViewById(R.id.about_separator);
        if (aboutSeparator != null)
            aboutSeparator.setVisibility(View.VISIBLE);

        final View aboutAndromo = view.findViewById(R.id.about_andromo);
        if (aboutAndromo != null)
            aboutAndromo.setVisibility(View.GONE);

        final View andromoLogo = view.findViewById(R.id.andromo_logo);
        if (andromoLogo != null)
            andromoLogo.setVisibility(View.GONE);

        final View andromoBanner = view.findViewById(R.id.andromo_banner);
        if (andromoBanner != null)
            andromoBanner.setVisibility(View.GONE);

        final TextView customText = view.findViewById(R.id.custom_text);
        if (customText != null)
            customText.setVisibility(View.GONE);

        AudioLogger.isEnabled();

        final View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null)
            analyticsNotice.setVisibility(View.GONE);

        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(contextThemeWrapper)
            .setTitle(title)
            .setView(view)
            .setPositiveButton(android.R.string.ok, null)
            .setIcon(R.drawable.ic_launcher_icon)
            .create();
    }

    /**
     * Returns this package's versionName, or the initial empty string when the package manager
     * throws NameNotFoundException.
     */
    private static String getAppVersion(Context context)
    {
        String versionName = "";
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
        }
        catch (final PackageManager.NameNotFoundException ignored)
        {
        }
        return versionName;
    }
}
