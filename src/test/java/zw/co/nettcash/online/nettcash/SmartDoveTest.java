/*
 * Tests the Smart Dove policy payment screen, reached through Main, Pay Bills and Smart Dove. Each
 * test starts from a fresh install and logs in. pay() types the policy number and the amount and
 * taps pay, then the Device helpers answer the PIN prompt and read the dialog. The tests cover a
 * paid policy that is remembered, refused input and a wrong PIN, and leaving while a payment runs.
 * Wallet balances are in cents.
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
public class SmartDoveTest {
	private static final String PHONE = "0772345678";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** Main -> Pay Bills -> Smart Dove -> the policy payment screen. */
	private static Activity smartDove(Activity main) throws Exception {
		// Taps the three buttons in order and returns the screen that the last tap opened.
		return Device.tap(main, R.id.btnPayBills, R.id.btnDovesBill, R.id.btnSmartDoveService);
	}

	private static void pay(Activity screen, String policy, String amount) throws Exception {
		Device.type(screen, R.id.txtPolicyNumber, policy);
		Device.type(screen, R.id.txtSmartDoveAmount, amount);
		Device.click(screen, R.id.btnDovesPayment);
	}

	@Test
	public void paysPolicyAndRemembersIt() throws Exception {
		long before = Device.wallet().balance(PHONE);
		Activity screen = smartDove(Device.login(PHONE, "4321", true));
		pay(screen, "SD12345678", "1.15");
		Device.enterPin("4321");
		assertEquals("Payment Successful", Device.title());
		// A payment of 1.15 is 115 cents off the wallet.
		assertEquals(before - 115, Device.wallet().balance(PHONE));

		Device.press(AlertDialog.BUTTON_POSITIVE);
		screen = smartDove(Device.next(screen));
		// Logged in with true, so on the next visit the policy field is already filled.
		assertEquals("SD12345678", Device.text(screen, R.id.txtPolicyNumber));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		long before = Device.wallet().balance(PHONE);
		Activity screen = smartDove(Device.login(PHONE, "4321", false));
		// A nine-character policy, an amount of 2600 and a bare "." are all refused before any PIN
		// is asked for.
		pay(screen, "SD1234567", "15");
		assertEquals("Invalid Details", Device.title());
		pay(screen, "SD12345678", "2600");
		assertEquals("Invalid Details", Device.title());
		pay(screen, "SD12345678", ".");
		assertEquals("Invalid Details", Device.title());

		pay(screen, "SD12345678", "15");
		// A wrong PIN gets to the wallet, and the wallet refuses it.
		Device.enterPin("9999");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message(), Device.message().startsWith("Invalid PIN. "));
		// Compared with the balance read before login, which shows that no refused attempt charged
		// the wallet.
		assertEquals(before, Device.wallet().balance(PHONE));
	}

	@Test
	public void leavingWhileThePaymentRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity screen = smartDove(Device.login(PHONE, "4321", false));
		pay(screen, "SD12345678", "15");
		// Enters the PIN and leaves the screen mid-payment; the test needs pinAndLeave to return
		// true.
		assertTrue(Device.pinAndLeave(screen, "4321"));
	}
}
