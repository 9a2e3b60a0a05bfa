/*
 * Builds and shows three modal dialogs over a given Activity: a prompt that opens the system
 * location settings, a message dialog whose close button can also end or step back out of the
 * Activity, and a notice filled from the no_internet strings. Each method repeats one sequence:
 * create a title-less Dialog, set its layout, clear the window background, apply
 * FontUtils.getLightTypeface to the layout's root, fill in texts and images, attach click
 * handlers, then show. Nothing is kept between calls.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.FontUtils;

public class DialogHelper {

    /**
     * The enable_gps button starts the location-source settings screen through
     * startActivityForResult with request code 1, then dismisses the dialog, so the caller's
     * onActivityResult receives code 1 when the user comes back.
     */
    public static void showGpsDialog(final Activity activity){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enable_gps);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);


        View layout = dialog.findViewById(R.id.main_dialog);
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(layout),
                FontUtils.getLightTypeface(activity));


        Button done = dialog.findViewById(R.id.close_button);
        // The close button is hidden, so its listener below cannot be reached by tapping. The only
        // ways out are the enable_gps button or cancelling the dialog.
        done.setVisibility(View.GONE);

        Button gps = dialog.findViewById(R.id.enable_gps);

        TextView textView = dialog.findViewById(R.id.textView_success);
        textView.setText(activity.getResources().getString(R.string.turn_on_gps));

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        gps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(false);
        // With outside touches disabled, cancelling means the back key, and it finishes the whole
        // Activity. The dismiss calls in the button listeners do not reach this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                activity.finish();
            }
        });


        // show can throw, for example WindowManager.BadTokenException when the Activity's window
        // is gone. The empty catch drops it, and the method returns with nothing shown.
        try{
            dialog.show();
        }
        catch (Exception e){}

    }

    /**
     * action decides what the close button does besides dismissing: "0" finishes the Activity, "2"
     * calls onBackPressed, and any other string only dismisses. action must not be null, because
     * equals is called on it at click time.
     */
    public static void showSuccessDialog(final Activity activity, String message, final String action){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_data_layout);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View layout = dialog.findViewById(R.id.main_dialog);
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(layout),
                FontUtils.getLightTypeface(activity));


        Button button = dialog.findViewById(R.id.close_button);
        TextView successText = dialog.findViewById(R.id.success_text);
        TextView textView = dialog.findViewById(R.id.textView_success);

        ImageView correctImage = dialog.findViewById(R.id.correct_image);
        correctImage.setBackgroundResource(R.drawable.blue_correct);
        button.setBackgroundResource(R.drawable.blue_button);
        textView.setText(message);
        successText.setText(activity.getResources().getString(R.string.success));


        // No cancel listener is set here, so closing with the back key dismisses the dialog
        // without running the action branch.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (action.equals("0")){

                    activity.finish();
                }
                else if(action.equals("2")){

                    activity.onBackPressed();
                }

                dialog.dismiss();

            }
        });



        try{
            dialog.show();
        }
        catch (Exception e){}

    }

    /**
     * Uses showSuccessDialog's layout with the ic_no_wifi image, the sky_blue_button background
     * and both texts from string resources. Its button only dismisses and leaves the Activity
     * alone.
     */
    public static void showNoInternetDialog(final Activity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.success_data_layout);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View layout = dialog.findViewById(R.id.main_dialog);
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(layout),
                FontUtils.getLightTypeface(activity));


        TextView successText = dialog.findViewById(R.id.success_text);

        Button button = dialog.findViewById(R.id.close_button);
        ImageView correctImage = dialog.findViewById(R.id.correct_image);
        TextView textView = dialog.findViewById(R.id.textView_success);

        correctImage.setBackgroundResource(R.drawable.ic_no_wifi);
        button.setBackgroundResource(R.drawable.sky_blue_button);
        textView.setText(activity.getResources().getString(R.string.no_internet_connection));
        successText.setText(activity.getResources().getString(R.string.no_internet));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        try{
            dialog.show();
        }
        catch (Exception e){}
    }
}
