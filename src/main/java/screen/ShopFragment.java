/*
 * Shows the shop tab's text and offer button according to UserSession.hasSpecialOffer. showOffer
 * is the only place that reads the flag. It runs when the view is made, on resume and when the tab
 * is shown, so the screen follows any change to the offer.
 */
package screen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.androidineh.instafollowerplus.R;
import com.bramevik.inshop.ui.activity.ActivityGuestShopOffer;

import session.UserSession;

/**
 * Shop tab: a description and, while the user has a special offer (it comes with the home data),
 * a button to the offer screen. The offer screen is started by the activity with request code
 * 105, so its answer reaches ActivityGuestMain.onActivityResult.
 */
public class ShopFragment extends Fragment {
    private TextView descView;
    private Button offerButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        descView = view.findViewById(R.id.txtDesc);
        offerButton = view.findViewById(R.id.btnOffer);
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().startActivityForResult(new Intent(requireActivity(), ActivityGuestShopOffer.class), 105);
            }
        });
        showOffer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from another screen such as the offer screen, so an offer change
        // made meanwhile shows at once.
        showOffer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) showOffer();
    }

    private void showOffer() {
        // descView and offerButton exist only after onViewCreated, and onHiddenChanged or onResume
        // can come while there is no view.
        if (getView() == null) return;
        boolean hasOffer = UserSession.hasSpecialOffer();
        // The text and the button follow the same flag: with an offer, the offer text and a
        // visible button; without one, the no-offer text and the button removed from the layout.
        descView.setText(hasOffer ? R.string.screen_shop_offer_desc : R.string.screen_shop_no_offer);
        offerButton.setVisibility(hasOffer ? View.VISIBLE : View.GONE);
    }
}
