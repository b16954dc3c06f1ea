/*
 * Non-cancelable dialog that asks the user to rate the app and records the answer. The constructor
 * keeps the caller's EvaluateInfo and creates a SharePreferencesManager, onCreate inflates the
 * layout and routes all three buttons to onClick. Each button changes flags on that same
 * EvaluateInfo object, saves it, then dismisses. The rate button also opens the store listing for
 * this app's own package.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.EvaluateInfo;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;

public class EvaluateDialog extends AppCompatDialog implements View.OnClickListener {
    private Button rateButton;
    private Button laterButton;
    private Button neverButton;
    private Context context;
    private EvaluateInfo evaluateInfo;
    private SharePreferencesManager preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_evaluate);
        neverButton = findViewById(R.id.never_button);
        neverButton.setOnClickListener(this);
        laterButton = findViewById(R.id.later_button);
        laterButton.setOnClickListener(this);
        rateButton = findViewById(R.id.rate_button);
        rateButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    public EvaluateDialog(Context context, EvaluateInfo evaluateInfo) {
        super(context);
        this.context = context;
        this.evaluateInfo = evaluateInfo;
        preferences = new SharePreferencesManager();
        // Back presses and outside touches cannot close the dialog, so it only goes away through a
        // button that saves a choice.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.later_button:
                // Postponing clears both flags and resets the enable time to 0, so the stored
                // record reads as if no decision was made.
                evaluateInfo.setNeverEvaltate(false);
                evaluateInfo.setAlreadyEvaltate(false);
                evaluateInfo.setEnableTime(0);
                preferences.saveEvaluateInfo(context, evaluateInfo);
                super.dismiss();
                break;
            case R.id.never_button:
                // Only the never flag is set here; the already-rated flag keeps whatever value it
                // had.
                evaluateInfo.setNeverEvaltate(true);
                preferences.saveEvaluateInfo(context, evaluateInfo);
                super.dismiss();
                break;
            case R.id.rate_button:
                evaluateInfo.setAlreadyEvaltate(true);
                // Saved before launching the store, so the choice is persisted even if the launch
                // below throws.
                preferences.saveEvaluateInfo(context, evaluateInfo);
                String packageName = context.getPackageName();
                try {
                    // The market scheme opens a store app; when no activity handles it, the catch
                    // retries with the equivalent https page for the same package.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                super.dismiss();
                break;
        }
    }
}
