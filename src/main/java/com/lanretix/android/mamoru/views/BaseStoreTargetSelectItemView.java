/*
 * Renders one selectable backup or restore target row: icon, name, checkbox, a size/count line, a
 * progress view and a tappable notice, all driven by a BRInfo state. bindViewHolder stores the
 * extended holder in bindings. updateForModule or updateForPreference then binds the target,
 * builds a BRInfo seeded with STATE_DATA_NONE, and calls applyModuleInfo or applyPreferenceInfo.
 * Those store brInfo, reset the views, apply the shared enabled/dimmed look and handle the common
 * states. The rest goes to applyPreferenceState or applyPreferenceErrorState, which switch on the
 * target's enum ordinal. Most view-touching methods return early while bindings is null.
 */
package com.lanretix.android.mamoru.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.res.ResourcesCompat;

import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.GlideImageLoader;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.preferences.BackupTarget;
import com.lanretix.android.mamoru.preferences.TargetItem;
import com.lanretix.android.mamoru.services.modules.BRInfo;
import com.lanretix.android.mamoru.services.modules.BRInfo.BRState;
import com.lanretix.android.mamoru.services.modules.BaseSmsModule;
import com.lanretix.android.mamoru.services.modules.FileModuleBase;
import com.lanretix.android.mamoru.services.modules.ModuleFactory;

import app.mail.MailAppRegistry;
import app.backup.sender.DeviceInfo;
import app.contacts.query.FileUtils;

/**
 * Adds size, progress and state-notice handling on top of the base store row; subclasses supply
 * the concrete layout and holder.
 */
public abstract class BaseStoreTargetSelectItemView extends StoreTargetSelectItemViewBase
{
	/**
	 * Holder that carries the base row views plus the progress, size/count, state-text and second
	 * secondary-text views this class toggles.
	 */
	protected static class ExtendedStoreItemViewHolder extends StoreTargetSelectItemViewBase.StoreTargetSelectItemViewHolder
	{
		/**
		 * Declared as View rather than ImageView; bindTargetState loads the spinner only when it
		 * really is an ImageView.
		 */
		final View progressView;
		final TextView sizeCountView;
		final TextView textStateView;
		final TextView secondaryTextView;

		public ExtendedStoreItemViewHolder(View root, View layoutButtonIndent, View layoutRoot,
		                            ImageView icon, TextView name, TextView secondary,
		                            CheckBox checkBox, TextView message, View messageContainer,
		                            View progress, TextView sizeCount, TextView textState, TextView textSecondary)
		{
			// Passes null in two of the base holder's slots; secondary goes to the base holder,
			// while textSecondary is kept separately as secondaryTextView.
			super(root, layoutButtonIndent, layoutRoot, icon, name, null,
					null, secondary, checkBox, message, messageContainer);

			this.progressView = progress;
			this.sizeCountView = sizeCount;
			this.textStateView = textState;
			this.secondaryTextView = textSecondary;
		}
	}
	
	/**
	 * Set only by bindViewHolder, so it stays null until a holder is bound or when the bound
	 * holder is not an ExtendedStoreItemViewHolder.
	 */
	ExtendedStoreItemViewHolder bindings = null;

	@SuppressWarnings("unused")
    public BaseStoreTargetSelectItemView(final @NonNull Context context, final AttributeSet attrs) {
	    super(context, attrs);
	}
	
	@SuppressWarnings("unused")
    public BaseStoreTargetSelectItemView(final @NonNull Context context, final AttributeSet attrs, final int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	}

	/**
	 * true sets the icon alpha to 0.5 and false restores it to 1.0; only the icon is dimmed, not
	 * the text.
	 */
	private void setDimmed(final boolean enabled) {
		if (this.bindings == null)
			return;

		if (enabled)
			this.bindings.icon.setAlpha(0.5f);
		else
			this.bindings.icon.setAlpha(1.0f);
	}
	
