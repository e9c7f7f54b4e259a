/*
 * Shows the backup status row for one target. After inflation, onFinishInflate binds
 * StoreTargetItemBinding. bindStatus then records the module type and BRInfo, sets the icon and
 * name from the target, and picks the dateText message from the BackupTarget case, the count and a
 * stored permission or device check. A target that is not a BackupTarget gets only its icon and
 * name.
 */
package com.lanretix.android.mamoru.views;

import app.backup.sender.DeviceInfo;

import app.ui.binding.StoreTargetItemBinding;

import app.backup.modules.ModuleType;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.preferences.ProcessPreferences;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BaseSmsModule;

/**
 * ターゲットのステータス表示
 */
public class StoreTargetItemView extends LinearLayout
{
    private ModuleType moduleType;
    private int totalCount;
    private int successCount;
    private BRInfo brInfo;
    /**
     * Stays null until onFinishInflate, and both bind methods return early while it is null.
     */
    StoreTargetItemBinding binding = null;

    public StoreTargetItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void bindIconAndName(TargetItem target)
    {
        if (binding == null) return;

        // アイコンの状態
        binding.icon.setImageResource(target.getIcon());

        // テキスト
        binding.detailText.setText(target.getName());
    }

    /**
     * For example, IMAGE with count 3 shows the photo-protected string formatted with 3, while
     * count 0 shows the not-protected string.
     */
    public void bindStatus(TargetItem target, int count, BRInfo info)
    {
        if (binding == null) return;

        // These are stored before the switch so that isSmsBRInfoCompleted sees the new info.
        moduleType = target.toModuleType();
        brInfo = info;

        bindIconAndName(target);

        Resources res = getResources();
        if (target instanceof BackupTarget) {
            switch ((BackupTarget)target) {
                case WIFI_SETTING:
                    // The Wi-Fi protected string is shown without the count.
                    binding.dateText.setText(count > 0 ? res.getString(R.string.StatusProtectionDeviceSettingsProtected) : res.getString(R.string.StatusProtectionNotProtected));
                    break;

                case IMAGE:
                    binding.dateText.setText(count > 0 ? res.getString(R.string.StatusProtectionPhotoProtected, count) : res.getString(R.string.StatusProtectionNotProtected));
                    break;

                case VIDEO:
                    binding.dateText.setText(count > 0 ? res.getString(R.string.StatusProtectionVideoProtected, count) : res.getString(R.string.StatusProtectionNotProtected));
                    break;

                case MAIL:
                    ProcessPreferences preferences = ProcessPreferences.create(getContext());
                    // MAIL ignores the count's sign, so with the permission a count of 0 still
                    // shows the protected text with 0.
                    if (preferences.hasEmailPermission()) {
                        binding.dateText.setText(res.getString(R.string.StatusProtectionEmailProtected, count));
                    } else {
                        binding.dateText.setText(res.getString(R.string.StatusProtectionNotProtected));
                    }
                    break;

                case SMS:
                    // SMSデバイス情報
                    boolean has2 = DeviceInfo.hasRcs();
                    // The SMS case replaces the icon and title set by bindIconAndName with ones
                    // chosen by DeviceInfo.hasRcs.
                    binding.icon.setImageResource(DeviceInfo.getIconResId(has2));
                    binding.detailText.setText(DeviceInfo.getTitleResId(has2));

                    if (has2) {
                        // A completed SmsBRInfo takes priority over the count here.
                        if (isSmsBRInfoCompleted()) {
                            binding.dateText.setText(res.getString(R.string.StatusProtectionDeviceSettingsProtected));
                        } else if (count > 0) {
                            binding.dateText.setText(res.getString(R.string.StatusProtectionEmailProtected, count));
                        } else {
                            binding.dateText.setText(res.getString(R.string.StatusProtectionNotProtected));
                        }
                    } else {
                        // Without RCS, only the stored SMS permission decides, and the count is
                        // not checked.
                        ProcessPreferences preferences2 = ProcessPreferences.create(getContext());
                        if (preferences2.hasSmsPermission()) {
                            binding.dateText.setText(res.getString(R.string.StatusProtectionEmailProtected, count));
                        } else {
                            binding.dateText.setText(res.getString(R.string.StatusProtectionNotProtected));
                        }
                    }
                    break;

                default:
                    // Other targets use the count-formatted string whenever the count is positive.
                    binding.dateText.setText(count > 0 ? res.getString(R.string.StatusProtectionEmailProtected, count) : res.getString(R.string.StatusProtectionNotProtected));
                    break;
            }
        }
    }

    public StoreTargetItemView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public ModuleType getModuleType()
    {
        return moduleType;
    }

    public int getSuccessCount()
    {
        return successCount;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    private boolean isSmsBRInfoCompleted()
    {
        // instanceof is false for null, so a missing BRInfo counts as not completed.
        return brInfo instanceof BaseSmsModule.SmsBRInfo && ((BaseSmsModule.SmsBRInfo) brInfo).isSms();
    }

    private void onItemClick(View view)
    {
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        binding = StoreTargetItemBinding.bind(this);

        // Clicks on countText go to onItemClick.
        binding.countText.setOnClickListener(this::onItemClick);
    }

    public void setOnListener(StatusListener listener) {}

    public interface StatusListener {
    }
}
