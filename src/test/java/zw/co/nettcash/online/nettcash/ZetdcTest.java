/*
 * Tests the ZETDC electricity screens, reached through Main, Pay Bills and Electricity. A meter
 * number and an amount typed on the form are looked up first, which opens a confirm screen with
 * the customer's details. Confirm then goes to a receipt, after a PIN for a purchase or a resend
 * and straight away for the last token. buy() makes a $5 purchase so later tests have a token to
 * fetch. Wallet balances are in cents.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static zw.co.nettcash.online.nettcash.Device.tap;
import static zw.co.nettcash.online.nettcash.Device.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ZETDC electricity from Main -> Pay Bills -> Electricity: buy, last token, resend. */
@RunWith(RobolectricTestRunner.class)
public class ZetdcTest {
	static final String PHONE = "0771234567", PIN = "1234", METER = "37132456789";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** From Main to the ZETDC form of the given service button. */
	static Activity form(Activity main, int service) throws Exception {
		// The service argument is the button for buying, the last token or resending.
		return tap(main, R.id.btnPayBills, R.id.btnElectricityBill, service);
	}

	/** Fills the form and asks for the customer details. */
	static Activity request(Activity form, String meter, String amount) throws Exception {
		Device.type(form, R.id.txtMeterNumber, meter);
		Device.type(form, R.id.txtZetdcAmount, amount);
		return tap(form, R.id.btnElectricityCustInfoRequest);
	}

	@Test
	public void buyTokenShowsReceiptAndRemembersMeter() throws Exception {
		Activity form = form(Device.login(PHONE, PIN, true), R.id.btnZetdcBill);
		long before = Device.wallet().balance(PHONE);
		((CheckBox) form.findViewById(R.id.chckBoxRememberMeter)).setChecked(true);
		// The remember box is ticked before the lookup, so the meter is saved once the purchase
		// completes.
		Activity confirm = request(form, METER, "20.15");
		assertEquals("T MOYO", text(confirm, R.id.txtZetdcName));
		assertEquals("0771234567", text(confirm, R.id.txtZetdcPhone));
		// The address comes back as four lines, each ending in a newline.
		assertEquals("12 Acacia Avenue\nAvondale\nHarare\nZimbabwe\n", text(confirm, R.id.txtZetdcAddress));
		assertEquals("US $ 20.15", text(confirm, R.id.txtZetdcAmount));
		Device.click(confirm, R.id.btnZetdcConfirm);
		Device.enterPin(PIN);
		// The receipt opens only after a correct PIN.
		Activity receipt = Device.next(confirm);
		assertEquals(METER, text(receipt, R.id.txtZetdcMeterNumber));
		assertEquals("US $ 20.15", text(receipt, R.id.txtZetdcAmount));
		// The bill reference is NC followed by eight digits.
		assertTrue(text(receipt, R.id.txtZetdcBillReference).matches("NC\\d{8}"));
		String token = text(receipt, R.id.txtZetdcVoucher);
		assertTrue(token.matches("\\d{20}"));
		// The same 20-digit token is also sent to the buyer by SMS.
		assertTrue(Device.wallet().lastSms(PHONE).contains(token));
		// 20.15 dollars is 2015 cents.
		assertEquals(before - 2015, Device.wallet().balance(PHONE));

		// Done goes back to Main, where the form now shows the remembered meter.
		Activity again = form(tap(receipt, R.id.btnZetdcDone), R.id.btnZetdcBill);
		assertEquals(METER, text(again, R.id.txtMeterNumber));
	}

	/** Buys a $5 token on the meter and returns it. */
	static String buy(String meter) throws Exception {
		Activity confirm = request(form(Device.login(PHONE, PIN, false), R.id.btnZetdcBill), meter, "5");
		Device.click(confirm, R.id.btnZetdcConfirm);
		Device.enterPin(PIN);
		return text(Device.next(confirm), R.id.txtZetdcVoucher);
	}