	/**
	 * The base bind runs first; only an ExtendedStoreItemViewHolder is kept, because every later
	 * method reads the extra views from it.
	 */
	@Override
	protected void bindViewHolder(final TargetSelectItemViewBase.TargetSelectItemViewHolder bind)
	{
		super.bindViewHolder(bind);

		if (bind instanceof ExtendedStoreItemViewHolder) {
			this.bindings = (ExtendedStoreItemViewHolder)bind;
		}
		else {
			// Logs instead of throwing, so the row keeps working with the base holder; bindings is
			// left as it was, possibly null.
			AppLogger.error(new IllegalArgumentException("Unknown bind class=" + bind.getClass().getName()));
		}
	}
	
	/**
	 * After the base binding, starts the spinner drawable through GlideImageLoader, bound to this
	 * view, so the progress view is ready before setViewProgress shows it.
	 */
	@Override
	protected void bindTargetState(final @NonNull TargetItem target, final boolean checked,
			final @NonNull StoreTargetSelectItemViewBase.CheckedListener listener)
	{
		super.bindTargetState(target, checked, listener);
		
		// Load the progress image
		if (this.bindings == null)
			return;
		
		// A progress view of any other View type is left untouched.
		if (this.bindings.progressView instanceof ImageView) {
			final ImageView progressView = (ImageView) this.bindings.progressView;
			GlideImageLoader.loadImageInto(this, progressView, R.drawable.progress_spinner);
		}
	}

	/**
	 * Reads the base viewHolder, not bindings, so it returns a root even when the holder is not
	 * the extended type, and returns null before any bind.
	 */
	public View getLayoutItemRoot() {
		if (this.viewHolder == null)
			return null;

		return this.viewHolder.root;
	}

	/**
	 * count and size are passed on to applyModuleInfo; the shown values are then read back from
	 * brInfo by applyModuleState.
	 */
	public void updateForModule(final @NonNull TargetItem targetItem, final boolean checked,
	                            final int count, final long size, final @NonNull StoreTargetSelectItemViewBase.CheckedListener listener)
	{
		bindTargetState(targetItem, checked, listener);

		// A fresh BRInfo is built for each call from the target's module type, so no state from an
		// earlier update carries over.
		final BRInfo brInfo = FileModuleBase.createBRInfo(targetItem.toModuleType());

		// set initial state
		brInfo.addState(BRInfo.BRState.STATE_DATA_NONE);

		applyModuleInfo(brInfo, count, size);
	}
	
	/**
	 * Same sequence as updateForModule, but the info comes from the preference factory and the
	 * rest goes through applyPreferenceInfo.
	 */
	public void updateForPreference(final @NonNull BackupTarget targetItem, final boolean checked,
                                    final int count, final long size, final @NonNull StoreTargetSelectItemViewBase.CheckedListener listener)
	{
		bindTargetState(targetItem, checked, listener);

		final BRInfo brInfo = ModuleFactory.createInfoForPreference(targetItem);

		// set initial state
		brInfo.addState(BRInfo.BRState.STATE_DATA_NONE);

		// the SMS icon and name depend on RCS availability
		if (this.target == BackupTarget.SMS) {
			// DeviceInfo.hasRcs() is asked once for the icon and once for the name, so both follow
			// the device's current RCS support.
			if (this.bindings != null) {
				this.bindings.icon.setImageResource(targetItem.getIcon(DeviceInfo.hasRcs()));
				this.bindings.nameText.setText(targetItem.getName(DeviceInfo.hasRcs()));
			}
		}

		applyPreferenceInfo(brInfo, count, size);
	}

