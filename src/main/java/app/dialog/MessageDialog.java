/*
 * Full-screen message dialog configured entirely by arguments: a literal or resource message, a
 * positive label, and optional negative and option buttons that appear only when their keys exist.
 * Each button dismisses the dialog first, then reports the request code and the "bundle" extras to
 * the inherited listener as positive, negative or neutral.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import app.ui.binding.StatusTextsBinding;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.StringUtils;

public class MessageDialog extends ConfirmDialog {

    public MessageDialog() {

        super(true);
    }

    private void onPositiveClick(View view) {

        dismiss();

        if (listener != null) {

            listener.onPositive(requestCode, extras);
        }
    }

    private void onNegativeClick(View view) {

        dismiss();

        if (listener != null) {

            listener.onNegative(requestCode, extras);
        }
    }

    private void onOptionClick(View view) {

        dismiss();

        if (listener != null) {

            listener.onNeutral(requestCode, extras);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Always builds through createDialog after restoring requestCode, whatever the superclass
        // would otherwise choose.
        Bundle args = getArguments();

        if (args != null) {

            // extras is read here because onCreateDialog runs before the content is bound; bindContent reads
            // it again.
            extras = args.getParcelable("bundle");
        }

        readArguments(savedInstanceState);

        return createDialog();
    }

    @Override
    protected void bindContent(StatusTextsBinding binding) {

        String message = null;
        // -1 marks that no message resource was given; the positive label falls back to the OK
        // string.
        int messageRes = -1, positiveRes = R.string.dialog_button_ok;

        Bundle args = getArguments();

        if (args != null) {

            message = args.getString("messageStr", null);
            messageRes = args.getInt("messageRes", -1);
            positiveRes = args.getInt("positiveId", R.string.dialog_button_ok);
            extras = args.getParcelable("bundle");
        }

        // A literal "messageStr" wins over "messageRes". With neither, message stays null and the
        // message text is left as inflated.
        if (message == null && messageRes != -1) {

            message = getString(messageRes);
        }

        if (StringUtils.isNotEmpty(message)) {


            final String[] s = {"<a href=", "</a>", "<font"};

            int f1 = message.indexOf(s[0]);
            int f2 = message.indexOf(s[1]);
            int f3 = message.indexOf(s[2]);

            // Rendered as HTML when an anchor opening appears before a closing tag, or when
            // "<font" is found at an index above 0. For example, "See <a href='x'>here</a>" gives
            // f1 = 4 and f2 > 4, so the link becomes tappable through LinkMovementMethod.
            if ((f1 >= 0 && f2 > 0 && f1 < f2) || f3 > 0) {

                binding.fourthText.setText(Html.fromHtml(message));

                binding.fourthText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {

                binding.fourthText.setText(message);
            }
        }

        binding.thirdText.setText(positiveRes);
        binding.thirdText.setOnClickListener(this::onPositiveClick);

        // The negative button depends on whether the key exists, not on its value; the default
        // label applies only when the stored value is not an int.
        if (args != null && args.containsKey("negativeId")) {

            int negativeRes = args.getInt("negativeId", R.string.dialog_button_negative);
            binding.firstText.setText(negativeRes);
            binding.firstText.setOnClickListener(this::onNegativeClick);
        } else {

            // GONE removes the button from the layout so it takes no space.
            binding.firstText.setVisibility(View.GONE);
        }

        if (args != null && args.containsKey("optionId")) {

            binding.secondText.setVisibility(View.VISIBLE);
            int optionRes = args.getInt("optionId", R.string.dialog_button_option);
            binding.secondText.setText(optionRes);
            binding.secondText.setOnClickListener(this::onOptionClick);
        } else {

            binding.secondText.setVisibility(View.GONE);
        }
    }
}
