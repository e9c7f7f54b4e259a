/*
 * Lets the user pick chat threads from a list, keeps a running size of the pick, and hands the
 * result back to the caller. onCreate reads the ChatThread and flags, builds the toolbar and list,
 * then starts a background ThreadLoadTask. That task queries the thread's URI, fills the shared
 * ThreadCache and gives ThreadAdapter a timestamp-sorted cursor from that cache. Clicks go through
 * SelectionTracker into selectionMap and selectedSize, which drive the subtitle and the confirm
 * button. confirmSelection writes selectionMap into the cache and finishes with RESULT_OK; any
 * other exit leaves RESULT_CANCELED.
 */
package app.chat.selection;

import app.dialog.BaseActivity;

import app.ui.binding.CheckableItemBinding;
import app.ui.binding.ListPanelBinding;

import backup.process.ProcessContract;
import backup.process.ProcessEnums;

import quamevia.ThreadCache;
import quamevia.ThreadDbHelper;

import androidx.cursoradapter.widget.CursorAdapter;

import app.contacts.query.FileUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;
import com.lanretix.android.mamoru.R;
import com.lanretix.android.mamoru.commons.FragmentHost;
import com.lanretix.android.mamoru.commons.AppLogger;
import com.lanretix.android.mamoru.commons.StringUtils;
import com.lanretix.android.mamoru.views.DataDefenderToolbar;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

public abstract class ThreadSelectActivity extends BaseActivity {

	ListPanelBinding binding = null;

	/**
	 * Defaults to DEF and is replaced in onCreate by parsing "process_type"; onSaveInstanceState
	 * stores it back by name.
	 */
	protected ProcessEnums.ProcessType processType = ProcessEnums.ProcessType.DEF;
	protected ChatThread chatThread;

	// 初回ロードかどうか
	private boolean initial = true;

	private ThreadAdapter adapter;
	private ThreadCache selection;
	private ThreadLoadTask loadTask;

	/**
	 * Maps thread id to 1 (selected) or -1 (unselected); raw types, so isSelected casts the value.
	 * Each load adds an entry for every id the cache holds.
	 */
	private HashMap selectionMap;
	/**
	 * Running sum of selected rows' estimated sizes, adjusted on each click rather than
	 * recomputed.
	 */
	protected long selectedSize = 0L;
	/**
	 * The cache's total over all threads; select-all copies it straight into selectedSize.
	 */
	private long totalSize = 0L;

