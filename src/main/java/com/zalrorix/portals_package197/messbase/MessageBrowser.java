/*
 * Lists the signed-in number's messages and moves the unread ones from MessageManager into a
 * process-wide list of read ones. Each onCreate first drops the read list when the signed-in
 * number has changed. It then puts every unread message at the top and empties
 * MessageManager.messages, whose size is what the badge counts. The adapter reads the static
 * readMessages directly, so that list should change only before the adapter is set.
 */
package com.zalrorix.portals_package197.messbase;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrorix.portals_package197.R;
import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.views.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表: the signed-in user's messages, newest first, each with its time and text.
 * Opening it reads the new ones: they leave MessageManager.messages (its size is the badge of the
 * main screen) and stay listed here.
 */
public class MessageBrowser extends BaseActivity {
	/** The messages read so far, newest first, and the number they belong to. */
	private static List<HashMap<String, String>> readMessages = new ArrayList<HashMap<String, String>>();
	/**
	 * Starts as "", so the first open with a number signed in always takes the reset branch, while
	 * the list is still empty.
	 */
	private static String readMobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagebrowser);

		if (!Constants.mobileNumber.equals(readMobile)) {
			readMobile = Constants.mobileNumber;
			readMessages.clear();
		}
		// MessageManager keeps them oldest first: each goes to the top.
		for (HashMap<String, String> item : MessageManager.messages) {
			// contains compares map contents, so a message with the same time and text as one
			// already read is listed only once. Example: unread [A, B] over read [X] gives [B, A,
			// X].
			if (!readMessages.contains(item)) {
				readMessages.add(0, item);
			}
		}
		// Emptying after the copy is what marks the messages read; this runs on the main thread,
		// the only thread that changes messages.
		MessageManager.messages.clear();

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(new MessageAdapter());
	}

	private class MessageAdapter extends BaseAdapter {
		public int getCount() {
			return readMessages.size();
		}

		public Object getItem(int position) {
			return readMessages.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and both text views are set on every call so no text from
			// an earlier position remains.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.messagebrowser_item, null);
			}
			HashMap<String, String> item = readMessages.get(position);
			((TextView) convertView.findViewById(R.id.time)).setText(item.get("time"));
			((TextView) convertView.findViewById(R.id.text)).setText(item.get("text"));
			return convertView;
		}
	}
}
