/*
 * Tests registration, which starts from the Login screen. fill() launches the app, taps Register
 * and types the number, first name, last name and ID. register() also submits the form, and its
 * result is left on the Device dialog or the wallet for the checks. The tests cover a new number
 * that gets a four-digit PIN by SMS and can log in with it, a number that is already taken, a
 * blank field, a number typed with its leading zero, and leaving the screen mid-request.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() throws Exception {
		// A fresh install for each test, so every run starts at Login with nothing saved.
		Device.install();
	}

	private static Activity register(String phone, String first, String last, String id) throws Exception {
		Activity register = fill(phone, first, last, id);
		Device.click(register, R.id.btnRegister);
		return register;
	}

	/** Opens Register from Login and fills it in. */
	private static Activity fill(String phone, String first, String last, String id) throws Exception {
		Activity login = Device.launch();
		Device.click(login, R.id.btnRegister);
		Activity register = Device.next(login);
		Device.type(register, R.id.registerPhoneNumber, phone);
		Device.type(register, R.id.loginName, first);
		Device.type(register, R.id.loginLastName, last);
		Device.type(register, R.id.loginID, id);
		return register;
	}

	@Test
	public void newNumberIsRegisteredAndItsTemporaryPinLogsIn() throws Exception {
		// The number is typed without its leading zero. The wallet files it under 0775550101 with
		// a zero balance.
		register("775550101", "Chipo", "Dube", "63-123456A07");
		assertEquals("Registration complete.", Device.title());
		assertEquals(0, Device.wallet().balance("0775550101"));
		// Keeps only the four digits that follow "PIN is" in the last SMS.
		String pin = Device.wallet().lastSms("0775550101").replaceAll(".*PIN is (\\d{4}).*", "$1");

		// Reinstalls the app, so the login depends only on what the wallet now holds.
		Device.install();
		assertTrue(Device.login("0775550101", pin, false) instanceof Main);
	}

	@Test
	public void registeredNumberAndIncompleteDetailsAreRefused() throws Exception {
		// 0771234567 already has an account in the wallet, so this submission is turned away.
		register("771234567", "Tendai", "Moyo", "63-765432B07");
		assertEquals("This number has already been registered with NettCash.", Device.message());

		// A blank last name fails the screen's own check.
		register("771234567", "Tendai", "", "63-765432B07");
		Dialog failed = ShadowDialog.getLatestDialog();
		assertEquals("Registration failed.", shadowOf(failed).getTitle());
		// The message is read from the first child of the dialog's content view.
		ViewGroup content = (ViewGroup) failed.findViewById(android.R.id.content);
		assertEquals("Please complete all the details correctly", ((TextView) content.getChildAt(0)).getText());
	}

	@Test
	public void numberTypedWithItsLeadingZeroIsRegisteredAndUsedByTheMenu() throws Exception {
		// Typed with its leading zero; the registration must still succeed.
		Activity register = register("0775550102", "Rudo", "Sibanda", "63-123456A08");
		assertEquals("Registration complete.", Device.title());
		String pin = Device.wallet().lastSms("0775550102").replaceAll(".*PIN is (\\d{4}).*", "$1");
		Device.press(AlertDialog.BUTTON_POSITIVE);
		// After OK, Register gives way to Main, and the Account Information menu is tapped from
		// there.
		Activity account = Device.tap(Device.next(register), R.id.btnAccountInformation);
		Device.click(account, R.id.btnAccountBalance);
		Device.enterPin(pin);
		// A zero balance for the new account shows that the menu uses the number as it was
		// registered.
		assertEquals("You currently have US $0.00 in your account. Thank you for using NettCash.", Device.message());
	}

	@Test
	public void leavingWhileTheRequestRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity register = fill("775550103", "Tatenda", "Phiri", "63-123456A09");
		// Submits and leaves the screen while the request is still running; the test passes only
		// when tapAndLeave reports true.
		assertTrue(Device.tapAndLeave(register, register.findViewById(R.id.btnRegister)));
	}
}
