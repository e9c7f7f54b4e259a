/*
 * Opens this ThreadSelectActivity subclass for a result, passing the chat thread, the process type
 * and an init flag as intent extras.
 */
package com.lanretix.android.mamoru.activities.datamove;

import android.app.Activity;
import android.content.Intent;

import app.chat.selection.ThreadSelectActivity;
import backup.process.ProcessEnums;

import com.lanretix.android.ausdbackup.process.sms.ChatThread;

public class RcsChatThreadSelectActivity extends ThreadSelectActivity {

	public static void startForResult(Activity activity, int requestCode, ChatThread thread, ProcessEnums.ProcessType processType,
			boolean init) {

		Intent intent = new Intent(activity, RcsChatThreadSelectActivity.class);
		intent.putExtra("rcs_chat_thread", thread);
		// Stored as the enum's name string, so reading it back needs ProcessType.valueOf.
		intent.putExtra("process_type", processType.name());
		intent.putExtra("init", init);
		
		activity.startActivityForResult(intent, requestCode);
	}
}