	/**
	 * STATE_DATA_NONE and the two completed states make the row disabled, with a hidden checkbox
	 * and a plain background. All other states show the checkbox on the drawable background.
	 * Callers may disable the root again afterwards for error states.
	 */
	protected void applyState(final @NonNull BRState state)
	{
		// The inherited state colours and the enabled flag are applied only when the extended
		// holder is bound.
		if (this.bindings == null)
			return;

		// Here enabled means done: true for STATE_DATA_NONE, STATE_BACKUP_COMPLETED and
		// STATE_RESTORE_COMPLETED. For example, STATE_BACKUP_COMPLETED gives done colours, an
		// INVISIBLE checkbox (its space is kept), a disabled root and an icon at alpha 0.5.
		// STATE_NORMAL gives normal text, the drawable background, a visible checkbox, an enabled
		// root and alpha 1.0.
		final boolean enabled = (BRInfo.BRState.STATE_DATA_NONE == state
				|| BRInfo.BRState.STATE_BACKUP_COMPLETED == state
				|| BRInfo.BRState.STATE_RESTORE_COMPLETED == state);
		final Resources res = getResources();
		if (enabled) {
			this.bindings.nameText.setTextColor(res.getColor(R.color.row_done_text));
			this.bindings.root.setBackgroundColor(res.getColor(R.color.row_done_background));
			this.bindings.checkBox.setVisibility(View.INVISIBLE);
		}
		else {
			this.bindings.nameText.setTextColor(res.getColor(R.color.text_normal));
			this.bindings.root.setBackground(ResourcesCompat.getDrawable(res, R.drawable.row_background, null));
			this.bindings.checkBox.setVisibility(View.VISIBLE);
		}

		// setup state
		this.bindings.root.setEnabled(!enabled);
		// Dimming follows the same flag, so completed and empty rows show a faded icon.
		setDimmed(enabled);
	}

	/**
	 * Builds count + separator + size. With count 12 and target_count_photos, the count string is
	 * res.getString(resId, 12), then the target_count_separator string and sizeText are appended
	 * in that order.
	 */
	@NonNull
	protected String formatSizeText(final int count, final @StringRes int resId,
			final @NonNull String sizeText) {

		final Resources res = getResources();
		final String formatCount = res.getString(resId, count);
		final String sep = res.getString(R.string.target_count_separator);

		return formatCount + sep + sizeText;
	}

	/**
	 * Same layout as formatSizeText, but the fixed target_all_data_label replaces the count, for
	 * targets shown without an item count.
	 */
	@NonNull
	protected String formatWithLabel(final @NonNull String sizeText) {
		final Resources res = getResources();
		final String label = res.getString(R.string.target_all_data_label);
		final String sep = res.getString(R.string.target_count_separator);

		return label + sep + sizeText;
	}

	/**
	 * Baseline layout before each state is applied: size/count shown, state texts and notice
	 * button hidden, progress INVISIBLE so its space stays reserved.
	 */
	protected void resetViews()
	{
		if (this.bindings == null)
			return;

		this.bindings.textStateView.setVisibility(View.GONE);
		this.bindings.secondaryTextView.setVisibility(View.GONE);
		this.bindings.sizeCountView.setVisibility(View.VISIBLE);
		this.bindings.progressView.setVisibility(View.INVISIBLE);
		this.bindings.textButton.setVisibility(View.GONE);
	}

	/**
	 * The order matters: brInfo is stored first because applyModuleState reads count and size from
	 * it, and resetViews runs before any state branch. Each branch then only changes what differs
	 * from the baseline. Returns whether the state lets the row be checked.
	 */
	public boolean applyModuleInfo(final @NonNull BRInfo brInfo, final int count, final long size)
	{
		this.brInfo = brInfo;

		resetViews();

		setTextStateVisibility(View.GONE);
		setSizeCountCheckVisibility(View.VISIBLE);

		// Without bindings, the caller still learns whether the state is checkable, but no views
		// change.
		final BRState state = getState();
		if (this.bindings == null)
			return state.isCheckable();

		// applyState may enable the root; later branches for error states disable it again, so
		// this call must come first.
		applyState(state);

        // The empty-data case shows the no-data text in place of the size line. This branch does
        // not change the row's own visibility.
        if (BRInfo.BRState.STATE_DATA_NONE == state) {
            setTextStateString(R.string.target_no_data);
            setTextStateVisibility(View.VISIBLE);

            setSizeCountCheckVisibility(View.GONE);
            return state.isCheckable();
        }
        // The whole row is removed from layout, not just its contents.
        if (BRInfo.BRState.STATE_VIEW_GONE == state) {
            setVisibility(View.GONE);
            return state.isCheckable();
        }

        setVisibility(View.VISIBLE); // state is not viewGone. so we have to show it.

        // Selection is blocked even though applyState re-enabled the root for this state; only the
        // notice button stays visible.
        if (BRInfo.BRState.STATE_DATA_CONFORM_ERROR == state) {
            //disable selection and show notification
            this.bindings.root.setEnabled(false);
            this.bindings.textButton.setVisibility(View.VISIBLE);
            this.bindings.textButtonLabel.setText(R.string.target_data_conform_error_message);

            // hide size/count and state text
            setSizeCountCheckVisibility(View.GONE);
            this.bindings.stateText.setVisibility(View.GONE);
            return state.isCheckable();
        }

        // applyLabel is true here, so the ordinal-4 and ordinal-5 normal rows show the all-data
        // label instead of an item count.
        return applyModuleState(state, true);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
	}
	
