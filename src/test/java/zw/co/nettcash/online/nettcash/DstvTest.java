/*
 * Pays a DStv bill from a receiver variant screen reached through a package menu. The PIN prompt
 * must show the customer name, amount due and due date that the server returns for the reference,
 * and it must show them again on a second try. The tests check the charge, the drop in the amount
 * due and the remembered reference. They also check refusals for a bad reference length, an
 * out-of-range amount and an unknown reference, and that opening the form with no package sends
 * the user to Main.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static zw.co.nettcash.online.nettcash.Device.tap;
import static zw.co.nettcash.online.nettcash.Device.text;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DStv from Main -> Pay Bills -> DStv -> package -> receiver variant. */
@RunWith(RobolectricTestRunner.class)
public class DstvTest {
	static final String PHONE = "0772345678", PIN = "4321", REF = "40123456";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	@Test
	public void payShowsCustomerInPinPromptAndRemembersReference() throws Exception {
		// Logs in with remember-me on, then taps Pay Bills and DStv, and returns the package menu.
		Activity subPackage = tap(Device.login(PHONE, PIN, true), R.id.btnPayBills, R.id.btnDstvBill);
		subPackage = tap(subPackage, R.id.btnDstvCompactBill);
		assertEquals("DStv Compact", text(subPackage, R.id.txtTitle));
		Activity form = tap(subPackage, R.id.btnDstvPVRBill);
		assertEquals("DStv Compact PVR", text(form, R.id.txtDstvTitle));
		// Both figures are in cents and are read before paying, so the expected values follow
		// whatever state the wallet is in.
		long balance = Device.wallet().balance(PHONE), due = Device.wallet().dstvDue(REF);
		Device.type(form, R.id.txtDstvReferenceNumber, REF);
		Device.type(form, R.id.txtDSTVAmount, "20.15");
		((CheckBox) form.findViewById(R.id.chckBoxRememberDstv)).setChecked(true);
		Device.click(form, R.id.btnDstvPayment);
		// The amount due is formatted from cents. For example, 4550 becomes "45.50". The name and
		// due date come from the server's lookup of the reference.
		String prompt = "T MOYO\nDue Amount: $ " + String.format(Locale.ROOT, "%.2f", due / 100.0)
				+ "\nDue Date: 2025-07-31\n\nPlease enter your pin:";
		assertEquals(prompt, ((TextView) Device.dialog().findViewById(R.id.prompter)).getText().toString());
		// Cancelling and paying again must rebuild the same prompt, so a second attempt loses
		// nothing from the lookup.
		Device.press(AlertDialog.BUTTON_NEGATIVE);
		Device.click(form, R.id.btnDstvPayment);
		assertEquals(prompt, ((TextView) Device.dialog().findViewById(R.id.prompter)).getText().toString());
		Device.enterPin(PIN);
		assertEquals("Payment Successful", Device.title());
		assertEquals("Your DStv payment was successful. Thank you for using NettCash", Device.message());
		assertEquals(balance - 2015, Device.wallet().balance(PHONE));
		// The amount due falls by the payment but not below zero. For example, 1500 due minus 2015
		// paid leaves 0.
		assertEquals(Math.max(0, due - 2015), Device.wallet().dstvDue(REF));

		Device.press(AlertDialog.BUTTON_POSITIVE);
		// A different package and variant is taken on purpose: the reference is remembered for
		// DStv in general, not for one package.
		Activity again = tap(Device.next(form), R.id.btnPayBills, R.id.btnDstvBill,
				R.id.btnDstvFamilyBill, R.id.btnDstvNormalBill);
		assertEquals(REF, text(again, R.id.txtDstvReferenceNumber));
	}

	@Test
	public void referenceOfWrongLengthOrAmountOutOfRangeIsInvalid() throws Exception {
		long balance = Device.wallet().balance(PHONE);
		Activity form = tap(Device.login(PHONE, PIN, false), R.id.btnPayBills, R.id.btnDstvBill,
				R.id.btnDstvPremiumtBill, R.id.btnDstvExtraViewBill);
		// The cases are a seven-digit reference, an amount just above 2500, and a lone "." that is
		// not a number.
		String[][] cases = {{"4012345", "20"}, {REF, "2500.01"}, {REF, "."}};
		for (String[] c : cases) {
			Device.type(form, R.id.txtDstvReferenceNumber, c[0]);
			Device.type(form, R.id.txtDSTVAmount, c[1]);
			// tap returns null when the button starts no screen, which proves that a refused form
			// goes nowhere.
			assertNull(tap(form, R.id.btnDstvPayment));
			assertEquals("Invalid Details", Device.title());
			Device.press(AlertDialog.BUTTON_POSITIVE);
		}
		// This reference is well formed but unknown, so the refusal comes from the server's
		// lookup, with its own message.
		Device.type(form, R.id.txtDstvReferenceNumber, "40999999");
		Device.type(form, R.id.txtDSTVAmount, "20");
		Device.click(form, R.id.btnDstvPayment);
		assertEquals("Invalid Details", Device.title());
		assertEquals("Please check that the reference number you entered is correct.", Device.message());
		assertEquals(balance, Device.wallet().balance(PHONE));
	}

	@Test
	public void startedWithoutAPackageItGoesToMain() throws Exception {
		// Opened directly with no package in its intent, the form starts Main at once.
		assertTrue(Device.next(Device.open(Dstv_Details.class)) instanceof Main);
	}
}
