package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.androidineh.instafollowerplus.R;

import helper.ImageLoadHelper;
import model.ServiceItem;
import util.ViewUtils;

/**
 * Everything known about one service: its network, title, unit price (a discounted price is shown
 * after the struck-through original), the allowed quantity, the average time and the description.
 */
public class ServiceDetailDialog extends AppCompatDialog {

    public ServiceDetailDialog(Activity activity, ServiceItem service, String networkTitle, String networkIcon) {
        super(activity);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_service_detail);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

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

        ImageLoadHelper.getInstance().loadInto(activity, networkIcon, networkIconView);
        networkTitleView.setText(networkTitle);
        titleView.setText(service.getTitle());

        if (service.getPrice() <= 0) {
            priceView.setText(R.string.dlg_service_free);
        } else if (service.getPriceOff() > 0) {
            String original = ViewUtils.formatNumber(service.getPrice());
            String text = activity.getString(R.string.dlg_service_price, original + "  " + ViewUtils.formatNumber(service.getPriceOff()));
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            int start = text.indexOf(original);
            if (start >= 0)
                builder.setSpan(new StrikethroughSpan(), start, start + original.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceView.setText(builder);
        } else {
            priceView.setText(activity.getString(R.string.dlg_service_price, ViewUtils.formatNumber(service.getPrice())));
        }

        minMaxView.setText(activity.getString(R.string.dlg_service_min_max, ViewUtils.formatNumber(service.getMin()), ViewUtils.formatNumber(service.getMax())));

        if (ViewUtils.isEmpty(service.getAverageTime())) {
            averageTimeView.setVisibility(View.GONE);
        } else {
            averageTimeView.setText(activity.getString(R.string.dlg_service_average_time, service.getAverageTime()));
        }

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
