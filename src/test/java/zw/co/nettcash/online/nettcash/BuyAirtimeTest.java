/*
 * Buys airtime from Main for the user's own number and for another number. It also checks that the
 * screen's own validation refuses bad amounts and numbers, and that a wrong PIN charges nothing. A
 * successful payment is checked against the wallet server: the payer's balance drops by the amount
 * in cents, and the recipient gets an SMS naming it.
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
public class BuyAirtimeTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** Logs in and opens Buy Airtime from Main. */
	private static Activity airtime(String phone, String pin) throws Exception {
		return Device.tap(Device.login(phone, pin, false), R.id.btnBuyAirtime);
	}

	/** Confirms, gives the PIN, and checks the payment went through and what it cost. */
	private static void pay(String phone, String pin, long cents, String recipient) throws Exception {
		// The balance is read before paying, so the check works whatever earlier tests did to this
		// account.
		long before = Device.wallet().balance(phone);
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin(pin);
		assertEquals("Payment Successful", Device.title());
		assertEquals(before - cents, Device.wallet().balance(phone));
		// cents / 100 is integer division, so 200 becomes "2" and the expected text is "US$2.00".
		// This check only fits whole-dollar amounts.
		assertTrue(Device.wallet().lastSms(recipient).contains("received US$" + cents / 100 + ".00 airtime"));
	}

	@Test
	public void airtimeForMyNumber() throws Exception {
		Activity screen = airtime("0771234567", "1234");
		Device.type(screen, R.id.txtHotAmount, "2");
		Device.click(screen, R.id.btnHotRequest);
		// With no recipient chosen the app uses the logged-in number in the 263 form, without its
		// leading 0.
		assertEquals("You want to buy airtime worth $2 for 263771234567", Device.message());
		pay("0771234567", "1234", 200, "0771234567");
	}

	@Test
	public void airtimeForAnotherNumber() throws Exception {
		Activity screen = airtime("0772345678", "4321");
		Device.click(screen, R.id.radioMyHotRecipient);
		// The number is typed without its leading 0, and the confirmation below shows it with the
		// 0 added.
		Device.type(screen, R.id.txtHotRecipient, "779876543");
		Device.type(screen, R.id.txtHotAmount, "5");
		Device.click(screen, R.id.btnHotRequest);
		assertEquals("You want to buy airtime worth $5 for 0779876543", Device.message());
		pay("0772345678", "4321", 500, "0779876543");
	}

	@Test
	public void amountOrNumberOutOfRangeIsInvalid() throws Exception {
		Activity screen = airtime("0771234567", "1234");
		// "50.01" is just above the accepted amount. "." is the next case and is not a number at
		// all.
		Device.type(screen, R.id.txtHotAmount, "50.01");
		Device.click(screen, R.id.btnHotRequest);
		assertInvalid();
		Device.type(screen, R.id.txtHotAmount, ".");
		Device.click(screen, R.id.btnHotRequest);
		assertInvalid();
		Device.click(screen, R.id.radioMyHotRecipient);
		// The other-number field is given a valid number here, so the next refusal comes from the
		// 0.09 amount alone. The eight-digit number after that is refused for its length.
		Device.type(screen, R.id.txtHotRecipient, "0779876543");
		Device.type(screen, R.id.txtHotAmount, "0.09");
		Device.click(screen, R.id.btnHotRequest);
		assertInvalid();
		Device.type(screen, R.id.txtHotRecipient, "07798765");
		Device.type(screen, R.id.txtHotAmount, "5");
		Device.click(screen, R.id.btnHotRequest);
		assertInvalid();
	}

	@Test
	public void wrongPinFailsThePayment() throws Exception {
		long before = Device.wallet().balance("0713456789");
		Activity screen = airtime("0713456789", "2468");
		Device.type(screen, R.id.txtHotAmount, "1");
		Device.click(screen, R.id.btnHotRequest);
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin("9999");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message().startsWith("Invalid PIN. Please contact our Call Center"));
		// Nothing is charged when the PIN is wrong.
		assertEquals(before, Device.wallet().balance("0713456789"));
	}

	/** The screen's own check refused the details: its dialog is up; OK closes it. */
	private static void assertInvalid() throws Exception {
		// The dialog is still up right after the click, so the refusal came from the screen itself
		// and not from a server round trip.
		assertTrue(Device.dialog().isShowing());
		assertEquals("Invalid Details", Device.title());
		Device.press(AlertDialog.BUTTON_POSITIVE);
	}
}
