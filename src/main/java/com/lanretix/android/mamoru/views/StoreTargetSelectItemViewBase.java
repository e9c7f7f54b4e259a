/*
 * Adds checkbox selection and a text button to the target row. bindViewHolder keeps the base
 * holder and, when it is a StoreTargetSelectItemViewHolder, a typed second reference, and it wires
 * a row click to toggle the check. bindTargetState then sets the target, the listener and the
 * initial check without notifying. Later changes go through applyChecked, which cannot check a
 * disabled checkbox and then notifies the CheckedListener. getState reduces brInfo to a single
 * BRState.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRInfo.BRState;

/**
 * バックアップするコンテンツの選択・表示
 */
public abstract class StoreTargetSelectItemViewBase extends TargetSelectItemViewBase
{
    /**
     * Refers to the same object as the base viewHolder when the type matches and stays null
     * otherwise. Every method here checks it.
     */
    StoreTargetSelectItemViewHolder viewHolder2 = null;
    protected CheckedListener listener;

    public StoreTargetSelectItemViewBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StoreTargetSelectItemViewBase(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void bindViewHolder(TargetSelectItemViewHolder viewHolder)
    {
        // The base class stores the holder first, so the base features work even when the type
        // check below fails.
        super.bindViewHolder(viewHolder);

        if (viewHolder instanceof StoreTargetSelectItemViewHolder) {
            this.viewHolder2 = (StoreTargetSelectItemViewHolder)viewHolder;

            this.viewHolder2.root.setOnClickListener(this::onCheckClick);
        } else {
            // A wrong holder type is logged rather than thrown, which leaves the row without its
            // checkbox features.
            AppLogger.error(new IllegalArgumentException("Unknown bind class=" + viewHolder.getClass().getName()));
        }
    }

    protected void bindTargetState(TargetItem target, boolean checked, CheckedListener listener)
    {
        // The base method stores the target and sets the icon and name.
        super.bindTarget(target);

        this.listener = listener;

        if (viewHolder2 != null) {
            // The initial state is set directly, so the CheckedListener stored above is not
            // called.
            viewHolder2.checkBox.setChecked(checked);
        }

        setTextStateVisibility(GONE);
    }

    public boolean isTextButtonLabelShown()
    {
        // True only when the text button is not GONE and its label equals the ImagesSelectFolder
        // string.
        return viewHolder2 != null && viewHolder2.textButton.getVisibility() != GONE && viewHolder2.textButtonLabel.getText().equals(getResources().getString(R.string.ImagesSelectFolder));
    }

    /**
     * 選択中
     */
    public boolean isItemChecked()
    {
        return viewHolder2 != null && viewHolder2.checkBox.isChecked();
    }

    public BRState getState()
    {
        BRState state;
        // With null brInfo, the result is STATE_NORMAL.
        if (brInfo != null) {
            if (brInfo.isNormal()) {
                // A target must be bound before this point, since its module type is read for
                // logging.
                AppLogger.debug(target.toModuleType().name() + " is Normal State");
                return BRState.STATE_NORMAL;
            }

            // States are tried in enum declaration order. If brInfo has several, the one declared
            // first is returned.
            for (BRState s : BRState.values()) {
                if (s != BRState.STATE_NORMAL && brInfo.hasState(s)) {
                    state = s;
                    AppLogger.debug("target : " + target.toModuleType().name() + " state : " + state.name());
                    return state;
                }
            }
        }

        // This line is also reached when brInfo is set but holds no non-normal state, and the
        // result is still normal.
        AppLogger.debug("mBRInfo is null");
        return BRState.STATE_NORMAL;
    }

    protected void notifyListener(CheckBox checkBox)
    {
        // リスナーのコール
        if (listener != null) {
            listener.onCheckedChanged(checkBox.isChecked());
        }
    }

    private void onCheckClick(View view)
    {
        toggleChecked();
    }

    public void toggleChecked()
    {
        // Goes through setCheckBox, so the listener is notified.
        setCheckBox(!isItemChecked());
    }

    public void applyChecked(boolean checked, boolean invokeListener)
    {
        if (viewHolder2 != null) {
            // A disabled checkbox is forced unchecked. For example, checked set to true on a
            // disabled box stores false. Unlike the simple checkbox row, the listener is called
            // even when nothing changed.
            viewHolder2.checkBox.setChecked(viewHolder2.checkBox.isEnabled() && checked);

            if (invokeListener) {
                notifyListener(viewHolder2.checkBox);
            }
        }
    }

    /**
     * 設定
     */
    public void setCheckBox(boolean checked)
    {
        applyChecked(checked, true);
    }

    public void setEnableTextButton(boolean enabled)
    {
        // A text button that is GONE is left untouched.
        if (viewHolder2 != null && viewHolder2.textButton.getVisibility() != GONE) {
            viewHolder2.textButton.setEnabled(enabled);
            viewHolder2.textButton.setClickable(enabled);
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        // The text button is changed whatever its visibility, unlike setEnableTextButton. The base
        // call already updated the root.
        if (viewHolder2 != null) {
            viewHolder2.textButton.setEnabled(enabled);
            viewHolder2.textButton.setClickable(enabled);
        }
    }

    /**
     * Both texts are optional in the holder, so each one is checked for null.
     */
    protected void setSizeCountCheckVisibility(int visibility)
    {
        if (viewHolder2 != null) {
            if (viewHolder2.extraText != null) {
                viewHolder2.extraText.setVisibility(visibility);
            }

            if (viewHolder2.subText != null) {
                viewHolder2.subText.setVisibility(visibility);
            }
        }
    }

    public void setTextButtonClickListener(OnClickListener listener)
    {
        if (viewHolder2 != null) {
            viewHolder2.textButton.setOnClickListener(listener);
        }
    }

    /**
     * Does nothing at this level.
     */
    public void setViewProgress(boolean visible)
    {
        // 既定では何もしない
    }

    /**
     * リスナー 選択状態変更ハンドラ
     */
    public interface CheckedListener
    {
        /**
         * 選択状態変更リスナー
         * @param checked 選択状態
         */
        void onCheckedChanged(boolean checked);
    }

    /**
     * Adds the checkbox, the text button and its label to the base slots.
     */
    protected abstract static class StoreTargetSelectItemViewHolder extends TargetSelectItemViewHolder
    {
        final CheckBox checkBox;
        final TextView textButtonLabel;
        final View textButton;

        /**
         *
         * @param root バックアップアイテムビュー。クリック検出用
         * @param indentView インデントする時の左側余白
         * @param checkView チェック表示用のビュー
         * @param icon アイコン（ImageView）
         * @param nameText アイテムの名前（TextView）
         * @param subText アイテムのサブテキスト（TextView）
         * @param extraText アイテムの追加テキスト（TextView）
         * @param stateText 状態のテキスト
         * @param checkBox チェックボックス
         * @param textButtonLabel テキストボタンのラベル
         * @param textButton テキストボタン
         */
        public StoreTargetSelectItemViewHolder(View root, View indentView, View checkView, ImageView icon, TextView nameText, TextView subText, TextView extraText, TextView stateText, CheckBox checkBox, TextView textButtonLabel, View textButton)
        {
            super(root, indentView, checkView, icon, nameText, subText, extraText, stateText);

            this.checkBox = checkBox;
            this.textButtonLabel = textButtonLabel;
            this.textButton = textButton;
        }
    }
}
