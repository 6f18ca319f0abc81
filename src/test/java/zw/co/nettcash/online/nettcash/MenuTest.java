/*
 * Checks navigation: each Main button and each Pay Bills path reaches the expected screen class.
 * It also checks that the terms screen shows its text and goes back to Main, and that Contact Us
 * refuses an incomplete email before handing a complete one to an email app. Main is opened
 * directly, without logging in, so each walk starts from a fresh Main built by Device.open.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
		// Skipping login leaves the phone number unset, so the 263 form that a login would store
		// is set here.
		Define.PHONE_NUMBER = "263771234567";
	}

	/** Taps the buttons in turn, from Main, and returns the screen the last one opens. */
	private static Activity walk(int... buttons) throws Exception {
		// Each button is tapped on the screen that the previous tap opened, so the ids must be
		// given in menu order.
		return Device.tap(Device.open(Main.class), buttons);
	}

	private static void assertOpens(Class<? extends Activity> expected, int... buttons) throws Exception {
		// The classes are compared exactly, so a subclass of the expected screen would fail.
		assertEquals(expected, walk(buttons).getClass());
	}

	@Test
	public void mainMenuOpensEachScreen() throws Exception {
		assertOpens(Transfer_Money.class, R.id.btnTransferMoney);
		assertOpens(Hot_Recharge.class, R.id.btnBuyAirtime);
		assertOpens(Pay_Bills.class, R.id.btnPayBills);
		assertOpens(Account_Information.class, R.id.btnAccountInformation);
		assertOpens(Term_Conditions.class, R.id.btnTermsConditions);
		assertOpens(Contact_Us.class, R.id.btnContactUs);
	}

	@Test
	public void payBillsOpensEachBillerMenuAndItsDetailScreens() throws Exception {
		int bills = R.id.btnPayBills;
		assertOpens(SmartDove_BillDetails.class, bills, R.id.btnDovesBill, R.id.btnSmartDoveService);
		assertOpens(Dstv_Details.class, bills, R.id.btnDstvBill, R.id.btnDstvCompactBill, R.id.btnDstvPVRBill);
		assertOpens(Buy_Electricity.class, bills, R.id.btnElectricityBill, R.id.btnZetdcBill);
		// Several electricity buttons open the same Buy_Electricity class. Only the class is
		// checked here, not the mode each button selects.
		assertOpens(Buy_Electricity.class, bills, R.id.btnElectricityBill, R.id.btnZetdcLastTokenBill);
		assertOpens(Buy_Electricity.class, bills, R.id.btnElectricityBill, R.id.btnZetdcResendBll);
		assertOpens(PowertelAccountDetails.class, bills, R.id.btnPowertelBill, R.id.btnPowertelAccount);
		assertOpens(PowertelMobileDetails.class, bills, R.id.btnPowertelBill, R.id.btnPowertelMobile);
		assertOpens(PowertelBalanceEnq.class, bills, R.id.btnPowertelBill, R.id.btnPowertelBalanceEnq);
		assertOpens(TeloneDetails.class, bills, R.id.btnTelone, R.id.btnTelonePhone);
		// ADSL has one more menu level than Phone before the shared TeloneDetails form.
		assertOpens(TeloneDetails.class, bills, R.id.btnTelone, R.id.btnTeloneADSL, R.id.btnTeloneHome);
		assertOpens(TeloneWifiPacks.class, bills, R.id.btnTelone, R.id.btnTeloneWifi);
		assertOpens(Zimnat_payment.class, bills, R.id.btnInsurance, R.id.btnZimnat, R.id.btnZimnatFuneralCashPlan);
		assertOpens(TracKing.class, bills, R.id.btnCarTracking, R.id.btnTrackKing);
	}

	/**
	 * Searches depth first from a view for a TextView with exactly this text. A matching view
	 * counts only if it is shown, while a hidden match lets the search go on to its siblings.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view.isShown();
		}
		// The instanceof test in the loop condition means views that are not groups have no
		// children to search.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void termsShowAndBackReturnsToMain() throws Exception {
		Activity terms = walk(R.id.btnTermsConditions);
		// The search starts at the decor view, so the text can sit anywhere in the window's
		// layout.
		assertTrue(shows(terms.getWindow().getDecorView(), terms.getString(R.string.terms_conditions)));
		Device.click(terms, R.id.btnBack);
		assertEquals(Main.class, Device.next(terms).getClass());
	}

	@Test
	public void contactUsSendsTheEmailOrSaysIncomplete() throws Exception {
		Activity contact = walk(R.id.btnContactUs);
		Device.type(contact, R.id.txtEmailSubject, "Statement");
		Device.click(contact, R.id.btnSendEmail);
		// Only the subject is filled, so the screen must refuse the email with an Incomplete
		// dialog.
		Dialog incomplete = ShadowDialog.getLatestDialog();
		assertEquals("Incomplete", shadowOf(incomplete).getTitle());

		Device.type(contact, R.id.txtEmailMessage, "Please resend it");
		Device.click(contact, R.id.btnSendEmail);
		// The email goes out as an intent to another app, so the test inspects the intent without
		// starting it.
		Intent email = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("text/plain", email.getType());
		assertArrayEquals(new String[] { "support@wallet.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Statement", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Please resend it", email.getStringExtra(Intent.EXTRA_TEXT));
	}
}
