/*
 * Sets no layout manager or adapter of its own, so the list stays empty until the caller sets both
 * through the public recyclerView field.
 */
package dialog;

import android.app.Activity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

/**
 * A titled list in a dialog. The caller sets the title and gives the list its layout manager and
 * adapter.
 */
public class ServiceDialog extends AppCompatDialog {

    public TextView titleView;
    public RecyclerView recyclerView;

    public ServiceDialog(Activity activity) {
        super(activity);
        ViewUtils.setUpDialog(this, R.layout.dialog_service_list);

        titleView = findViewById(R.id.txtServiceListTitle);
        recyclerView = findViewById(R.id.rvServiceList);
        // Only the title is sized here; the rows get their look from whatever adapter the caller
        // sets.
        ViewUtils.applyTextSize(titleView, 16F);
    }
}
