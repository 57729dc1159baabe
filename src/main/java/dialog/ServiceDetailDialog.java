/*
 * Fills every view once in the constructor from the given service and network values; nothing
 * updates afterwards, and the only action is closing. Price formatting is shared with the service
 * list through ServiceAdapter.showPrice, and both quantity limits go through
 * ViewUtils.formatNumber before being placed into a string resource. The optional average time and
 * description hide their views when empty instead of leaving blank lines.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.androidineh.instafollowerplus.R;

import adapter.ServiceAdapter;
import helper.ImageLoadHelper;
import model.ServiceItem;
import util.ViewUtils;

/**
 * Everything known about one service: its network, title, unit price (a discounted price is shown
 * after the struck-through original), the allowed quantity, the average time and the description.
 */
public class ServiceDetailDialog extends AppCompatDialog {

    /**
     * service must not be null, as its getters are called without a check; networkIcon may be
     * empty, which shows the default picture.
     */
    public ServiceDetailDialog(Activity activity, ServiceItem service, String networkTitle, String networkIcon) {
        super(activity);
        ViewUtils.setUpDialog(this, R.layout.dialog_service_detail);

        ImageView networkIconView = findViewById(R.id.imgDetailNetworkIcon);
        TextView networkTitleView = findViewById(R.id.txtDetailNetworkTitle);
        TextView titleView = findViewById(R.id.txtDetailTitle);
        TextView priceView = findViewById(R.id.txtDetailPrice);
        TextView minMaxView = findViewById(R.id.txtDetailMinMax);
        TextView averageTimeView = findViewById(R.id.txtDetailAverageTime);
        TextView descriptionView = findViewById(R.id.txtDetailDescription);
        Button closeButton = findViewById(R.id.btnDetailClose);

        ViewUtils.applyTextSize(networkTitleView, 13F);
        ViewUtils.applyTextSize(titleView, 16F);
        ViewUtils.applyTextSize(priceView, 14F);
        ViewUtils.applyTextSize(minMaxView, 14F);
        ViewUtils.applyTextSize(averageTimeView, 14F);
        ViewUtils.applyTextSize(descriptionView, 13F);
        ViewUtils.applyTextSize(closeButton, 14F);

        // Loads in the background, so the dialog can appear before the icon, showing the default
        // picture until it arrives.
        ImageLoadHelper.getInstance().loadInto(activity, networkIcon, networkIconView);
        networkTitleView.setText(networkTitle);
        titleView.setText(service.getTitle());
        // Shared with the list rows, so prices look the same in both places.
        ServiceAdapter.showPrice(priceView, service);
        minMaxView.setText(activity.getString(R.string.dlg_service_min_max, ViewUtils.formatNumber(service.getMin()), ViewUtils.formatNumber(service.getMax())));

        // A null or empty value hides the row, so no label appears without a value.
        if (ViewUtils.isEmpty(service.getAverageTime())) {
            averageTimeView.setVisibility(View.GONE);
        } else {
            averageTimeView.setText(activity.getString(R.string.dlg_service_average_time, service.getAverageTime()));
        }

        // Same rule as the average time.
        if (ViewUtils.isEmpty(service.getDescription())) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(service.getDescription());
        }

        ViewCompat.setBackgroundTintList(closeButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.dlg_info)));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
