/*
 * Shows a support-inquiry caption whose message names the app and the action. Each occurrence of a
 * fixed phrase in it becomes a tappable link that opens the support page in a browser. newInstance
 * stores the app name, the backup/restore flag and the action type, and onCreateView builds its
 * own CaptionBinding from them instead of using the inherited view. Tapping the title label
 * dismisses the dialog and reports onPositive with the request code and extras.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.contacts.query.FileUtils;
import app.ui.binding.CaptionBinding;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.UrlInfoManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportInquiryDialog extends MessageDialog {

    private void onInquiryClick(View view) {

        dismiss();

        if (listener != null) {

            listener.onPositive(requestCode, extras);
        }
    }

    /**
     * Only arguments are set. The type string selects the action phrase, and only "cloud" and "sd"
     * are recognised.
     */
    public static ConfirmDialog newInstance(String appName, boolean isBackup, String type) {

        Bundle args = new Bundle();
        args.putString("appNameStr", appName);
        args.putBoolean("isBackup", isBackup);
        args.putString("actionType", type);

        ConfirmDialog dialog = new SupportInquiryDialog();
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a container, so layout attributes on the root view are not turned into
        // layout params.
        CaptionBinding binding = CaptionBinding.inflate(inflater);
        binding.labelText.setText(getString(R.string.support_inquiry_title));

        Bundle args = getArguments();

        // Without arguments only the title is shown, and requestCode is not restored.
        if (args == null) {

            return binding.getRoot();
        }

        String appName = args.getString("appNameStr");
        boolean isBackup = args.getBoolean("isBackup");
        String actionType = args.getString("actionType");

        if (actionType == null) {

            // Replaced because switching on a null String throws NullPointerException. "null"
            // matches no case, which leaves actionValue empty.
            actionType = "null";
        }

        String actionValue = "";

        switch (actionType) {

            case "cloud": {

                // isBackup picks backup or restore wording; for example, "sd" with isBackup false
                // gives the SD restore phrase.
                actionValue = getString(isBackup ? R.string.inquiry_action_cloud_backup : R.string.inquiry_action_cloud_restore);

                break;
            }

            case "sd": {

                actionValue = getString(isBackup ? R.string.inquiry_action_sd_backup : R.string.inquiry_action_sd_restore);

                break;
            }
        }

        // Sets requestCode before any click can report it.
        readArguments(savedInstanceState);

        // appName fills the first two format slots and the action phrase fills the third.
        String message = getString(R.string.support_inquiry_message, appName, appName, actionValue);

        SpannableString ssb = new SpannableString(message);

        // The literal phrase has no regex metacharacters, so find() visits each occurrence in
        // turn.
        String regex = "お問い合わせページ";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(ssb);

        while (matcher.find()) {

            ssb.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View widget) {

                    try {

                        // getContext() can be null once the fragment is detached; any failure
                        // while opening the browser is caught and logged.
                        android.content.Context context = getContext();
                        FileUtils.openBrowser(context, UrlInfoManager.getInstance().getUrl("au_support_inquiry_page"));
                    }
                    catch (Throwable t) {

                        AppLogger.error(t);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                    int color = getResources().getColor(R.color.link_text);
                    // Draws the span in the link colour and turns off the underline that
                    // ClickableSpan would otherwise draw.
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        binding.valueText.setText(ssb);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        binding.valueText.setMovementMethod(LinkMovementMethod.getInstance());

        // The title label, not a button, triggers the positive callback.
        binding.labelText.setOnClickListener(this::onInquiryClick);

        return binding.getRoot();
    }
}
