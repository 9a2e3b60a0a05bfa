/*
 * Keeps one shared ProgressDialog in a static field. showProgress dismisses any dialog already
 * held before replacing it, and dismissProgress closes the latest one without clearing the field.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import synergy.com.syn.driver.R;

public class LoadingDialog {

    static ProgressDialog progressDialog;

    public static void dismissProgress() {

        if (progressDialog != null){

            progressDialog.dismiss();
        }
    }

    public static void showProgress(Context context, String title, boolean isCancelable){

        if (progressDialog != null){
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);

        try{
            progressDialog.show();
        }
        catch (WindowManager.BadTokenException e){}

        // These settings run after show, so when show throws BadTokenException the layout and
        // message are still applied to a dialog that never appeared.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setContentView(R.layout.progressdialog);

        TextView textView = progressDialog.findViewById(R.id.messageTextView);
        textView.setText(title);

    }
}
