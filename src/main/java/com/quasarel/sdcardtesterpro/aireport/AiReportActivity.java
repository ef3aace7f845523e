/*
 * Builds the AI report screen for the result ids passed in the launching intent and starts loading
 * the report. attachBaseContext runs first and may swap in the saved language, then onCreate wires
 * the views, reads the Pro flag and hands a ReportBuilder to ReportExecutor.executor together
 * with a TaggedFunction bound to this activity. setBusy is the single switch for the busy
 * state: it drives the progress bar and both export buttons from isPro, so isPro must be read
 * before setBusy is first called.
 */
package com.quasarel.sdcardtesterpro.aireport;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.quasarel.sdcardtesterpro.R;

import java.io.File;
import java.util.Locale;

import unnamed.ActivitySetup;
import unnamed.AiReport;
import unnamed.BaseActivity;
import unnamed.InsetsListener;
import unnamed.ReportBuilder;
import unnamed.ReportButtonListener;
import unnamed.ReportExecutor;
import unnamed.ReportRunnable;
import unnamed.TaggedFunction;

/**
 * Shows the AI report preview for the selected results; copying and sending are enabled
 * only in the Pro version.
 */
public final class AiReportActivity extends BaseActivity {
    public TextView preview;
    public ProgressBar progressBar;
    public Button btnCopy;
    public Button btnSend;
    public AiReport report;
    public File reportFile;
    /**
     * Stays false until onCreate reads the IS_PRO extra, which also defaults to false when the
     * extra is missing.
     */
    public boolean isPro = false;

    @Override
    public final void attachBaseContext(Context context) {
        String language = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getString("PREF_LANGUAGE", "");
        // A saved language preference switches the UI to that language.
        Locale locale;
        if (language != null && language.length() != 0) {
            locale = Locale.forLanguageTag(language);
        } else {
            // When the preference is missing, getString returns its empty default, so locale stays
            // null and the incoming context is passed through unchanged.
            locale = null;
        }
        if (locale != null) {
            // Copying the configuration leaves the original context's configuration untouched;
            // createConfigurationContext returns a new context using the copy.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(locale);
            context = context.createConfigurationContext(configuration);
        }
        super.attachBaseContext(context);
    }

    /**
     * Hides the progress bar once done; the export buttons are only enabled when done and Pro.
     */
    public final void setBusy(boolean done) {
        progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
        // For example, a non-Pro user with done true gets a hidden progress bar but still has both
        // buttons disabled.
        boolean enabled = isPro && done;
        btnCopy.setEnabled(enabled);
        btnSend.setEnabled(enabled);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivitySetup.apply(this);
        setContentView(R.layout.activity_ai_report);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.layoutAiReportButtons), new InsetsListener());

        int[] resultIds = getIntent().getIntArrayExtra("com.quasarel.sdcardtesterpro.aireport.RESULT_IDS");
        // A missing or empty id array finishes the activity before any view field is assigned, so
        // nothing below may assume those fields are set on this path.
        if (resultIds == null || resultIds.length == 0) {
            Log.e("SDC", "AiReportActivity started without result ids");
            finish();
            return;
        }
        isPro = getIntent().getBooleanExtra("com.quasarel.sdcardtesterpro.aireport.IS_PRO", false);

        String appName = getString(R.string.app_name);
        btnCopy = findViewById(R.id.buttonAiReportCopy);
        btnSend = findViewById(R.id.buttonAiReportSend);
        preview = findViewById(R.id.textViewAiReportPreview);
        ((LockableScrollView) findViewById(R.id.scrollViewAiReport)).setScrollable(isPro);
        preview.setTextIsSelectable(isPro);
        findViewById(R.id.textViewAiReportProOnly).setVisibility(isPro ? TextView.GONE : TextView.VISIBLE);
        progressBar = findViewById(R.id.progressBarAiReport);

        TextView howItWorksView = findViewById(R.id.textViewAiReportHowItWorks);
        // The button labels come from the layout, so the how-it-works text names them exactly as
        // they appear on screen.
        CharSequence sendText = btnSend.getText();
        CharSequence copyText = btnCopy.getText();
        howItWorksView.setText(getString(R.string.ai_report_how_it_works, appName, sendText, copyText));

        TextView disclaimerView = findViewById(R.id.textViewAiReportDisclaimer);
        disclaimerView.setText(getString(R.string.ai_report_disclaimer, appName));

        btnCopy.setOnClickListener(new ReportButtonListener(this, (byte) 0));
        btnSend.setOnClickListener(new ReportButtonListener(this, (byte) 1));
        // Must run after progressBar, btnCopy and btnSend are assigned; the false argument shows
        // the progress bar and disables both buttons while loading.
        setBusy(false);

        // The loader is told whether this is a fresh start or a recreation.
        boolean freshStart = bundle == null;
        // The load task receives the application context rather than the activity, while the
        // callback is what holds the activity.
        Context applicationContext = getApplicationContext();
        ReportExecutor.executor.execute(new ReportRunnable(
                new ReportBuilder(freshStart, applicationContext, resultIds),
                new TaggedFunction(this, (byte) 1),
                (byte) 0));
    }
}
