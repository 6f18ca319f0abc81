/*
 * Runs the Powertel account and mobile screens end to end through the Device helpers, against the
 * wallet that Device.wallet() exposes. Each test starts from a fresh install, logs in to get Main,
 * and walks to a screen with open(). The field main holds the current Main screen. Every helper
 * that returns to Main stores the new screen there, because open() always starts from it. Wallet
 * balances are whole cents, so a payment of 1.15 lowers the balance by 115, while the Powertel
 * enquiry reports dollars as a double.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PowertelTest {
	/**
	 * The login number used by every test here.
	 */
	private static final String PHONE = "0771234567";
	/**
	 * The order of the ids matters: menu button, reference field, amount field, pay button. open()
	 * takes index 0 and pay() takes indices 1 to 3.
	 */
	private static final int[] ACCOUNT = { R.id.btnPowertelAccount, R.id.txtPowertelAccount,
			R.id.txtPowertelAccountAmount, R.id.btnPowerteAccPay };
	private static final int[] MOBILE = { R.id.btnPowertelMobile, R.id.txtPowertelmobile,
			R.id.txtPowertelMobileAmount, R.id.btnPowertelMobilePay };
	/**
	 * Overwritten whenever a flow returns to Main, so that the next open() starts from the live
	 * screen and not a finished one.
	 */
	private Activity main;

	@Before
	public void setUp() throws Exception {
		// A fresh install for each test, so nothing saved by an earlier test leaks in.
		Device.install();
	}

	/** Main -> Pay Bills -> Powertel -> the chosen service. */
	private Activity open(int service) throws Exception {
		// Each Device.next takes the activity that the previous screen started, so the three taps
		// have to happen in this order.
		Device.click(main, R.id.btnPayBills);
		Activity bills = Device.next(main);
		Device.click(bills, R.id.btnPowertelBill);
		Activity powertel = Device.next(bills);
		Device.click(powertel, service);
		return Device.next(powertel);
	}

	/** Reads a Powertel account's or mobile's balance through the balance enquiry, back to Main. */
	private double balance(boolean mobile, String reference) throws Exception {
		Activity screen = open(R.id.btnPowertelBalanceEnq);
		if (mobile) {
			// The enquiry defaults to an account; this radio switches it to a mobile number.
			Device.click(screen, R.id.radioPowertelMobile);
		}
		Device.type(screen, R.id.txtPowertelReference, reference);
		Device.click(screen, R.id.btnBalanceRequest);
		assertEquals("Powertel Balance.", Device.title());
		String shown = Device.message();
		assertTrue(shown, shown.startsWith("Your Powertel balance is US$ "));
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// After OK the enquiry screen hands back to a new Main, which later steps use.
		main = Device.next(screen);
		// Skips the "$" and the space after it. For "Your Powertel balance is US$ 12.50",
		// indexOf('$')+2 points at "12.50", which parses to 12.5.
		return Double.parseDouble(shown.substring(shown.indexOf('$') + 2));
	}

	/** Types a reference and an amount into a payment screen (ids: menu button, reference, amount, pay) and pays. */
	private static void pay(Activity screen, int[] ids, String reference, String amount) throws Exception {
		Device.type(screen, ids[1], reference);
		Device.type(screen, ids[2], amount);
		Device.click(screen, ids[3]);
	}

	/** Pays with the remember box ticked; the enquiry shows the credit and the next visit the reference. */
	private void payAndEnquire(boolean mobile, String reference, int[] ids) throws Exception {
		main = Device.login(PHONE, "1234", true);
		double powertel = balance(mobile, reference);
		// Read after the enquiry and before paying, so the 115-cent drop below comes only from the
		// payment.
		long wallet = Device.wallet().balance(PHONE);
		Activity screen = open(ids[0]);
		pay(screen, ids, reference, "1.15");
		Device.enterPin("1234");
		assertEquals("Payment Successful.", Device.title());
		assertEquals(wallet - 115, Device.wallet().balance(PHONE));
		Device.press(AlertDialog.BUTTON_POSITIVE);
		main = Device.next(screen);
		// The enquiry must now show 1.15 more. The tolerance absorbs rounding in the double
		// arithmetic.
		assertEquals(powertel + 1.15, balance(mobile, reference), 0.001);
		// Opening the payment screen again shows the reference already filled in.
		assertEquals(reference, ((TextView) open(ids[0]).findViewById(ids[1])).getText().toString());
	}

	@Test
	public void paysAccountAndEnquiryShowsTheCredit() throws Exception {
		payAndEnquire(false, "PT100234", ACCOUNT);
	}

	@Test
	public void paysMobileAndEnquiryShowsTheCredit() throws Exception {
		payAndEnquire(true, "0252123456", MOBILE);
	}

	@Test
	public void enquiryRefusesShortAndUnknownReferences() throws Exception {
		main = Device.login(PHONE, "1234", false);
		Activity screen = open(R.id.btnPowertelBalanceEnq);
		// Each pair holds an input and the title it must produce. The first two are account
		// references and the last two are mobile numbers. The short ones fail the screen's own
		// check, and the unknown ones fail at the host.
		String[][] asks = { { "PT10", "Invalid Details" }, { "PT999999", "An error has occured." },
				{ "025212345", "Invalid Details" }, { "0252999999", "An error has occured." } };
		for (int i = 0; i < asks.length; i++) {
			// The type is switched to mobile once, before the two mobile cases.
			if (i == 2) {
				Device.click(screen, R.id.radioPowertelMobile);
			}
			Device.type(screen, R.id.txtPowertelReference, asks[i][0]);
			Device.click(screen, R.id.btnBalanceRequest);
			assertEquals(asks[i][1], Device.title());
			// Only the odd cases, the unknown references, also have their message checked.
			assertTrue(i % 2 == 0 || Device.message().startsWith("Merchant host system unreachable."));
			Device.press(AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void paymentMistakesAreRefused() throws Exception {
		// Read before login, so the last check proves that none of the refused attempts charged
		// the wallet.
		long before = Device.wallet().balance(PHONE);
		main = Device.login(PHONE, "1234", false);
		Activity screen = open(ACCOUNT[0]);
		// A short reference, an amount of 0.49 and a bare "." are each refused before any PIN is
		// asked for.
		pay(screen, ACCOUNT, "PT10", "5");
		assertEquals("Invalid Details", Device.title());
		pay(screen, ACCOUNT, "PT100234", "0.49");
		assertEquals("Invalid Details", Device.title());
		pay(screen, ACCOUNT, "PT100234", ".");
		assertEquals("Invalid Details", Device.title());
		pay(screen, ACCOUNT, "PT100234", "5");
		// A wrong PIN reaches the wallet, which refuses it.
		Device.enterPin("4321");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message(), Device.message().startsWith("Invalid PIN. "));
		assertEquals(before, Device.wallet().balance(PHONE));

		// Retry, and this time the wallet can't be reached: the earlier reply is not shown again
		Device.press(AlertDialog.BUTTON_NEGATIVE);
		// Port 1 on localhost takes no connection, so the next payment cannot reach the wallet.
		Define.URL = "https://localhost:1/wallet_live/Services";
		pay(screen, ACCOUNT, "PT100234", "5");
		Device.enterPin("1234");
		// The connection failure shows its own text here, not the "Invalid PIN" reply from the
		// attempt before.
		assertEquals("Please check that you have airtime or data, then try again.", Device.message());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		main = Device.next(screen);
		// The mobile form refuses a nine-digit number too.
		pay(open(MOBILE[0]), MOBILE, "025212345", "5");
		assertEquals("Invalid Details", Device.title());
	}

	@Test
	public void leavingWhileThePaymentRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		main = Device.login(PHONE, "1234", false);
		Activity screen = open(ACCOUNT[0]);
		pay(screen, ACCOUNT, "PT100234", "5");
		// Enters the PIN and leaves the screen while the payment is still running; the test passes
		// only when pinAndLeave reports true.
		assertTrue(Device.pinAndLeave(screen, "1234"));
	}
}
