/*
 * Shows the about screen: a toolbar with a back arrow, the installed version name, and four
 * tappable rows. The rows open the privacy policy screen, the store listing for this package, a
 * version history dialog, or a prefilled support e-mail. initViews looks up the views, initData
 * themes the toolbar and fills in the version, and initListeners wires the taps, so the later two
 * steps rely on the fields set in initViews. onResume and onPause bracket the visit in StatService
 * and MobclickAgent and log retention and screen events.
 */
package com.quamevo.applockone.module.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.quamevo.applockone.R;
import com.quamevo.applockone.base.BaseActivity;
import com.quamevo.applockone.utils.AppUtils;
import com.quamevo.applockone.utils.PackageInfoUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AboutUsActivity extends BaseActivity {

    /**
     * The three rows are plain RelativeLayouts used only as click targets; initListeners gives
     * each one its action.
     */
    private RelativeLayout rateLayout;
    private RelativeLayout versionHistoryLayout;
    private RelativeLayout gmailLayout;
    private TextView privacyPolicyText;

    private TextView versionText;

    private Toolbar toolbar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.black_24dp);

        rateLayout = (RelativeLayout) findViewById(R.id.rel_rate);

        versionHistoryLayout = (RelativeLayout) findViewById(R.id.rel_version_history);

        gmailLayout = (RelativeLayout) findViewById(R.id.rel_gmail);

        privacyPolicyText = (TextView) findViewById(R.id.privacy_policy);

        versionText = (TextView) findViewById(R.id.about_version);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The toolbar's navigation icon is reported as android.R.id.home. Returning true after
        // finish() marks the tap as handled, and any other item goes to the base handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart is paired with onPageEnd in onPause under the same page name
        // "AboutApplockOne". The two strings must stay equal for the visit time to be measured.
        StatService.onPageStart(this, "AboutApplockOne");
        Map<String, String> label = new HashMap<>();
        label.put("ClassName", "AboutUsActivity");
        // The label map tags the generic "Activitys" event with this class name, so one event name
        // can count every screen. MobclickAgent receives the same map below.
        StatService.onEvent(this, "Activitys", "ClassName", 1, label);
        StatService.onEvent(this, "Heart_Retention", "");

        MobclickAgent.onEvent(this, "Heart_Retention");
        MobclickAgent.onEvent(this, "Activitys", label);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, "AboutApplockOne");
    }

    /**
     * Reads toolbar and versionText, so it needs initViews to have assigned them first, or both
     * calls hit null.
     */
    @Override
    protected void initData() {
        // set theme.
        AppUtils.applyTheme(this, toolbar);

        // show version name.
        versionText.setText(PackageInfoUtils.getVersionName(this));
    }

    @Override
    protected void initListeners() {
        // go to Privacy Policy.
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toPrivacyPolicyIntent = new Intent(AboutUsActivity.this, PrivacyPolicyActivity.class);
                startActivity(toPrivacyPolicyIntent);
            }
        });

        // add listener to rate app button and call google play app.
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: URI asks an installed store app to show this package's listing.
                // FLAG_ACTIVITY_NEW_TASK opens that listing in the store's own task.
                Uri uri = Uri.parse("market://details?id=com.quamevo.applockone");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // startActivity throws ActivityNotFoundException when no app handles market:
                    // links. The catch then falls back to the other store helper in AppUtils with
                    // the same package name, so the tap still goes somewhere.
                    AppUtils.openSamsungAppStore(AboutUsActivity.this, "com.quamevo.applockone");
                }
            }
        });

        // show version history.
        versionHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialogHelper is inherited, not declared here; this row only delegates to it.
                dialogHelper.showVersionHistory();
            }
        });

        // If you have any questions, you can contact us by e-mail.
        gmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mailto = {"support@mail.example"};
                Uri uri = Uri.parse("mailto:support@mail.example");
                // ACTION_SENDTO with a mailto: URI limits the handlers to mail apps, and the
                // recipient comes from the URI itself.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                String app_name = PackageInfoUtils.getAppName(AboutUsActivity.this);
                String version_name = PackageInfoUtils.getVersionName(AboutUsActivity.this);
                String phone_model = "Model:" + android.os.Build.MODEL + "\n";
                String phone_sdk = "SDK: " + android.os.Build.VERSION.RELEASE + "\n";
                String phone_version = "Version: " + version_name + "\n";
                // Locale.getCountry returns an empty string when the default locale has no region,
                // so the "Country:" line can be blank.
                String country = Locale.getDefault().getCountry();
                String language = Locale.getDefault().getLanguage();
                String country_text = "Country: " + country + "\n";
                String language_text = "Language: " + language + "\n";
                // The subject joins the app name and version with a hyphen, for example
                // "AppName-1.2" for version 1.2.
                intent.putExtra(Intent.EXTRA_SUBJECT, app_name + "-" + version_name);
                // The body starts with four blank lines for the user's message, then a dashed
                // separator and the device lines. "SDK:" holds the Android release string, not the
                // API level.
                intent.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n--------------------------------------\n"
                        + phone_model
                        + phone_sdk
                        + phone_version
                        + country_text
                        + language_text);
                try {
                    // When no mail app is installed, the catch swallows the exception and the tap
                    // opens nothing.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No mail app is installed; the tap opens nothing.
                }
            }
        });
    }
}
