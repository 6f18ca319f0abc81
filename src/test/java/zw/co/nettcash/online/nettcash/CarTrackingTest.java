/*
 * Pays a Trac-King car tracking bill through Main, Pay Bills and Car Tracking. It checks that the
 * wallet is charged and that the reference number comes back pre-filled on a later visit. It also
 * checks that a short reference, an amount over the limit and a wrong PIN are refused without
 * charging.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarTrackingTest {
	/**
	 * Both tests use this account, so each reads its balance first instead of assuming a fixed
	 * value.
	 */
	private static final String PHONE = "0771234567";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** Main -> Pay Bills -> Car Tracking -> Trac-King. */
	private static Activity tracKing(Activity main) throws Exception {
		return Device.tap(main, R.id.btnPayBills, R.id.btnCarTracking, R.id.btnTrackKing);
	}

	private static void pay(Activity screen, String reference, String amount) throws Exception {
		Device.type(screen, R.id.txtTracKingReference, reference);
		Device.type(screen, R.id.txtTracKingAmount, amount);
		// Clicking settles the app's tasks, so the resulting dialog, either the PIN prompt or a
		// refusal, is already up when this returns.
		Device.click(screen, R.id.btnTrackKingPayment);
	}

	@Test
	public void paysTrackingAndRemembersTheReference() throws Exception {
		long before = Device.wallet().balance(PHONE);
		Activity screen = tracKing(Device.login(PHONE, "1234", true));
		pay(screen, "TK00012345", "30");
		Device.enterPin("1234");
		assertEquals("Payment Successful", Device.title());
		// 30 dollars is 3000 cents in the wallet.
		assertEquals(before - 3000, Device.wallet().balance(PHONE));

		Device.press(AlertDialog.BUTTON_POSITIVE);
		// OK on the success dialog starts Main; walking to Trac-King again shows the reference the
		// app kept.
		screen = tracKing(Device.next(screen));
		assertEquals("TK00012345", Device.text(screen, R.id.txtTracKingReference));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		long before = Device.wallet().balance(PHONE);
		Activity screen = tracKing(Device.login(PHONE, "1234", false));
		// Nine characters are refused, while the ten-character reference used elsewhere is
		// accepted.
		pay(screen, "TK0001234", "30");
		assertEquals("Invalid Details", Device.title());
		pay(screen, "TK00012345", "1000.01");
		assertEquals("Invalid Details", Device.title());
		// The limit text uses a space as the thousands separator, which is how the app formats the
		// range.
		assertTrue(Device.message(), Device.message().contains("between $2.00 and $1 000.00"));

		pay(screen, "TK00012345", "30");
		Device.enterPin("4321");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message(), Device.message().startsWith("Invalid PIN. "));
		assertEquals(before, Device.wallet().balance(PHONE));
	}
}