	/**
	 * Keeps the base class's own size/count view and this holder's sizeCountView in step, so one
	 * call hides or shows both.
	 */
	@Override
	protected void setSizeCountCheckVisibility(final int visibility) {
		super.setSizeCountCheckVisibility(visibility);
		if (this.bindings != null)
			this.bindings.sizeCountView.setVisibility(visibility);
	}

	/**
	 * Swaps the size line for the spinner while work runs. The notice button is hidden or restored
	 * only when isTextButtonLabelShown() says a label is on.
	 */
	@Override
	public void setViewProgress(final boolean progress)
	{
		if (this.bindings == null)
			return;

		if (progress) {
			this.bindings.sizeCountView.setVisibility(View.GONE);
			setTextStateVisibility(View.GONE);
			this.bindings.progressView.setVisibility(View.VISIBLE);

			if (isTextButtonLabelShown())
				this.bindings.textButton.setVisibility(View.GONE);
		}
		else {
			// Turning progress off brings back the size line but not the state text hidden above;
			// a later apply call restores it when needed.
			this.bindings.sizeCountView.setVisibility(View.VISIBLE);
			this.bindings.progressView.setVisibility(View.INVISIBLE);

			if (isTextButtonLabelShown())
				this.bindings.textButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same prefix as applyModuleInfo, with the same data-none, view-gone and conform-error
	 * handling. The remaining states go through checkPreferenceState, which also covers the
	 * backup-completed text per target.
	 */
	public boolean applyPreferenceInfo(final @NonNull BRInfo brInfo, final int count,
	                                   final long size)
	{
		this.brInfo = brInfo;

		resetViews();

		setTextStateVisibility(View.GONE);
		setSizeCountCheckVisibility(View.VISIBLE);

		final BRState state = getState();
		if (this.bindings == null)
			return state.isCheckable();

		applyState(state);

        if (BRInfo.BRState.STATE_DATA_NONE == state) {
            setTextStateString(R.string.target_no_data);
            setTextStateVisibility(View.VISIBLE);

            setSizeCountCheckVisibility(View.GONE);
            return state.isCheckable();
        }
        if (BRInfo.BRState.STATE_VIEW_GONE == state) {
            setVisibility(View.GONE);
            return state.isCheckable();
        }

        setVisibility(View.VISIBLE); // state is not viewGone. so we have to show it.

        if (BRInfo.BRState.STATE_DATA_CONFORM_ERROR == state) {
            //disable selection and show notification
            this.bindings.root.setEnabled(false);
            this.bindings.textButton.setVisibility(View.VISIBLE);
            this.bindings.textButtonLabel.setText(R.string.target_data_conform_error_message);

            // hide size/count and state text
            setSizeCountCheckVisibility(View.GONE);
            this.bindings.stateText.setVisibility(View.GONE);
            return state.isCheckable();
        }

        // Count and size for the text come from brInfo inside checkPreferenceState.
        return checkPreferenceState(state);
	}

    /**
     * Switches on targetItem.ordinal(), so each case number depends on the declaration order of
     * BackupTarget; reordering its constants changes which branch a target takes. Ordinals with no
     * case leave the reset layout as is. Returns true, including when bindings is null.
     */
    protected boolean applyPreferenceState(final @NonNull BRState state,
                                           final @NonNull BackupTarget targetItem, final @NonNull Resources res,
                                           int count, long size, boolean applyLabel)
	{
		AppLogger.debug("target = " + targetItem + ", state = " + state);

		if (this.bindings == null)
			return true;

		switch (targetItem.ordinal())
		{
			case 4:
			{
				final BRInfo info = this.brInfo;
				// rcsData is true only when brInfo is an SmsBRInfo reporting isRcs(); any other
				// info type selects the non-RCS icon and title.
				final boolean rcsData = info instanceof BaseSmsModule.SmsBRInfo
						&& ((BaseSmsModule.SmsBRInfo) info).isRcs();
				this.bindings.icon.setImageResource(DeviceInfo.getIconResId(rcsData));
				this.bindings.nameText.setText(DeviceInfo.getTitleResId(rcsData));

				if (BRState.STATE_NORMAL == state) {
					String sizeText = StringUtils.formatSize(size, null);
					// applyLabel picks the labelled size text; otherwise the item count, separator
					// and size are shown.
					String text = applyLabel ? formatWithLabel(sizeText) :
                            formatSizeText(count, R.string.target_count_items, sizeText);
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_NEED_APP_INSTALL == state) {
					setSizeCountCheckVisibility(View.GONE);
					// The install message is always formatted with the RCS-variant title, passing
					// true regardless of hasRcs().
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_install_message, res.getString(DeviceInfo.getTitleResId(true))));
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_NEED_APP_UPDATE == state) {
					this.bindings.textButtonLabel.setText(DeviceInfo.hasRcs() ? R.string.target_need_rcs_update_message : R.string.target_need_sms_update_message);
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_NEED_APP_ACTIVATION == state) {
					Object[] formatArgs = new Object[]{res.getString(DeviceInfo.getTitleResId(DeviceInfo.hasRcs()))};
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_activation_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_NEED_PROVISIONING == state) {
					// Hides only this holder's sizeCountView directly, not through
					// setSizeCountCheckVisibility, so the base class's size view keeps its
					// visibility.
					this.bindings.sizeCountView.setVisibility(View.GONE);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_sms_provisioning_message);
				}
				else if (BRState.STATE_APP_BUSY == state) {
		            // disable selection and show notification
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_app_busy_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_RCS_PASS_CODE_LOCKED == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_rcs_passcode_locked_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_MESSAGE_DATA_PERMISSION == state) {
					// Each permission and lock branch disables the root and hides the size and
					// state text, leaving the notice button as the row's only visible action.
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_RCS_APP_PERMISSION == state) {
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
				    // The app name follows current RCS support, matching the icon and name chosen
				    // in updateForPreference.
				    Object[] formatArgs = new Object[]{getResources().getString(targetItem.getName(DeviceInfo.hasRcs()))};
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(getResources().getString(R.string.target_need_install_permission_message, formatArgs));

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 5: {
				// Same labelled or counted size text as the ordinal-4 normal branch, controlled by
				// applyLabel.
				if (BRState.STATE_NORMAL == state) {
                    String sizeText = StringUtils.formatSize(size, null);
                    String text = applyLabel ? formatWithLabel(sizeText) :
                            formatSizeText(count, R.string.target_count_items, sizeText);

					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_NEED_PROVISIONING == state) {
					this.bindings.sizeCountView.setVisibility(View.GONE);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					// The provisioning message is formatted with the label string from
					// MailAppRegistry.getLabel(), while the other branches here look up a resource
					// id.
					final String text = res.getString(R.string.target_need_mail_provisioning_message, MailAppRegistry.getLabel());
					this.bindings.textButtonLabel.setText(text);
				}
				else if (BRState.STATE_NEED_APP_INSTALL == state) {
					// Install asks for the first label variant, passing false; update and
					// activation below pass isSecondVariant().
					Object[] formatArgs = new Object[]{res.getString(MailAppRegistry.getLabelRes(false))};
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_install_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_NEED_APP_UPDATE == state) {
					Object[] formatArgs = new Object[]{res.getString(MailAppRegistry.getLabelRes(MailAppRegistry.isSecondVariant()))};
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_update_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_NEED_APP_ACTIVATION == state) {
					Object[] formatArgs = new Object[]{res.getString(MailAppRegistry.getLabelRes(MailAppRegistry.isSecondVariant()))};
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_activation_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
				}
				else if (BRState.STATE_EMAIL_DATA_SELECT == state) {
					// The size line stays visible with the all-data label while selection is
					// blocked and the notice asks the user to choose data.
					String sizeText = StringUtils.formatSize(size, null);
					String text = formatWithLabel(sizeText);

					this.bindings.sizeCountView.setText(text);

					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_email_select_message);

					setSizeCountCheckVisibility(View.VISIBLE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
				    // Uses the no-argument getName() of the target, unlike the ordinal-4 branch,
				    // which passes the RCS flag.
				    Object[] formatArgs = new Object[]{getResources().getString(targetItem.getName())};
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.textButtonLabel.setText(getResources().getString(R.string.target_need_install_permission_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 14:
			{
				if (BRState.STATE_NORMAL == state) {
					// Only a fixed label is shown; count and size are not displayed for this
					// ordinal.
					this.bindings.sizeCountView.setText(R.string.target_all_data_label);
				}

				break;
			}
			case 1:
			{
				if (BRState.STATE_NORMAL == state) {
					// For example, count 3 gives res.getString(target_count_photos, 3), then the
					// separator, then the formatted size.
					String text = formatSizeText(count, R.string.target_count_photos, StringUtils.formatSize(size, null));
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_RESTORE_COMPLETED == state) {
					// A restore-completed row shows the restored text instead of the size line;
					// applyState has already disabled the root and hidden the checkbox.
					setTextStateString(R.string.target_restored);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_STORAGE_PERMISSION == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 2:
			{
				if (BRState.STATE_NORMAL == state) {
					String text = formatSizeText(count, R.string.target_count_videos, StringUtils.formatSize(size, null));

					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_RESTORE_COMPLETED == state) {
					setTextStateString(R.string.target_restored);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_STORAGE_PERMISSION == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 0:
			{
				// All three states show the item count and size. The two account states add a
				// notice but keep the root enabled, since applyState enables any state outside the
				// done set.
				if (BRState.STATE_NORMAL == state
						|| BRState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE == state
						|| BRState.STATE_ADDRESS_ACCOUNT_CHANGE == state) {
					String text = formatSizeText(count, R.string.target_count_items, StringUtils.formatSize(size, null));
					this.bindings.sizeCountView.setText(text);

					if (BRState.STATE_NEED_ADDRESS_ACCOUNT_CHOOSE == state) {
						this.bindings.textButtonLabel.setText(R.string.target_contacts_account_choose_message);
						this.bindings.textButton.setVisibility(View.VISIBLE);
					}
					else if (BRState.STATE_ADDRESS_ACCOUNT_CHANGE == state) {
						this.bindings.textButtonLabel.setText(R.string.target_contacts_account_change_message);
						this.bindings.textButton.setVisibility(View.VISIBLE);
					}
				}
				else if (BRState.STATE_NEED_CONTACTS_PERMISSION == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 3:
			{
				if (BRState.STATE_NORMAL == state) {
					// This ordinal shows only the item count without a size; Integer.valueOf boxes
					// the count for the format arguments.
					String text = res.getString(R.string.target_count_items, Integer.valueOf(count));
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_NEED_CALENDAR_PERMISSION == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			default:
				break;
		}

		return true;
	}

	/**
	 * Needs brInfo to be set first, as applyModuleInfo does, because count and size are read from
	 * it here. Targets that are not BackupTarget skip the view switch and only report
	 * isCheckable().
	 */
	protected boolean applyModuleState(final @NonNull BRState state, boolean applyLabel)
	{
		final Resources res = getResources();
		final int count = brInfo.getCount();
		final long size = brInfo.getSize();

		AppLogger.debug("target = " + this.target + ", state = " + state);

		final TargetItem targetItem = this.target;
		if (targetItem instanceof BackupTarget) {
			// applyPreferenceState returns true, so the result here comes from
			// state.isCheckable().
			if (!applyPreferenceState(state, (BackupTarget) targetItem, res, count, size, applyLabel)) {
				return false;
			}
		}

		return state.isCheckable();
	}

    /**
     * Like applyModuleState but routes to the completed-aware applyPreferenceErrorState. Its false
     * result, when bindings is null, becomes false here instead of isCheckable().
     */
    protected boolean checkPreferenceState(final BRState state)
    {
        final int count = brInfo.getCount();
        final long size = brInfo.getSize();

        final TargetItem targetItem = this.target;
        if (targetItem instanceof BackupTarget) {
            if (!applyPreferenceErrorState(state, (BackupTarget)targetItem, count, size)) {
                return false;
            }
        }
        return state.isCheckable();
    }

    /**
     * Counterpart of applyPreferenceState used by applyPreferenceInfo. Each case also maps
     * STATE_BACKUP_COMPLETED to the backed-up text. Ordinals 4 and 5 always use the labelled size,
     * and the icon and title are not switched here. Returns false only when bindings is null.
     */
    protected boolean applyPreferenceErrorState(final @NonNull BRState state,
                                                final @NonNull BackupTarget targetItem, int count, long size)
	{
		if (this.bindings == null)
			return false;

		AppLogger.debug("target = " + targetItem + ", state = " + state);

		final Resources res = getResources();

		// Same ordinal dependence as applyPreferenceState: case numbers follow BackupTarget's
		// declaration order.
		switch (targetItem.ordinal())
		{
			case 4: {
				if (BRState.STATE_NORMAL == state) {
					String sizeText = StringUtils.formatSize(size, null);
					String text = formatWithLabel(sizeText);

					this.bindings.sizeCountView.setText(text);
				}
				else if (BRInfo.BRState.STATE_BACKUP_COMPLETED == state) {
					// Replaces the size line with the backed-up text; applyState has already
					// disabled and dimmed the row for this state.
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
                else if (FileUtils.supportsDocumentTree && BRState.STATE_NEED_APP_UPDATE == state) {
                    this.bindings.textButton.setVisibility(View.VISIBLE);
                    this.bindings.textButtonLabel.setText(DeviceInfo.hasRcs() ? R.string.target_need_rcs_update_message : R.string.target_need_sms_update_message);
                    setSizeCountCheckVisibility(View.GONE);
                    this.bindings.stateText.setVisibility(View.GONE);
                }
				else if (BRState.STATE_NEED_MESSAGE_DATA_PERMISSION == state) {
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_RCS_APP_PERMISSION == state) {
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_RCS_PASS_CODE_LOCKED == state) {
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_rcs_passcode_locked_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_RCS_BACKUP_SIZE_OVER == state) {
					String sizeText = StringUtils.formatSize(size, null);
					this.bindings.sizeCountView.setText(sizeText);

					//disable selection and show notification
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_rcs_size_over_message);

					setSizeCountCheckVisibility(View.VISIBLE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_RCS_CHAT_THREAD_CONFIRM == state) {
                    String sizeText = StringUtils.formatSize(size, null);
					String text = formatWithLabel(sizeText);
                    this.bindings.sizeCountView.setText(text);

                    this.bindings.textButton.setVisibility(View.VISIBLE);
                    this.bindings.textButtonLabel.setText(R.string.target_rcs_thread_confirm_message);

                    this.bindings.stateText.setVisibility(View.GONE);
                }
				else if (BRState.STATE_APP_BUSY == state) {
					//disable selection and show notification
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_app_busy_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
				    // The app name passed to the message follows current RCS support, as in
				    // applyPreferenceState.
				    Object[] formatArgs = new Object[]{res.getString(targetItem.getName(DeviceInfo.hasRcs()))};

					//disable selection and show notification
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_install_permission_message, formatArgs));

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 5: {
				// The all-data label is used whatever the count, since this method has no
				// applyLabel switch.
				if (BRState.STATE_NORMAL == state) {
					String sizeText = StringUtils.formatSize(size, null);
					String text = formatWithLabel(sizeText);
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRInfo.BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_NEED_APP_UPDATE == state) {
					Object[] formatArgs = new Object[]{res.getString(MailAppRegistry.getLabelRes(MailAppRegistry.isSecondVariant()))};

					//disable selection and show notification
					this.bindings.root.setEnabled(false);
					setSizeCountCheckVisibility(View.GONE);

					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_app_update_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRInfo.BRState.STATE_NEED_APP_INSTALL_PERMISSION == state) {
				    Object[] formatArgs = new Object[]{res.getString(targetItem.getName())};
					//disable selection and show notification
					this.bindings.root.setEnabled(false);
					setSizeCountCheckVisibility(View.GONE);

					this.bindings.textButtonLabel.setText(res.getString(R.string.target_need_install_permission_message, formatArgs));
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 14: {
				// As in applyPreferenceState, only the fixed label is shown; the backed-up branch
				// below is the addition here.
				if (BRState.STATE_NORMAL == state) {
					this.bindings.sizeCountView.setText(R.string.target_all_data_label);
				}
				else if (BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}

				break;
			}
			case 1: {
				if (BRState.STATE_NORMAL == state) {
					// For example, count 40 becomes the photos count string for 40, then the
					// separator, then the formatted size.
					String text = formatSizeText(count, R.string.target_count_photos, StringUtils.formatSize(size, null));
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_STORAGE_PERMISSION == state) {
					this.bindings.root.setEnabled(false);

					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);

				}

				break;
			}
			case 2: {
				if (BRState.STATE_NORMAL == state) {
                    // Same count, separator and size layout as the photo case, using the videos
                    // count string.
                    String text = formatSizeText(count, R.string.target_count_videos, StringUtils.formatSize(size, null));

					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_STORAGE_PERMISSION == state) {
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			case 0: {
				if (BRState.STATE_NORMAL == state) {
					// Contacts-style targets use the generic items count string with the size
					// appended.
					String text = formatSizeText(count, R.string.target_count_items, StringUtils.formatSize(size, null));
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_CONTACTS_PERMISSION == state) {
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}
				else if (BRState.STATE_ADDRESS_BOOK_OVER_3000 == state) {
					this.bindings.sizeCountView.setText(res.getString(R.string.target_count_items, Integer.valueOf(count)));
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_contacts_over_3000_message);
				}

				break;
			}
			case 3: {
				if (BRState.STATE_NORMAL == state) {
                    // Count only, with no size, matching the ordinal-3 branch of
                    // applyPreferenceState.
                    String text = res.getString(R.string.target_count_items, Integer.valueOf(count));
					this.bindings.sizeCountView.setText(text);
				}
				else if (BRState.STATE_BACKUP_COMPLETED == state) {
					setTextStateString(R.string.target_backed_up);
					setTextStateVisibility(View.VISIBLE);
					setSizeCountCheckVisibility(View.GONE);
				}
				else if (BRState.STATE_NEED_CALENDAR_PERMISSION == state) {
					this.bindings.root.setEnabled(false);
					this.bindings.textButton.setVisibility(View.VISIBLE);
					this.bindings.textButtonLabel.setText(R.string.target_need_permission_message);

					// hide size/count and state text
					setSizeCountCheckVisibility(View.GONE);
					this.bindings.stateText.setVisibility(View.GONE);
				}

				break;
			}
			default:
				break;
		}
		// Reached for every ordinal once bindings is present, so the caller's result falls back to
		// state.isCheckable().
		return true;
	}
}
