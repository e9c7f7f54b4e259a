/*
 * Shows a consent screen for the terms of use and the privacy policy, choosing one of five layout
 * sections from the AgreeType that onCreate reads from saved state or the creation arguments.
 * onCreateView inflates the card binding and wires every section's buttons; onActivityCreated then
 * creates the settings object and renders the chosen section, whose message carries tappable terms
 * and policy spans built by linkifyText. An agree tap copies the current document versions into
 * settings as agreed versions, runs the onAgreeSaved hook and posts an AgreeEvent. A disagree tap
 * sends a click metric and calls closeHost. Screen views and clicks go to DummyAnalytics with
 * labels that depend on the agree type.
 */
package app.consent;

import app.dialog.BaseToolbarFragment;
import app.contacts.query.FileUtils;
import app.ui.binding.CompositeCardBinding;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.ConfigHolder;
import com.lanretix.android.mamoru.commons.DummyAnalytics;
import com.lanretix.android.mamoru.preferences.DefaultAppSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 同意フラグメント基底クラス
 */
public abstract class BaseAgreeFragment extends BaseToolbarFragment {

    public static final String TAG = "j";

    /** 同意状態 */
    public enum AgreeType {
        /**
         * Each constant selects one layout section in showAgreeLayout: FIRST_AGREE the header,
         * TERMS_AND_POLICY the status, TERMS the footer, POLICY the side and OPT_OUT the detail
         * section.
         */
        FIRST_AGREE,        // 初回同意
        TERMS_AND_POLICY,   // 利用規約・プライバシーポリシー再同意
        TERMS,              // 利用規約再同意
        POLICY,             // プライバシーポリシー再同意
        OPT_OUT             // プライバシーポリシー再同意（オプトアウト）
    }

    /**
     * 同意イベント
     */
    public static class AgreeEvent {
    }

    //region ライフサイクル

