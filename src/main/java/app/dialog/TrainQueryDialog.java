/*
 * Non-cancelable dialog that reads a train number and opens a lookup for it on the date passed at
 * construction. onCreate inflates the layout and wires the search and cancel buttons to onClick. A
 * search launches an activity through the owning TrainActivity's resultLauncher. The boolean
 * resource internal_browser picks the path: TrainNoActivity with date and train_no extras, or
 * EachStationActivity with a web URL built from a string resource. Empty input shows a hint toast
 * and keeps the dialog open; otherwise the field is cleared before dismissing.
 */
package app.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import yz.traffic.com.traffictrain.R;
import yz.traffic.com.traffictrain.activitys.EachStationActivity;
import yz.traffic.com.traffictrain.activitys.TrainActivity;
import yz.traffic.com.traffictrain.activitys.TrainNoActivity;

public class TrainQueryDialog extends AppCompatDialog implements View.OnClickListener {
    private String className = TrainQueryDialog.class.getName();
    private TrainActivity activity;
    private Button cancelButton;
    private Context context;
    private String date;
    private Button searchButton;
    private EditText trainNoInput;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_train_query);
        // Dialog windows normally block focus and the input method; clearing both flags lets the
        // EditText take focus and show the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        this.searchButton = findViewById(R.id.searchButton);
        this.searchButton.setOnClickListener(this);
        this.cancelButton = findViewById(R.id.cancelButton);
        this.cancelButton.setOnClickListener(this);
        this.trainNoInput = findViewById(R.id.trainNoInput);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * The activity supplies toasts, resources and the result launcher; the separate context is
     * only used for the dialog itself.
     */
    public TrainQueryDialog(TrainActivity trainActivity, Context context, String date) {
        super(context);
        this.context = context;
        this.activity = trainActivity;
        this.date = date;
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.cancelButton) {
            if (id == R.id.searchButton) {
                // A missing field or zero-length text shows the search hint and returns early, so
                // the dialog stays up and nothing is launched.
                if (this.trainNoInput == null || this.trainNoInput.getText().length() == 0) {
                    Toast.makeText(this.activity, this.activity.getString(R.string.main_search_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The resource value is fixed at build time, so each build always takes the same
                // one of the two launch paths.
                if (this.activity.getResources().getBoolean(R.bool.internal_browser)) {
                    Intent intent = new Intent();
                    intent.setClass(this.activity, TrainNoActivity.class);
                    intent.putExtra("date", this.date);
                    intent.putExtra("train_no", this.trainNoInput.getText().toString());
                    this.activity.resultLauncher.launch(intent);
                } else {
                    // The date is appended directly to train_query_url, then the number as a query
                    // parameter; date D and input G12 give the resource text followed by
                    // "D&traincode=G12".
                    String url = this.activity.getString(R.string.train_query_url) + this.date + "&traincode=" + this.trainNoInput.getText().toString();
                    Intent webIntent = new Intent();
                    Bundle bundle = new Bundle();
                    // EachStationActivity reads the address from the web_http extra.
                    bundle.putString("web_http", url);
                    webIntent.putExtras(bundle);
                    webIntent.setClass(this.activity, EachStationActivity.class);
                    this.activity.resultLauncher.launch(webIntent);
                }
                // Cleared after the launch so the field is empty if this dialog instance is shown
                // again.
                this.trainNoInput.setText("");
                super.dismiss();
            }
        } else if (this.trainNoInput != null) {
            this.trainNoInput.setText("");
            super.dismiss();
        } else {
            super.dismiss();
        }
    }
}