	@Test
	public void lastTokenShowsTheTokenWithoutCharge() throws Exception {
		// Buys on a second meter, so the token fetched below can belong only to that meter.
		String token = buy("04123456781");
		Activity main = Device.login(PHONE, PIN, false);
		// Read after the purchase, so the check at the end covers only the last-token fetch.
		long before = Device.wallet().balance(PHONE);
		Activity form = form(main, R.id.btnZetdcLastTokenBill);
		// The last-token lookup accepts an empty amount.
		Activity confirm = request(form, "04123456781", "");
		assertEquals("R CHIKWANHA", text(confirm, R.id.txtZetdcName));
		// Confirm opens the receipt straight away, with no PIN.
		Activity receipt = tap(confirm, R.id.btnZetdcConfirm);
		assertEquals(token, text(receipt, R.id.txtZetdcVoucher));
		assertEquals(before, Device.wallet().balance(PHONE));
	}

	@Test
	public void resendTokenSendsItBySmsWithoutCharge() throws Exception {
		String token = buy(METER);
		Activity main = Device.login(PHONE, PIN, false);
		long before = Device.wallet().balance(PHONE);
		// A resend still asks for a PIN, but it charges nothing.
		Activity confirm = request(form(main, R.id.btnZetdcResendBll), METER, "5");
		Device.click(confirm, R.id.btnZetdcConfirm);
		Device.enterPin(PIN);
		assertEquals(token, text(Device.next(confirm), R.id.txtZetdcVoucher));
		assertTrue(Device.wallet().lastSms(PHONE).contains(token));
		assertEquals(before, Device.wallet().balance(PHONE));
	}

	@Test
	public void badMeterAmountUnknownMeterAndWrongPinAreRefused() throws Exception {
		Activity main = Device.login(PHONE, PIN, false);
		long before = Device.wallet().balance(PHONE);
		Activity form = form(main, R.id.btnZetdcBill);
		// Ten digits, one short of a meter number.
		request(form, "3713245678", "20");
		assertEquals("Invalid Details", Device.title());
		assertEquals("Please enter a valid meter number.", Device.message());
		// 1.99, 10000.01 and a bare "." all fall outside the $2 to $10 000 range and show the same
		// message.
		request(form, METER, "1.99");
		assertEquals("Please enter a valid amount between $2 and $10 000.", Device.message());
		request(form, METER, "10000.01");
		assertEquals("Please enter a valid amount between $2 and $10 000.", Device.message());
		request(form, METER, ".");
		assertEquals("Please enter a valid amount between $2 and $10 000.", Device.message());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// A well-formed meter that the host does not know fails after the lookup, not at the
		// form's check.
		request(form, "99999999999", "20");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message().startsWith("General Error: meter not found. Please contact"));
		Device.press(AlertDialog.BUTTON_POSITIVE);

		// After OK the form gives way to Main, and a new form is opened from there.
		Activity confirm = request(form(Device.next(form), R.id.btnZetdcBill), METER, "20");
		Device.click(confirm, R.id.btnZetdcConfirm);
		((TextView) Device.dialog().findViewById(R.id.txtpincode)).setText("123");
		// Three digits leave Continue disabled.
		assertFalse(Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		Device.enterPin("9999");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message().startsWith("Invalid PIN. Please contact"));
		// Neither a refused lookup nor a wrong PIN charged the wallet.
		assertEquals(before, Device.wallet().balance(PHONE));
	}

	@Test
	public void leavingWhileTheLookupRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity form = form(Device.login(PHONE, PIN, false), R.id.btnZetdcBill);
		Device.type(form, R.id.txtMeterNumber, "99999999999");
		Device.type(form, R.id.txtZetdcAmount, "20");
		// An unknown meter is used so that the lookup ends in a dialog; leaving the form before it
		// shows must make tapAndLeave return true.
		assertTrue(Device.tapAndLeave(form, form.findViewById(R.id.btnElectricityCustInfoRequest)));
	}
}