    /**
     * UIの作成処理
     * @param inflater レイアウトインフレーター
     * @param container ViewGroup
     * @param savedInstanceState 保存されたインスタンス状態
     * @return 作成されたView
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        // With no parent container nothing is inflated and binding stays null, which
        // onActivityCreated and showAgreeLayout both check before touching any view.
        if (container == null) {
            return null;
        }

        // attachToParent is false because a fragment returns its root from onCreateView and the
        // fragment manager adds it to the container.
        binding = CompositeCardBinding.inflate(inflater, container, false);
        setToolbarHolder(new ToolbarHolder(null, null));

        // In each section firstText is the message, secondText the agree button and thirdText
        // the disagree button.
        // Every section's buttons get listeners even though only one section is shown at a time;
        // which one is visible is decided later by showAgreeLayout.
        binding.headerInclude.secondText.setOnClickListener(this::onFirstAgreeClick);
        // Each agree button leads to a different save method, so a section records only the
        // documents that section asks about.
        binding.statusInclude.secondText.setOnClickListener(this::onTermsAndPolicyAgreeClick);
        binding.footerInclude.secondText.setOnClickListener(this::onTermsAgreeClick);
        binding.sideInclude.secondText.setOnClickListener(this::onPolicyAgreeClick);
        binding.detailInclude.secondText.setOnClickListener(this::onOptOutAgreeClick);

        // The header section used for FIRST_AGREE gets no disagree listener, so disagree taps are
        // handled only in the four re-agreement sections.
        binding.statusInclude.thirdText.setOnClickListener(this::onTermsAndPolicyDisagreeClick);
        binding.footerInclude.thirdText.setOnClickListener(this::onTermsDisagreeClick);
        binding.sideInclude.thirdText.setOnClickListener(this::onPolicyDisagreeClick);
        binding.detailInclude.thirdText.setOnClickListener(this::onOptOutDisagreeClick);

        return binding.getRoot();
    }

    /**
     * アプリ設定の取得とレイアウト更新処理
     * @param savedInstanceState 保存されたインスタンス状態
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // binding is null when onCreateView returned early for a missing container; in that case
        // prefs is not created either.
        if(binding == null) {
            return;
        }

        // prefs is assigned only here, and every save method and link handler reads it, so they
        // rely on this step having run after a view was inflated.
        prefs = DefaultAppSettings.create(getContext());
        // Renders through the overridable refreshAgreeLayout rather than calling showAgreeLayout
        // directly.
        refreshAgreeLayout();
    }

    /**
     * 引数から値を取り出す処理
     * @param savedInstanceState 保存されたインスタンス状態
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle;
        // Saved state takes priority over the bundle from getArguments(), so a restored screen keeps the
        // agree type it was showing rather than the one it was created with.
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = getArguments();
        }

        // If neither bundle exists, agreeType stays null: showAgreeLayout then shows no section
        // and onResume sends no screen view.
        if(bundle != null) {
            // The value was stored as an AgreeType by newInstance or by onSaveInstanceState, both
            // under ARG_AGREE_TYPE.
            agreeType = (AgreeType) bundle.getSerializable(ARG_AGREE_TYPE);
        }
    }

    /**
     * 同意状態に応じた画面表示の計測処理
     */
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen reports another view; POLICY and
        // OPT_OUT share one screen label.
        if (agreeType != null) switch (agreeType) {
            case FIRST_AGREE:
                DummyAnalytics.sendScreenView("\u3088\u3046\u3053\u305d");
                break;
            case TERMS_AND_POLICY:
                DummyAnalytics.sendScreenView("\u5229\u7528\u898f\u7d04\u30fb\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f");
                break;
            case TERMS:
                DummyAnalytics.sendScreenView("\u5229\u7528\u898f\u7d04\u518d\u540c\u610f");
                break;
            case POLICY:
            case OPT_OUT:
                DummyAnalytics.sendScreenView("\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f");
                break;
        }
    }

    /**
     * UI破棄時の処理
     */
    @Override
    @CallSuper
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that showAgreeLayout treats the view as gone while the fragment outlives it.
        binding = null;
    }

    /**
     * データの保存処理
     * @param outState 保存先
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same key as the creation arguments, so onCreate reads it back the same way
        // from either bundle.
        outState.putSerializable(ARG_AGREE_TYPE, agreeType);
        super.onSaveInstanceState(outState);
    }

    //endregion

    //region メンバー変数

    /**
     * 同意状態
     */
    protected AgreeType agreeType;

    /**
     * アプリ設定
     */
    protected DefaultAppSettings prefs;

    /**
     * レイアウト
     */
    protected CompositeCardBinding binding = null;

    //endregion

    //region 引数

    static final String ARG_AGREE_TYPE = "key_agree_type";

    //endregion

    //region プロテクテッドメソッド

    /**
     * 同意内容の保存後イベント
     */
    protected void onAgreeSaved() {
    }

    /**
     * 同意状態に応じてレイアウトを更新する
     */
    protected void showAgreeLayout() {

        // Also reachable through refreshAgreeLayout at any time, so it returns quietly when the
        // view is destroyed or no type was supplied.
        if (binding == null || agreeType == null) {
            return;
        }

        switch (agreeType) {
            case FIRST_AGREE:
                // Every case sets all five sections, showing exactly one and hiding the other
                // four, so a change of type on a live view still leaves a single section visible.
                binding.headerInclude.getRoot().setVisibility(View.VISIBLE);
                binding.statusInclude.getRootView().setVisibility(View.GONE);
                binding.footerInclude.getRootView().setVisibility(View.GONE);
                binding.sideInclude.getRootView().setVisibility(View.GONE);
                binding.detailInclude.getRoot().setVisibility(View.GONE);
                // linkifyText turns the message into clickable spans; the LinkMovementMethod set
                // on the next line is what lets the TextView pass taps to those spans.
                binding.headerInclude.firstText.setText(linkifyText(R.string.consent_message_first));
                binding.headerInclude.firstText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case TERMS_AND_POLICY:
                binding.headerInclude.getRoot().setVisibility(View.GONE);
                binding.statusInclude.getRootView().setVisibility(View.VISIBLE);
                binding.footerInclude.getRootView().setVisibility(View.GONE);
                binding.sideInclude.getRootView().setVisibility(View.GONE);
                binding.detailInclude.getRoot().setVisibility(View.GONE);
                binding.statusInclude.firstText.setText(linkifyText(R.string.consent_message_terms_and_policy));
                binding.statusInclude.firstText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case TERMS:
                binding.headerInclude.getRoot().setVisibility(View.GONE);
                binding.statusInclude.getRootView().setVisibility(View.GONE);
                binding.footerInclude.getRootView().setVisibility(View.VISIBLE);
                binding.sideInclude.getRootView().setVisibility(View.GONE);
                binding.detailInclude.getRoot().setVisibility(View.GONE);
                binding.footerInclude.firstText.setText(linkifyText(R.string.consent_message_terms));
                binding.footerInclude.firstText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case POLICY:
                binding.headerInclude.getRoot().setVisibility(View.GONE);
                binding.statusInclude.getRootView().setVisibility(View.GONE);
                binding.footerInclude.getRootView().setVisibility(View.GONE);
                binding.sideInclude.getRootView().setVisibility(View.VISIBLE);
                binding.detailInclude.getRoot().setVisibility(View.GONE);
                binding.sideInclude.firstText.setText(linkifyText(R.string.consent_message_policy));
                binding.sideInclude.firstText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case OPT_OUT:
                binding.headerInclude.getRoot().setVisibility(View.GONE);
                binding.statusInclude.getRootView().setVisibility(View.GONE);
                binding.footerInclude.getRootView().setVisibility(View.GONE);
                binding.sideInclude.getRootView().setVisibility(View.GONE);
                binding.detailInclude.getRoot().setVisibility(View.VISIBLE);
                binding.detailInclude.firstText.setText(linkifyText(R.string.consent_message_opt_out));
                binding.detailInclude.firstText.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            default:
                // 何もしない
                break;
        }
    }

    /**
     * Copies the current major and minor versions of both documents into their agreed fields; for
     * example, with terms version 3 and minor 2 the agreed terms pair becomes 3 and 2.
     * onAgreeSaved runs before the event is posted, so the hook sees the saved values first.
     */
    protected void saveFirstAgree() {
        DummyAnalytics.sendClick("\u3010Click\u3011\u3088\u3046\u3053\u305d",
                "\u3010\u540c\u610f\u3057\u3066\u306f\u3058\u3081\u308b\u3011", null);
        // 規約同意済みのバージョン番号を保存（値は現在の規約バージョン）
        prefs.setTermsAgreedVersion(prefs.getTermsVersion());
        prefs.setTermsAgreedMinorVersion(prefs.getTermsMinorVersion());
        // プライバシーポリシー同意済みのバージョン番号を保存（値は現在のプライバシーポリシーバージョン）
        prefs.setPrivacyPolicyAgreedVersion(prefs.getPrivacyPolicyVersion());
        prefs.setPrivacyPolicyAgreedMinorVersion(prefs.getPrivacyPolicyMinorVersion());
        onAgreeSaved();
        postAgreeEvent();
    }

    /**
     * Updates only the policy version pair; the terms versions and the opt-out flag keep their
     * stored values.
     */
    void savePolicyAgree() {
        DummyAnalytics.sendClick("\u3010Click\u3011\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                "\u3010\u540c\u610f\u3059\u308b\u3011", null);
        // プライバシーポリシー同意済みのバージョン番号を保存（値は現在のプライバシーポリシーバージョン）
        prefs.setPrivacyPolicyAgreedVersion(prefs.getPrivacyPolicyVersion());
        prefs.setPrivacyPolicyAgreedMinorVersion(prefs.getPrivacyPolicyMinorVersion());
        onAgreeSaved();
        postAgreeEvent();
    }

    /**
     * Updates only the terms version pair; the policy versions and the opt-out flag keep their
     * stored values.
     */
    void saveTermsAgree() {
        DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u518d\u540c\u610f",
                "\u3010\u540c\u610f\u3059\u308b\u3011", null);
        // 規約同意済みのバージョン番号を保存（値は現在の規約バージョン）
        prefs.setTermsAgreedVersion(prefs.getTermsVersion());
        prefs.setTermsAgreedMinorVersion(prefs.getTermsMinorVersion());
        onAgreeSaved();
        postAgreeEvent();
    }

    /**
     * Writes the same version pairs as saveFirstAgree, also clears opt-out, and reports under a
     * different click label.
     */
    void saveTermsAndPolicyAgree() {
        DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u30fb\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                "\u3010\u540c\u610f\u3059\u308b\u3011", null);
        // 規約同意済みのバージョン番号を保存（値は現在の規約バージョン）
        prefs.setTermsAgreedVersion(prefs.getTermsVersion());
        prefs.setTermsAgreedMinorVersion(prefs.getTermsMinorVersion());
        // プライバシーポリシー同意済みのバージョン番号を保存（値は現在のプライバシーポリシーバージョン）
        prefs.setPrivacyPolicyAgreedVersion(prefs.getPrivacyPolicyVersion());
        prefs.setPrivacyPolicyAgreedMinorVersion(prefs.getPrivacyPolicyMinorVersion());
        // オプトアウトを無効にする
        prefs.setOptOut(false);
        onAgreeSaved();
        postAgreeEvent();
    }

    /**
     * Clears opt-out first, then records the current policy versions.
     */
    void savePolicyOnlyAgree() {
        // Reached from the OPT_OUT section's agree button; it sends the same click label as
        // savePolicyAgree, so both policy re-agreements are reported alike.
        DummyAnalytics.sendClick("\u3010Click\u3011\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                "\u3010\u540c\u610f\u3059\u308b\u3011", null);
        // オプトアウトを無効にする
        prefs.setOptOut(false);
        // プライバシーポリシー同意済みのバージョン番号を保存（値は現在のプライバシーポリシーバージョン）
        prefs.setPrivacyPolicyAgreedVersion(prefs.getPrivacyPolicyVersion());
        prefs.setPrivacyPolicyAgreedMinorVersion(prefs.getPrivacyPolicyMinorVersion());
        onAgreeSaved();
        postAgreeEvent();
    }

    /**
     * プライバシーポリシーへのリンクをタップした時の処理
     */
    protected void onPrivacyPolicyLinkClick() {
        // TERMS has no case, so a policy link tapped on that screen opens the document without
        // sending a click metric.
        switch (agreeType) {
            case FIRST_AGREE:
                DummyAnalytics.sendClick("\u3010Click\u3011\u3088\u3046\u3053\u305d",
                        "\u3010\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u3011", null);
                break;
            case TERMS_AND_POLICY:
                DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u30fb\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                        "\u3010\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u3011", null);
                break;
            case POLICY:
            case OPT_OUT:
                DummyAnalytics.sendClick("\u3010Click\u3011\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                        "\u3010\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u3011", null);
                break;
        }
        try {
            // Any Throwable from opening the browser is logged and swallowed, so a failed launch
            // does not propagate out of the span's click handling.
            FileUtils.openBrowser(getContext(), prefs.getPolicyDocument());
        } catch (Throwable exp) {
            AppLogger.error(exp);
        }
    }

    /**
     * 利用規約へのリンクをタップした時の処理
     */
    protected void onTermsLinkClick() {
        // POLICY and OPT_OUT have no case, so a terms link tapped on those screens opens the
        // document without sending a click metric.
        switch (agreeType) {
            case FIRST_AGREE:
                DummyAnalytics.sendClick("\u3010Click\u3011\u3088\u3046\u3053\u305d", "\u3010\u5229\u7528\u898f\u7d04\u3011", null);
                break;
            case TERMS_AND_POLICY:
                DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u30fb\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                        "\u3010\u5229\u7528\u898f\u7d04\u3011", null);
                break;
            case TERMS:
                DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u518d\u540c\u610f",
                        "\u3010\u5229\u7528\u898f\u7d04\u3011", null);
                break;
        }
        try {
            FileUtils.openBrowser(getContext(), prefs.getTermsDocument());
        } catch (Throwable exp) {
            AppLogger.error(exp);
        }
    }

    /**
     * 同意しないときの処理
     */
    void saveDisagree() {
        // 同意しない場合画面を終了する
        if (agreeType != null) switch (agreeType) {
            // FIRST_AGREE has no case here, matching the missing disagree listener on its section.
            case TERMS_AND_POLICY:
                DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u30fb\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                        "\u3010\u540c\u610f\u3057\u306a\u3044\u3011", null);
                break;
            case TERMS:
                DummyAnalytics.sendClick("\u3010Click\u3011\u5229\u7528\u898f\u7d04\u518d\u540c\u610f",
                        "\u3010\u540c\u610f\u3057\u306a\u3044\u3011", null);
                break;
            case POLICY:
            case OPT_OUT:
                DummyAnalytics.sendClick("\u3010Click\u3011\u30d7\u30e9\u30a4\u30d0\u30b7\u30fc\u30dd\u30ea\u30b7\u30fc\u518d\u540c\u610f",
                        "\u3010\u540c\u610f\u3057\u306a\u3044\u3011", null);
                break;
        }
        // closeHost runs for every type, including null, and nothing is written to prefs, so the
        // stored agreed versions stay as they were.
        closeHost();
    }

    /**
     * Protected entry point used by onActivityCreated; by default it only renders the current
     * type.
     */
    protected void refreshAgreeLayout() {
        showAgreeLayout();
    }

    //endregion

    //region プライベートメソッド

    private void postAgreeEvent() {
        // Posted last in every save method and carries no data, so a receiver learns only that
        // some agreement was saved, not which kind.
        ConfigHolder.getInstance().post(new AgreeEvent());
    }

    /**
     * テキストをリンク化したSpannableStringを返す
     */
    private SpannableString linkifyText(int stringResId) {
        // Both link texts come from string resources and are compiled as regular expressions, and
        // every match in the message gets its own ClickableSpan; for example, a message that names
        // the terms twice gets two terms spans, both calling onTermsLinkClick.
        String text = getString(stringResId);
        SpannableString spannable = new SpannableString(text);

        // 「利用規約」部分をリンク化
        String termsText = getString(R.string.consent_link_terms);
        Pattern termsPattern = Pattern.compile(termsText);
        Matcher termsMatcher = termsPattern.matcher(spannable);
        while (termsMatcher.find()) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onTermsLinkClick();
                }
                
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Link colour comes from R.color.link_text and the underline is turned off,
                    // which replaces the default look of a ClickableSpan.
                    ds.setColor(getResources().getColor(R.color.link_text));
                    ds.setUnderlineText(false);
                }
            }, termsMatcher.start(), termsMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 「プライバシーポリシー」部分をリンク化
        String privacyText = getString(R.string.consent_link_privacy_policy);
        // Privacy spans are added after the terms spans on the same SpannableString; the two
        // searches are independent and neither removes the other's spans.
        Pattern privacyPattern = Pattern.compile(privacyText);
        Matcher privacyMatcher = privacyPattern.matcher(spannable);
        while (privacyMatcher.find()) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    onPrivacyPolicyLinkClick();
                }
                
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(getResources().getColor(R.color.link_text));
                    ds.setUnderlineText(false);
                }
            }, privacyMatcher.start(), privacyMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannable;
    }

    /**
     * 初回同意時のクリックイベントハンドラ
     */
    private void onFirstAgreeClick(View v) {
        handleFirstAgree();
    }

    /**
     * 利用規約・プライバシーポリシー再同意時のクリックイベントハンドラ
     */
    private void onTermsAndPolicyAgreeClick(View v) {
        saveTermsAndPolicyAgree();
    }

    /**
     * 利用規約再同意時のクリックイベントハンドラ
     */
    private void onTermsAgreeClick(View v) {
        saveTermsAgree();
    }

    /**
     * プライバシーポリシー再同意時のクリックイベントハンドラ
     */
    private void onPolicyAgreeClick(View v) {
        savePolicyAgree();
    }

    /**
     * オプトアウト再同意時のクリックイベントハンドラ
     */
    private void onOptOutAgreeClick(View v) {
        savePolicyOnlyAgree();
    }

    /**
     * 利用規約・プライバシーポリシー非同意時のクリックイベントハンドラ
     */
    private void onTermsAndPolicyDisagreeClick(View v) {
        // All four disagree handlers share saveDisagree, which tells the screens apart only by
        // agreeType and not by the button that was tapped.
        saveDisagree();
    }

    /**
     * 利用規約非同意時のクリックイベントハンドラ
     */
    private void onTermsDisagreeClick(View v) {
        saveDisagree();
    }

    /**
     * プライバシーポリシー非同意時のクリックイベントハンドラ
     */
    private void onPolicyDisagreeClick(View v) {
        saveDisagree();
    }

    /**
     * オプトアウト非同意時のクリックイベントハンドラ
     */
    private void onOptOutDisagreeClick(View v) {
        saveDisagree();
    }

    /**
     * 初回同意ボタンクリック時の処理
     */
    void handleFirstAgree() {
        // The first-agree click goes through this package-visible, non-final method instead of
        // calling saveFirstAgree directly, so a subclass in the same package can replace that
        // action.
        saveFirstAgree();
    }
    //endregion
}
