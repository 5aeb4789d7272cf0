package com.zalrorix.portals_package197.login;

import static com.zalrorix.portals_package197.TestSupport.SERVER;
import static com.zalrorix.portals_package197.TestSupport.fetch;
import static com.zalrorix.portals_package197.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalrorix.portals_package197.TestSupport;
import com.zalrorix.portals_package197.messbase.MessageManager;
import com.zalrorix.portals_package197.messbase.MsgManagerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign-in and registration on loginurl, and the push messages of a signed-in number. */
@RunWith(RobolectricTestRunner.class)
public class LoginAndMessagesTest {
	@BeforeClass
	public static void server() {
		TestSupport.startServer();
	}

	static String login(String mobile, String password, String mode) {
		return ((LoginResult) fetch(new LoginParser(mobile, password, "mhinfo1", "app", mode), SERVER + "/login")).getResult();
	}

	@Test
	public void loginAnswersAndRegistration() {
		assertEquals("true", login("13800000001", "123456", "login"));
		assertEquals("1", login("13900000000", "123456", "login"));
		assertEquals("2", login("13800000001", "", "login"));
		assertEquals("3", login("13800000001", "654321", "login"));
		assertEquals("1", login("13755500001", "pw", "login"));
		assertEquals("true", login("13755500001", "pw", "regist"));
		assertEquals("true", login("13755500001", "pw", "login"));
		assertEquals("no", login("13755500001", "pw", "regist"));
	}

	@Test
	public void instantMessageFillsMessagesAndBadge() {
		Context context = RuntimeEnvironment.getApplication();
		TextView num = new TextView(context);
		MessageManager manager = new MessageManager(context);
		manager.setMsgManagerView(new MsgManagerView(new TextView(context), num, 0, new TextView(context)));
		MessageManager.messages.clear();
		manager.InstantMessage("");
		assertEquals(0, MessageManager.messages.size());
		assertEquals(View.GONE, num.getVisibility());
		manager.InstantMessage("13800000001");
		waitFor(() -> MessageManager.messages.size() == 2);
		assertEquals("Welcome", MessageManager.messages.get(0).get("text"));
		assertEquals("2", num.getText().toString());
		assertEquals(View.VISIBLE, num.getVisibility());
	}
}
