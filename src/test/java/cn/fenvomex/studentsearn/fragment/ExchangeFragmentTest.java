/*
 * Tests the phone-credit exchange on the Exchange tab against a local BackendServer, with the
 * preset user and a phone stored in the preferences before the activity starts. phonePage starts
 * MainActivity and waits for a caller-given condition, usually home having stored the
 * 3500000-point balance. It then opens the tab and returns the pager page whose account field
 * shows the stored phone. tapExchange and confirm drive the confirm dialog and then the tip dialog
 * the reply opens. The server accepts an exchange only when integral equals count × 100000, so 30
 * yuan costs 3000000 points and leaves 500000 of 3500000.
 */
package cn.fenvomex.studentsearn.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvomex.studentsearn.Backend;
import cn.fenvomex.studentsearn.Looping;
import cn.fenvomex.studentsearn.MainActivity;
import cn.fenvomex.studentsearn.R;
import cn.fenvomex.studentsearn.view.CustomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/** The Exchange tab's phone-credit exchange (POST over https) against the backend stand-in, and the signature rule. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeFragmentTest {
	private static final String PHONE = "13800000000";
	private final SharedPreferences pref = Backend.pref();
	private BackendServer server;
	private MainActivity activity;

	@Before
	public void setUp() {
		server = BackendServer.start();
		Backend.presetUser();
		// commit writes at once, so the phone is already stored when phonePage builds the
		// activity.
		pref.edit().putString("phone", PHONE).commit(); // a bound phone
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the app, waits for cond, opens the Exchange tab and gives its phone-credit page. */
	private View phonePage(java.util.function.BooleanSupplier cond) throws InterruptedException {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(Looping.until(cond, 20000));
		activity.findViewById(R.id.tv_tab_exchange).performClick();
		// A one-element array lets the polling lambda pass the found page back out.
		View[] page = new View[1];
		assertTrue(Looping.until(() -> {
			ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
			// The pager holds several pages as children, and can be null early on. Each poll scans
			// them all and keeps the one whose account field was filled with PHONE.
			for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
				EditText account = (EditText) pager.getChildAt(i).findViewById(R.id.et_account_exchange);
				if (account.getText().toString().equals(PHONE)) page[0] = pager.getChildAt(i);
			}
			return page[0] != null;
		}, 5000));
		return page[0];
	}

	/** Taps exchange and gives the confirm dialog. */
	private static Dialog tapExchange(View page) {
		page.findViewById(R.id.rl_change).performClick();
		Dialog query = ShadowDialog.getLatestDialog();
		assertTrue(query.isShowing());
		// With the full balance the 30元 tier is the one offered, which is 3000000 points.
		assertEquals("兑换的账号:" + PHONE + "\n兑换额度:30元\n确定兑换？", ((CustomDialog) query).getContent());
		return query;
	}

	/** Confirms and gives the text of the tip the reply shows, closing it. */
	private static String confirm(Dialog query) throws InterruptedException {
		query.findViewById(R.id.btn_left).performClick();
		// Waits for a dialog other than the confirm one, which is the tip opened by the reply.
		assertTrue(Looping.until(() -> ShadowDialog.getLatestDialog() != query && ShadowDialog.getLatestDialog().isShowing(), 10000));
		CustomDialog tips = (CustomDialog) ShadowDialog.getLatestDialog();
		String text = tips.getContent();
		// Closing the tip keeps a later tapExchange from reading it as the latest dialog.
		tips.findViewById(R.id.btn_ok).performClick();
		return text;
	}

	@Test
	public void exchangeTakesPointsThenTheTierMustBeChosenAgain() throws Exception {
		View page = phonePage(() -> pref.getInt("score", 0) == 3500000); // home stored the balance
		assertEquals("兑换申请已提交，请耐心等待到账", confirm(tapExchange(page)));
		// 3500000 - 30 × 100000 = 500000 on the server, and the next line checks the same figure
		// in the preferences.
		assertEquals(500000, server.points("10001"));
		assertEquals(500000, pref.getInt("score", 0));
		page.findViewById(R.id.rl_change).performClick(); // again, with 5 yuan left
		// With 500000 left the 30元 tier no longer applies, so the tap asks for a tier and sends
		// nothing, as the unchanged balance shows.
		assertEquals("请选择兑换的额度", ((CustomDialog) ShadowDialog.getLatestDialog()).getContent());
		assertEquals(500000, server.points("10001"));
	}

	@Test
	public void exchangeGoesThroughAfterACancelledBindPromptAndBinding() throws Exception {
		View page = phonePage(() -> pref.getInt("score", 0) == 3500000);
		// Removing the phone after the page is shown makes the next tap open the bind prompt, and
		// btn_right dismisses it.
		pref.edit().remove("phone").commit(); // not bound yet
		page.findViewById(R.id.rl_change).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // the bind prompt, cancelled
		pref.edit().putString("phone", PHONE).commit(); // bound, as BindingPhoneActivity stores it
		Dialog query = tapExchange(page);
		assertEquals("确定", ((TextView) query.findViewById(R.id.btn_left)).getText().toString());
		assertEquals("兑换申请已提交，请耐心等待到账", confirm(query));
		assertEquals(500000, server.points("10001"));
	}

	@Test
	public void failedRequestLetsUserSubmitAgain() throws Exception {
		View page = phonePage(() -> pref.getInt("score", 0) == 3500000);
		Dialog query = tapExchange(page);
		// Stopped after the confirm dialog opens, so only the exchange request meets the closed
		// ports.
		server.stop();
		query.findViewById(R.id.btn_left).performClick();
		assertTrue(Looping.until(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()), 30000));
		query = tapExchange(page); // the button answers again
		// A new server starts from the data file again, so its balance is 3500000 and the retry
		// leaves 500000.
		server = BackendServer.start();
		assertEquals("兑换申请已提交，请耐心等待到账", confirm(query));
		assertEquals(500000, server.points("10001"));
	}

	@Test
	public void badSignatureIsRefused() throws Exception {
		// This stored code and score are meant to make the login fail with 签名错误, as the wait below
		// expects. The score is preset because no successful login will store it.
		pref.edit().putString("code", "0123456789abcdef0123456789abcdef").putInt("score", 3500000).commit();
		View page = phonePage(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast())); // the login's refusal
		assertEquals("签名错误", confirm(tapExchange(page)));
		// The refused exchange leaves both the server's and the stored balance at 3500000.
		assertEquals(3500000, server.points("10001"));
		assertEquals(3500000, pref.getInt("score", 0));
	}
}
