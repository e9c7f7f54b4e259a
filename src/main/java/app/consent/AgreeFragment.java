package app.consent;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 同意画面
 */
public class AgreeFragment extends BaseAgreeFragment {

    /**
     * The type goes into the argument bundle under ARG_AGREE_TYPE so onCreate can read it back.
     */
    public static AgreeFragment newInstance(@NonNull AgreeType agreeType) {
        AgreeFragment fragment = new AgreeFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_AGREE_TYPE, agreeType);
        fragment.setArguments(args);
        return fragment;
    }
}
