/*
 * Builds a non-cancelable dialog and exposes its title, list, list container and both buttons as
 * public fields for the caller to fill and wire. Only text sizes and button tints are set here,
 * and no click listeners are attached, so neither button does anything until the caller sets one.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

/**
 * The results of an order of several links: a title, the list of results (hidden until the caller
 * shows resultsContainer) and two buttons whose actions the caller sets. Not cancelable, so one of
 * the buttons decides what happens next.
 */
public class OrderResultDialog extends AppCompatDialog {

    public TextView titleView;
    public RecyclerView resultsList;
    public View resultsContainer;
    public View closeButton;
    public Button trackButton;

    public OrderResultDialog(Activity activity) {
        super(activity);
        ViewUtils.setUpDialog(this, R.layout.dialog_order_result);
        // Back and outside taps are ignored, so the dialog closes only through code the caller
        // attaches.
        setCancelable(false);

        titleView = findViewById(R.id.txtOrderResultTitle);
        resultsList = findViewById(R.id.rvOrderResultList);
        resultsContainer = findViewById(R.id.llOrderResultContainer);
        Button close = findViewById(R.id.btnOrderResultClose);
        // Exposed publicly as a plain View, while the local Button reference is used for the
        // styling below.
        closeButton = close;
        trackButton = findViewById(R.id.btnOrderResultTrack);

        ViewUtils.applyTextSize(titleView, 16F);
        ViewUtils.applyTextSize(close, 14F);
        ViewUtils.applyTextSize(trackButton, 14F);
        ViewCompat.setBackgroundTintList(close, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dlg_neutral)));
        ViewCompat.setBackgroundTintList(trackButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dlg_info)));
    }

    public void showDialog() {
        show();
    }
}
