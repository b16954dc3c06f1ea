/*
 * Non-cancelable dialog prompting for an app update. Either button stamps the installed version
 * code from DebugConfig into the given UpgradeDataInfo, saves it through SharePreferencesManager
 * and dismisses. The update button also opens a fixed Play Store web page before dismissing.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import config.DebugConfig;
import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.storages.SharePreferencesManager;
import yz.traffic.com.traffictrain.storages.UpgradeDataInfo;

public class UpgradeDialog extends AppCompatDialog implements View.OnClickListener {
    private Context context;
    private Button laterButton;
    private SharePreferencesManager preferences;
    private Button updateButton;
    private UpgradeDataInfo upgradeInfo;

    public UpgradeDialog(Context context, UpgradeDataInfo upgradeDataInfo) {
        super(context);
        this.context = context;
        this.upgradeInfo = upgradeDataInfo;
        this.preferences = new SharePreferencesManager();
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_upgrade);
        this.laterButton = findViewById(R.id.upgrade_later_button);
        this.updateButton = findViewById(R.id.update_button);
        // Listeners are attached only to buttons actually found in the inflated layout.
        if (this.laterButton != null) {
            this.laterButton.setOnClickListener(this);
        }
        if (this.updateButton != null) {
            this.updateButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Runs before the id check, so every click routed here updates the in-memory version code;
        // only the two known button ids save it.
        this.upgradeInfo.setCurrentVersionCode(DebugConfig.getVersionCode(this.context));
        int id = view.getId();
        if (id == R.id.upgrade_later_button) {
            this.preferences.saveUpgradeInfo(this.context, this.upgradeInfo);
            super.dismiss();
        } else if (id == R.id.update_button) {
            this.preferences.saveUpgradeInfo(this.context, this.upgradeInfo);
            // The store page names a fixed package rather than the one returned by
            // context.getPackageName().
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.upgrade")));
            super.dismiss();
        }
    }
}