	/**
	 * Runs after confirmSelection has pushed selectionMap into the cache, so this size reflects
	 * the user's choices.
	 */
	private Bundle buildResultBundle() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("rcs_chat_thread", chatThread);
		bundle.putLong("selected_thread_size", selection.getSelectedThreadSize());
		return bundle;
	}

	private void setupToolbarMenu() {
		DataDefenderToolbar toolbar = getToolbar();
		if (toolbar == null)
			return;

		toolbar.setTitle(R.string.thread_select_title);
		toolbar.setRefreshButtonVisible(false);
		toolbar.setOnToolbarListener(this::onToolbarClick);
		toolbar.inflateMenu(R.menu.menu_thread_select);
		toolbar.setOnMenuItemClickListener(this::onMenuItemSelected);
	}

	private void setupList() {
		if (binding == null)
			return;

		selection = ThreadCache.getInstance(this);
		selectionMap = new HashMap();
		// The adapter starts with no cursor, so the list stays empty until a load swaps one in.
		adapter = new ThreadAdapter(this, new SelectionTracker());
		binding.itemList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void onToolbarClick(DataDefenderToolbar.ToolbarButton button) {
		if (button == DataDefenderToolbar.ToolbarButton.BACK)
			finish();
	}

	private boolean onMenuItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_selectall:
				setAllSelected(true);
				break;
			case R.id.menu_deselectall:
				setAllSelected(false);
				break;
		}
		return true;
	}

	private void onConfirmClick(View view) {
		confirmSelection();
	}

	private void putSelection(boolean selected, String threadId) {
		// SelectionTracker.isSelected treats anything but 1, including a missing key, as
		// unselected.
		selectionMap.put(threadId, selected ? 1 : -1);
	}

	/**
	 * Runs once per load. Resets the subtitle to zero, disables every menu item and the confirm
	 * button when there are no threads, and shows the cached selection's size if it is nonzero.
	 */
	private void updateViews(boolean hasThreads) {
		if (binding == null)
			return;

		hideProgress();
		binding.subtitleText.setText(getString(R.string.thread_select_size, "0"));
		if (!hasThreads) {
			Toolbar toolbar = getToolbar();
			if (toolbar == null)
				return;

			final Menu menu = toolbar.getMenu();
			for (int i = 0; i < menu.size(); ++i)
				menu.getItem(i).setEnabled(false);
			binding.actionButton.setEnabled(false);
		}

		if (selectedSize != 0L) {
			binding.subtitleText.setText(getString(R.string.thread_select_size, StringUtils.formatSize(selectedSize)));
			updateButtonState();
		}
	}

	private void updateButtonState() {
		// Enabled only when something is selected and chatThread does not report the size as over
		// its limit.
		if (binding != null)
			binding.actionButton.setEnabled(selectedSize > 0L && !isOverQuota());
	}

	private void setAllSelected(boolean checked) {
		if (binding == null)
			return;

		// Only rows attached to the list are touched here; rows scrolled off get their state from
		// selectionMap when bindView runs on them.
		for (int i = 0; i < binding.itemList.getChildCount(); ++i) {
			CheckableItemBinding itemBinding = (CheckableItemBinding) binding.itemList.getChildAt(i).getTag();
			itemBinding.checkBox.setChecked(checked);
		}

		// Every id in the map is rewritten, so off-screen threads follow select-all too.
		for (String threadId : (Set<String>) selectionMap.keySet())
			putSelection(checked, threadId);

		// Uses the cache's total rather than summing rows, so the sum jumps straight to the whole
		// size or to zero.
		selectedSize = checked ? totalSize : 0L;
		updateSizeText();
		updateButtonState();
	}

	private void updateSizeText() {
		if (binding != null)
			binding.subtitleText.setText(getString(R.string.thread_select_size, selectedSize == 0L ? "0" : StringUtils.formatSize(selectedSize)));
	}

	private void startLoading() {
		(loadTask = new ThreadLoadTask(this, chatThread.getUri(), new ThreadLoadTask.LoadCallback() {

			// swapCursor returns the previous cursor, which is closed here; the new one stays with
			// the adapter.
			private void swapAdapterCursor(Cursor cursor) {
				if (isActivityAlive()) {
					cursor = adapter.swapCursor(cursor);
					FileUtils.closeCursor(cursor);
				}
			}

			@Override
			public void onLoadComplete(boolean hasThreads) {
				// onPostExecute runs on the UI thread, so updateViews can touch views directly.
				loadTask = null;
				if (isActivityAlive()) updateViews(hasThreads);
			}

			@Override
			public void onCursorReady(final Cursor cursor) {
				// 初回ロード時
				if (initial)
					selection.replaceAll(cursor);
				// 二回目以降のロード時
				else
					selection.replaceWithSelection(cursor);

				// Every cached id starts as -1; on a reload the cache's selected ids are then set
				// to 1, while a first load leaves them all -1 in the map.
				for (Object threadId : selection.getAllThreadIds())
					selectionMap.put(threadId, -1);

				if (!initial) {
					for (Object threadId : selection.getSelectedThreadIds())
						selectionMap.put(threadId, 1);
				}

				// Sizes come from the cache after insert or replace, so on a first load
				// selectedSize reflects whatever replaceAll left selected.
				selectedSize = selection.getSelectedThreadSize();
				totalSize = selection.getTotalThreadSize();
				// The adapter shows this cache query, not the provider cursor passed in.
				Cursor sortedCursor = selection.queryThreadsByTimestamp();

				if (isActivityAlive())
					ThreadSelectActivity.this.runOnUiThread(() -> swapAdapterCursor(sortedCursor));
			}
		})).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	protected boolean isOverQuota() {
		return chatThread.isSizeExceeded(selectedSize);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		binding = ListPanelBinding.inflate(getLayoutInflater());

		setContentView(binding.getRoot());

		setupLayout(new LayoutViews(binding.footerInclude.getRootView(), binding.contentLayout));
		showProgress();

		// Set first so any early finish, back press or exit without confirming reports a cancel.
		setResult(Activity.RESULT_CANCELED);

		// A restored instance uses its saved state; a fresh start falls back to the launching
		// intent's extras.
		if (bundle == null)
			bundle = getIntent().getExtras();

		if (bundle == null) {
			AppLogger.error(new Throwable(), "savedInstanceState null");
			finish();
			return;
		}

		chatThread = bundle.getParcelable("rcs_chat_thread");
		processType = ProcessEnums.parse(bundle.getString("process_type"));
		// onSaveInstanceState does not store "init", so after a restore getBoolean returns false
		// and the load keeps the cache's selections.
		initial = bundle.getBoolean("init");

		binding.actionButton.setOnClickListener(this::onConfirmClick);

		setupToolbarMenu();
		setupList();
		startLoading();
	}

	@Override
	protected void onDestroy() {
		LoaderManager.getInstance(this).destroyLoader(0);
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so onLoadComplete does
		// not run for a destroyed activity.
		if (loadTask != null) loadTask.cancel(true);
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putParcelable("rcs_chat_thread", chatThread);
		bundle.putString("process_type", processType.name());
	}

	public void confirmSelection() {
		// Must come before building the result, since the result's size is read back from the
		// cache.
		selection.updateSelection(selectionMap);
		setResult(Activity.RESULT_OK, new Intent().putExtras(buildResultBundle()));
		finish();
	}

	private static class ThreadLoadTask extends AsyncTask<Void, Object, Boolean> {

		private final FragmentHost provider;
		private final LoadCallback callback;

		private final Uri uri;

		private ThreadLoadTask(FragmentHost provider, Uri uri, LoadCallback callback) {
			this.provider = provider;
			this.uri = uri;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Context context = provider.getContext();
			Cursor cursor = context.getContentResolver().query(
				uri,
				ThreadDbHelper.ThreadColumns.defaultColumns,
				null,
				null,
				"thread_last_timestamp DESC"
			);
			callback.onCursorReady(cursor);
			return !ThreadCache.getInstance(context).getAllThreadIds().isEmpty();
		}

		@Override
		protected void onPostExecute(Boolean hasThreads) {
			super.onPostExecute(hasThreads);
			callback.onLoadComplete(hasThreads);
		}

		private interface LoadCallback {
			void onLoadComplete(boolean hasThreads);

			void onCursorReady(Cursor cursor);
		}
	}

	private static class ThreadAdapter extends CursorAdapter {

		private final SelectionTracker listener;

		public ThreadAdapter(Context context, SelectionTracker listener) {
			// No cursor yet; the true flag asks CursorAdapter to requery when content changes.
			super(context, null, true);
			this.listener = listener;
		}

		/**
		 * Flips the box itself and records the new state; wired to clicks on the row body.
		 */
		private void onCheckClick(int position, CheckableItemBinding binding, View view) {
			ThreadItem item = getThreadAt(position);
			if (item == null) return;

			boolean checked = binding.checkBox.isChecked();
			binding.checkBox.setChecked(!checked);
			listener.applySelection(!checked, item);
		}

		/**
		 * Wired to the checkbox, which has already toggled itself before its listener runs, so its
		 * current state is recorded as is.
		 */
		private void onRowClick(int position, CheckableItemBinding binding, View view) {
			ThreadItem item = getThreadAt(position);
			if (item == null) return;

			boolean checked = binding.checkBox.isChecked();
			binding.checkBox.setChecked(checked);
			listener.applySelection(checked, item);
		}

		/**
		 * Rebound on every getView because recycled row views would otherwise keep an old
		 * position.
		 */
		private void bindClickListeners(View view, int position) {
			CheckableItemBinding binding = (CheckableItemBinding) view.getTag();

			// The local names are crossed: the row gets the handler that toggles, the checkbox
			// gets the one that only records.
			View.OnClickListener onRowClick = view1 -> onCheckClick(position, binding, view1);
			View.OnClickListener onCheckClick = view1 -> onRowClick(position, binding, view1);

			view.setOnClickListener(onRowClick);
			binding.checkBox.setOnClickListener(onCheckClick);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Each field has its own try, so a missing column or unparsable value leaves just that
			// field unchanged and logs a warning.
			CheckableItemBinding binding = (CheckableItemBinding) view.getTag();

			try {
				binding.detailText.setText(cursor.getString(
					cursor.getColumnIndexOrThrow("thread_title")
				));
			} catch (Throwable e) {
				AppLogger.warn(e);
			}

			try {
				binding.titleText.setText(context.getString(
					R.string.thread_select_size,
					StringUtils.formatSize(cursor.getLong(cursor.getColumnIndexOrThrow("thread_estimated_size")))
				));
			} catch (Throwable e) {
				AppLogger.warn(e);
			}

			try {
				// The timestamp is read as a string of epoch milliseconds and shown as hours and
				// minutes only.
				binding.subtitleText.setText(
					StringUtils.formatDate(
						new Date(Long.parseLong(cursor.getString(
							cursor.getColumnIndexOrThrow("thread_last_timestamp")
						))),
						"HH:mm"
					)
				);
			} catch (Throwable e) {
				AppLogger.warn(e);
			}

			try {
				// State comes from selectionMap rather than the view, so a recycled row shows its
				// own thread's state.
				binding.checkBox.setChecked(listener.isSelected(
					cursor.getString(cursor.getColumnIndexOrThrow("thread_id"))
				));
			} catch (Throwable e) {
				AppLogger.warn(e);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView moves the cursor and calls newView or bindView as needed.
			convertView = super.getView(position, convertView, parent);
			bindClickListeners(convertView, position);
			return convertView;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			CheckableItemBinding binding = CheckableItemBinding.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			View view = binding.getRootView();
			// The binding rides on the tag; bindView, bindClickListeners and setAllSelected read
			// it back from there.
			view.setTag(binding);
			return view;
		}

		/**
		 * Moves the adapter's cursor to position; returns null with no cursor, a position out of
		 * range, or a missing column.
		 */
		ThreadItem getThreadAt(int position) {
			Cursor cursor = getCursor();
			if (cursor == null)
				return null;

			try {
				if (cursor.moveToPosition(position))
					return new ThreadItem(cursor.getString(
						cursor.getColumnIndexOrThrow("thread_id")),
						cursor.getLong(cursor.getColumnIndexOrThrow("thread_estimated_size"))
					);
			} catch (Throwable e) {
				AppLogger.error(e);
			}
			return null;
		}
	}

	/**
	 * Inner class so it can change the activity's map and sum; the static adapter reaches the
	 * activity only through it.
	 */
	private class SelectionTracker {
		boolean isSelected(final String threadId) {
			return selectionMap.containsKey(threadId)
				&& selectionMap.get(threadId) != null
				&& (int) selectionMap.get(threadId) == 1;
		}

		/**
		 * Adjusts the sum by the row's size: with 800 selected, unchecking a 250 row leaves 550,
		 * and checking a 250 row gives 1050.
		 */
		void applySelection(boolean selected, ThreadItem item) {
			putSelection(selected, item.threadId);
			if (selected)
				selectedSize += item.estimatedSize;
			else
				selectedSize -= item.estimatedSize;

			updateSizeText();
			updateButtonState();
		}
	}

	/**
	 * Id and estimated size read from a row at click time, so the cursor position is not needed
	 * afterwards.
	 */
	private static class ThreadItem {

		final String threadId;
		final long estimatedSize;

		ThreadItem(String threadId, long estimatedSize) {
			this.threadId = threadId;
			this.estimatedSize = estimatedSize;
		}
	}
}
