/*
 * Fetches the signed-in number's messages from the push server and keeps the unread ones in
 * process-wide static state that MessageBrowser and the main screen's badge read. InstantMessage
 * posts the number on a new thread and parses the XML reply there. It then hands the parsed list
 * to the main thread, which drops duplicates and refreshes the badge. setMsgManagerView and
 * unregisterReceiver pair up per manager, so only the manager that registered the badge can clear
 * it. A change of number empties the list before the fetch, and replies for an earlier number are
 * discarded.
 */
package com.zalrorix.portals_package197.messbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.zalrorix.portals_package197.constants.Constants;
import com.zalrorix.portals_package197.utils.ZakiUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * The signed-in user's messages. Every screen has its own manager, but the messages, the number
 * they belong to and the badge are shared by the whole process: the login screen's manager is
 * torn down right after the login that starts the fetch.
 */
public class MessageManager {
	/**
	 * The messages of the signed-in number, oldest first, each with the keys "time" and "text".
	 * Changed on the main thread only.
	 */
	public static List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();
	/** The number the messages belong to. */
	private static String receivingMobile = "";
	/** The badge to refresh when messages arrive, and the manager that set it. */
	private static MsgManagerView msgManagerView = null;
	/**
	 * Lets unregisterReceiver tell whether this manager still owns the badge; a later
	 * setMsgManagerView from another manager takes ownership over.
	 */
	private static MessageManager viewOwner = null;

	private final String message_list = "message_list";
	private final String message = "message";
	private final String time = "time";
	private final String text = "text";

	/**
	 * The context is not kept; everything the manager works on is static.
	 */
	public MessageManager(Context context) {
	}

	public void setMsgManagerView(MsgManagerView view) {
		msgManagerView = view;
		viewOwner = this;
	}

	/**
	 * Fetches the messages of the number in a background thread, adds those not yet in messages
	 * and refreshes the badge. "" (nobody signed in) does nothing.
	 */
	public void InstantMessage(String mobileNumber) {
		// No thread is started and the badge is left as it is.
		if ("".equals(mobileNumber)) {
			return;
		}
		if (!mobileNumber.equals(receivingMobile)) {
			// Another number signed in: the messages held belong to the one before.
			receivingMobile = mobileNumber;
			messages.clear();
			// Sets the badge to 0 at once instead of waiting for the reply.
			refresh();
		}
		final String mobile = mobileNumber;
		// The handler is bound to the main looper, so the merge below runs on the thread that owns
		// messages, whichever thread called this.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> values = new ArrayList<String>();
				names.add("mobile");
				values.add(mobile);
				String reply = ZakiUtil.postHttpContent(Constants.SERVER_IP_PUSHMAIL, names, values);
				// Parsing runs off the main thread. On any failure parse returns an empty list,
				// and the merge then adds nothing but still refreshes the badge.
				final List<HashMap<String, String>> received = parse(reply);
				handler.post(new Runnable() {
					public void run() {
						// A reply for a number that is no longer signed in is dropped.
						if (!mobile.equals(receivingMobile)) {
							return;
						}
						// A repeated call gets the same messages again; each is kept once.
						for (HashMap<String, String> item : received) {
							if (!messages.contains(item)) {
								messages.add(item);
							}
						}
						refresh();
					}
				});
			}
		}).start();
	}

	/** Stops refreshing the badge this manager set; a manager that set none does nothing. */
	public void unregisterReceiver() {
		// Identity check: a manager whose badge was taken over by another leaves the newer
		// registration in place.
		if (viewOwner == this) {
			msgManagerView = null;
			viewOwner = null;
		}
	}

	private static void refresh() {
		if (msgManagerView != null) {
			// setCount also reapplies the login state to the buttons, not only the number.
			msgManagerView.setCount(messages.size());
		}
	}

	/**
	 * Reads &lt;dns&gt;&lt;message_list&gt;&lt;message&gt;&lt;time/&gt;&lt;text/&gt;&lt;/message&gt;...; a message is
	 * added at its end tag and the list taken when message_list closes. Any failure gives none.
	 */
	private List<HashMap<String, String>> parse(String reply) {
		// Starts empty, so a reply with no closed message_list yields no messages.
		List<HashMap<String, String>> received = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> list = null;
		HashMap<String, String> item = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(reply));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					parser.nextTag();
					break;
				case XmlPullParser.START_TAG:
					String start_tag = parser.getName();
					if (message_list.equals(start_tag)) {
						// A new list is started for each message_list, and it becomes the result
						// only when that element closes.
						list = new ArrayList<HashMap<String, String>>();
					} else if (message.equals(start_tag)) {
						item = new HashMap<String, String>();
					} else if (time.equals(start_tag)) {
						// time and text write into the current message, so they must sit inside a
						// message element; outside one, the put throws and the whole reply gives
						// none.
						item.put(time, parser.nextText());
					} else if (text.equals(start_tag)) {
						item.put(text, parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = parser.getName();
					if (message.equals(end_tag)) {
						// Each message is added at its end tag, in reply order, and the reference
						// is cleared so the next message starts with a new map.
						list.add(item);
						item = null;
					} else if (message_list.equals(end_tag)) {
						received = list;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			received = new ArrayList<HashMap<String, String>>();
		}
		return received;
	}
}
