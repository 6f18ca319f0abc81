/*
 * Tests the Telone screens, reached through Main, Pay Bills and Telone. telone() opens one of the
 * packs: phone bill, ADSL or Wifi. pay() fills a form, ticks the remember box and pays, and
 * prompt() reads the customer details from the confirmation dialog. The phone bill and ADSL flows
 * confirm the customer and then take a PIN. The Wifi packs ask for a confirm and then a PIN.
 * Wallet balances are in cents.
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

/** Telone from Main -> Pay Bills -> Telone: phone bill, ADSL and Wifi vouchers. */
@RunWith(RobolectricTestRunner.class)
public class TeloneTest {
	/**
	 * Package-visible, so other tests in the package can share them.
	 */
	static final String PHONE = "0713456789", PIN = "2468";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/**
	 * The pack argument is the id of the Telone menu button to open.
	 */
	static Activity telone(Activity main, int pack) throws Exception {
		return tap(main, R.id.btnPayBills, R.id.btnTelone, pack);
	}

	/** Enters the reference (and the amount, if given), ticks the remember box and pays. */
	static void pay(Activity form, String reference, String amount) throws Exception {
		Device.type(form, R.id.txtTeloneReference, reference);
		if (amount != null) {
			Device.type(form, R.id.txtTeloneAmount, amount);
		}
		((CheckBox) form.findViewById(R.id.chckBoxTeloneReference)).setChecked(true);
		Device.click(form, R.id.btnTelonePay);
	}

	/**
	 * The prompter view in the current dialog shows the customer's name and address before the PIN
	 * is asked for.
	 */
	static String prompt() {
		return ((TextView) Device.dialog().findViewById(R.id.prompter)).getText().toString();
	}

	@Test
	public void phoneBillIsPaidAndReferenceRemembered() throws Exception {
		Activity form = telone(Device.login(PHONE, PIN, true), R.id.btnTelonePhone);
		assertEquals("Telone Phone Bill", text(form, R.id.txtTeloneTitle));
		long before = Device.wallet().balance(PHONE);
		// Ten dollars, which is 1000 cents off the wallet below.
		pay(form, "0242700100", "10");
		// The name and the address lines come back from the reference lookup.
		assertTrue(prompt().contains("T MOYO\n12 Acacia Avenue, Avondale, Harare\n"));
		Device.enterPin(PIN);
		assertEquals("Payment Successful", Device.title());
		assertEquals("Your Telone Payment payment was successful. Thank you for using NettCash", Device.message());
		assertEquals(before - 1000, Device.wallet().balance(PHONE));
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// Opening the phone bill form again shows the remembered reference.
		assertEquals("0242700100", text(telone(Device.next(form), R.id.btnTelonePhone), R.id.txtTeloneReference));
	}

	@Test
	public void shortOrUnknownReferenceIsRefused() throws Exception {
		Activity form = telone(Device.login(PHONE, PIN, false), R.id.btnTelonePhone);
		// A four-digit reference fails the screen's own check. OK must close each dialog before
		// the next try.
		pay(form, "0242", "10");
		assertEquals("Invalid Details", Device.title());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		pay(form, "0242700100", ".");
		assertEquals("Invalid Details", Device.title());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// A well-formed but unknown reference is also reported as Invalid Details, with a message
		// about the reference.
		pay(form, "0242999999", "10");
		assertEquals("Invalid Details", Device.title());
		assertEquals("Please check that the reference number you entered is correct.", Device.message());
	}

	@Test
	public void adslTopUpOfAPlanGivesVoucherAndRemembersReference() throws Exception {
		Activity form = tap(telone(Device.login(PHONE, PIN, true), R.id.btnTeloneADSL), R.id.btnTeloneHome);
		assertEquals("Telone ADSL Home Basic", text(form, R.id.txtTeloneTitle));
		// The Home Basic plan fills in 15 and disables the amount field, so pay() is given no
		// amount.
		assertEquals("15", text(form, R.id.txtTeloneAmount));
		assertFalse(form.findViewById(R.id.txtTeloneAmount).isEnabled());
		long before = Device.wallet().balance(PHONE);
		// Switches the plan to a top-up before paying.
		Device.click(form, R.id.radioTopup);
		pay(form, "ADSL10023", null);
		assertTrue(prompt().contains("F NDLOVU\n3 Msasa Close, Borrowdale, Harare\n"));
		Device.enterPin(PIN);
		assertEquals("Payment Successful", Device.title());
		// The success message carries a 16-digit ADSL voucher.
		assertTrue(Device.message().matches("Your Telone Payment payment was successful. Your ADSL voucher is \\d{16} .*"));
		// The plan's 15 dollars is 1500 cents.
		assertEquals(before - 1500, Device.wallet().balance(PHONE));
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// The ADSL reference shows up on a different plan as well, so the remembered reference is
		// shared across ADSL plans.
		Activity again = tap(telone(Device.next(form), R.id.btnTeloneADSL), R.id.btnTeloneInifinityPro);
		assertEquals("ADSL10023", text(again, R.id.txtTeloneReference));
	}

	@Test
	public void wifiVoucherIsBoughtAfterConfirmAndPin() throws Exception {
		Activity packs = telone(Device.login(PHONE, PIN, false), R.id.btnTeloneWifi);
		long before = Device.wallet().balance(PHONE);
		// The second Wifi pack costs 2.00 and asks for a confirm first.
		Device.click(packs, R.id.btnTeloneWifi2);
		assertEquals("Please Confirm", Device.title());
		assertEquals("You want to buy Telone Wifi Voucher worth $ US 2.00 ?", Device.message());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin(PIN);
		assertEquals("Payment Successful", Device.title());
		assertTrue(Device.message().matches("Your Telone Wifi payment was successful. Your voucher is \\d{16}\\. .*"));
		// 2.00 dollars is 200 cents.
		assertEquals(before - 200, Device.wallet().balance(PHONE));
	}

	@Test
	public void wifiPinMustBeFourDigitsAndRight() throws Exception {
		Activity packs = telone(Device.login(PHONE, PIN, false), R.id.btnTeloneWifi);
		long before = Device.wallet().balance(PHONE);
		Device.click(packs, R.id.btnTeloneWifi1);
		Device.press(AlertDialog.BUTTON_POSITIVE);
		((TextView) Device.dialog().findViewById(R.id.txtpincode)).setText("246");
		// Three digits leave Continue disabled, so the PIN prompt needs four.
		assertFalse(Device.dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// Four digits, but the wrong PIN, so the wallet refuses the payment and charges nothing.
		Device.enterPin("1111");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message().startsWith("Invalid PIN. Please contact"));
		assertEquals(before, Device.wallet().balance(PHONE));
	}

	@Test
	public void leavingWhileAPaymentRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity main = Device.login(PHONE, PIN, false);
		Activity form = telone(main, R.id.btnTelonePhone);
		pay(form, "0242700100", "10");
		// Covers the form path first, then the Wifi path after a fresh login; both must report
		// true.
		assertTrue(Device.pinAndLeave(form, PIN));

		Activity packs = telone(Device.login(PHONE, PIN, false), R.id.btnTeloneWifi);
		Device.click(packs, R.id.btnTeloneWifi1);
		Device.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Device.pinAndLeave(packs, PIN));
	}
}
