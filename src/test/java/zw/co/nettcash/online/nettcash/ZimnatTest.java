/*
 * Drives the Zimnat insurance payment screens under Robolectric and checks the results against the
 * wallet balance for PHONE. setUp runs Device.install before each test. Both tests use the zimnat
 * and pay helpers in the same order: log in, navigate to a plan, fill in the form, then answer the
 * PIN prompt.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static zw.co.nettcash.online.nettcash.Device.text;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZimnatTest {
	private static final String PHONE = "0713456789";

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** Main -> Pay Bills -> Insurance -> ZimNat -> the plan's payment screen. */
	private static Activity zimnat(Activity main, int plan) throws Exception {
		return Device.tap(main, R.id.btnPayBills, R.id.btnInsurance, R.id.btnZimnat, plan);
	}

	private static void pay(Activity screen, String policy, String amount) throws Exception {
		Device.type(screen, R.id.txtZimnatPolicy, policy);
		Device.type(screen, R.id.txtZimnatAmount, amount);
		Device.click(screen, R.id.btnZimnatPay);
	}

	@Test
	public void paysEachPlanAndRemembersThePolicy() throws Exception {
		Activity main = Device.login(PHONE, "2468", true);
		int[] plans = { R.id.btnZimnatFuneralCashPlan, R.id.btnZimnatHospitalCashPlan, R.id.btnZimnatBusinessPlan };
		String[] titles = { "Zimnat Funeral", "Zimnat Hospital", "Zimnat Business" };
		for (int i = 0; i < plans.length; i++) {
			long before = Device.wallet().balance(PHONE);
			Activity screen = zimnat(main, plans[i]);
			assertEquals(titles[i], text(screen, R.id.txtZimnatTitle));
			pay(screen, "ZN" + i + "4455", "2.25");
			Device.enterPin("2468");
			assertEquals("Payment Successful", Device.title());
			// Typing 2.25 in dollars must take exactly 225 cents from the balance that was read
			// before this plan's payment.
			assertEquals(before - 225, Device.wallet().balance(PHONE));
			Device.press(AlertDialog.BUTTON_POSITIVE);
			main = Device.next(screen);
		}
		// The last loop pass (i = 2) paid policy ZN24455 on the Business plan, yet the Funeral
		// screen is expected to show that policy, so the remembered policy does not depend on the
		// plan.
		assertEquals("ZN24455", text(zimnat(main, R.id.btnZimnatFuneralCashPlan), R.id.txtZimnatPolicy));
	}

	@Test
	public void mistakesAreRefused() throws Exception {
		long before = Device.wallet().balance(PHONE);
		Activity screen = zimnat(Device.login(PHONE, "2468", false), R.id.btnZimnatHospitalCashPlan);
		// Three forms are refused: the short policy ZN12, an amount of 1.99 (one cent under the
		// $2.00 floor in the message), and an empty amount.
		pay(screen, "ZN12", "20");
		assertEquals("Invalid Details", Device.title());
		pay(screen, "ZN12345", "1.99");
		assertEquals("Invalid Details", Device.title());
		assertTrue(Device.message(), Device.message().contains("between $2.00 and $1 000.00"));
		pay(screen, "ZN12345", "");
		assertEquals("Invalid Details", Device.title());

		// A valid form answered with a PIN other than the login's 2468 must fail, and none of the
		// refused or failed attempts may change the balance.
		pay(screen, "ZN12345", "20");
		Device.enterPin("1111");
		assertEquals("Payment Failed", Device.title());
		assertTrue(Device.message(), Device.message().startsWith("Invalid PIN. "));
		assertEquals(before, Device.wallet().balance(PHONE));
	}
}
