/*
 * Looks up its views once, then lets callers set text, buttons, listeners and a type through
 * chained setters. Message and button texts go straight onto the views, but the type and colours
 * are only recorded. Nothing about them is drawn until showDialog, which runs applyType to pick
 * the header colour, title and symbol and to tint both buttons, and then shows the window. Type
 * and colour setters called after showing therefore change nothing on screen until showDialog runs
 * again. The show* helpers are shortcuts that set a message, and in some cases a type, before
 * calling showDialog.
 */
package dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.androidineh.instafollowerplus.R;

import util.ViewUtils;

/**
 * A message with one or two buttons. Setters return the dialog so calls can be chained, and
 * showDialog() shows it as configured. A button without a listener only dismisses; a button with a
 * listener runs it and leaves dismissing to the listener.
 */
public class MessageDialog extends AppCompatDialog {

    /**
     * Only the header and the button colours depend on these; TYPE_PLAIN shows no header at all.
     */
    private static final int TYPE_PLAIN = 0;
    private static final int TYPE_INFO = 1;
    private static final int TYPE_QUESTION = 2;
    private static final int TYPE_SUCCESS = 3;
    private static final int TYPE_ERROR = 4;

    private final View headerView;
    private final TextView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    /**
     * Stays TYPE_PLAIN unless a type setter runs; showError and showErrorDialog overwrite whatever
     * was set.
     */
    private int type = TYPE_PLAIN;
    /** 0 means the colour of the dialog type. */
    private int positiveColorRes = 0;
    /**
     * Unlike the positive colour, this never follows the dialog type; it stays neutral unless
     * setNegativeColor changes it.
     */
    private int negativeColorRes = R.color.dlg_neutral;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public MessageDialog(Activity activity) {
        super(activity);
        ViewUtils.setUpDialog(this, R.layout.dialog_message);

        headerView = findViewById(R.id.llMessageHeader);
        iconView = findViewById(R.id.txtMessageIcon);
        titleView = findViewById(R.id.txtMessageTitle);
        messageView = findViewById(R.id.txtMessageText);
        positiveButton = findViewById(R.id.btnMessagePositive);
        negativeButton = findViewById(R.id.btnMessageNegative);

        ViewUtils.applyTextSize(iconView, 16F);
        ViewUtils.applyTextSize(titleView, 16F);
        ViewUtils.applyTextSize(messageView, 14F);
        ViewUtils.applyTextSize(positiveButton, 14F);
        ViewUtils.applyTextSize(negativeButton, 14F);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null)
                    positiveListener.onClick(v);
                else
                    dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null)
                    negativeListener.onClick(v);
                else
                    dismiss();
            }
        });
    }

    /**
     * The resource and string variants write to the same view, so the last call wins.
     */
    public MessageDialog setMessageRes(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    public MessageDialog setMessageText(String message) {
        messageView.setText(message);
        return this;
    }

    public MessageDialog setOnPositiveClick(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    /** Also shows the negative button. */
    public MessageDialog setOnNegativeClick(View.OnClickListener listener) {
        negativeListener = listener;
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setPositiveText(int textRes) {
        positiveButton.setText(textRes);
        return this;
    }

    /**
     * Stored as a resource id and resolved only in applyType; passing 0 goes back to the colour of
     * the type.
     */
    public MessageDialog setPositiveColor(int colorRes) {
        positiveColorRes = colorRes;
        return this;
    }

    public MessageDialog setNegativeText(int textRes) {
        negativeButton.setText(textRes);
        return this;
    }

    public MessageDialog setNegativeColor(int colorRes) {
        negativeColorRes = colorRes;
        return this;
    }

    /**
     * Shows the button with whatever listener was set before; without one, a tap on it only
     * dismisses.
     */
    public MessageDialog showNegativeButton() {
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setQuestionType() {
        type = TYPE_QUESTION;
        return this;
    }

    public MessageDialog setInfoType() {
        type = TYPE_INFO;
        return this;
    }

    /**
     * Only records TYPE_SUCCESS; its header and colours are put on the views at showDialog.
     */
    public MessageDialog setSuccessStyle() {
        type = TYPE_SUCCESS;
        return this;
    }

    /** Shows the dialog as configured. */
    public void showDialog() {
        // Must come before show, so the window appears with the header and button tints of its
        // type already in place.
        applyType();
        show();
    }

    public void showMessage(String message) {
        setMessageText(message);
        showDialog();
    }

    public void showMessageRes(int messageRes) {
        setMessageRes(messageRes);
        showDialog();
    }

    public void showSuccess(String message) {
        setSuccessStyle();
        setMessageText(message);
        showDialog();
    }

    public void showError(int messageRes) {
        setMessageRes(messageRes);
        showErrorDialog();
    }

    /** Shows the dialog as configured, in the error style. */
    public void showErrorDialog() {
        // Overrides any type set earlier, so a question or success dialog shown this way comes out
        // as an error.
        type = TYPE_ERROR;
        showDialog();
    }

    /** Puts the header (title, icon) and the button colours of the current type on the views. */
    private void applyType() {
        // Example: TYPE_QUESTION gives the info colour, the question title and "?" in a filled
        // circle, and it tints the positive button with the info colour unless setPositiveColor
        // chose another.
        int colorRes;
        int titleRes;
        String symbol;
        switch (type) {
            case TYPE_ERROR:
                colorRes = R.color.dlg_error;
                titleRes = R.string.dlg_title_error;
                symbol = "!";
                break;
            case TYPE_SUCCESS:
                colorRes = R.color.dlg_success;
                titleRes = R.string.dlg_title_success;
                symbol = "\u2713";
                break;
            case TYPE_QUESTION:
                colorRes = R.color.dlg_info;
                titleRes = R.string.dlg_title_question;
                symbol = "?";
                break;
            case TYPE_INFO:
                colorRes = R.color.dlg_info;
                titleRes = R.string.dlg_title_info;
                symbol = "i";
                break;
            // TYPE_PLAIN lands here. A titleRes of 0 tells the code below to hide the header,
            // while the info colour still tints the positive button.
            default:
                colorRes = R.color.dlg_info;
                titleRes = 0;
                symbol = null;
                break;
        }

        int color = ContextCompat.getColor(getContext(), colorRes);
        // A zero title resource means no header, so the icon and title views keep whatever they
        // had and are only hidden.
        if (titleRes != 0) {
            headerView.setVisibility(View.VISIBLE);
            titleView.setText(titleRes);
            titleView.setTextColor(color);
            iconView.setText(symbol);
            // A new oval, filled with the type colour, replaces the icon's background on every
            // call.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            iconView.setBackground(circle);
        } else {
            headerView.setVisibility(View.GONE);
        }

        // Zero falls back to the type colour; any other value is resolved as a colour resource.
        int positiveColor = positiveColorRes != 0 ? ContextCompat.getColor(getContext(), positiveColorRes) : color;
        ViewCompat.setBackgroundTintList(positiveButton, ColorStateList.valueOf(positiveColor));
        ViewCompat.setBackgroundTintList(negativeButton, ColorStateList.valueOf(ContextCompat.getColor(getContext(), negativeColorRes)));
    }
}
