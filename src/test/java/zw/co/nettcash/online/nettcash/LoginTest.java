/*
 * Checks the path into the app: the launcher opens Login, Activate sends an SMS code, and the code
 * screen leads to Main. It covers a short phone number, a wrong PIN with the reason from the
 * wallet, a wrong SMS code, and leaving while the login is pending. It also checks that
 * remember-me skips Login on the next start, and that logging out clears the stored client. The
 * app's Define statics persist between launches within a test, and Device.install resets them
 * before each test.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	@Test
	public void appStartsOnLoginAndRegisterOpensRegister() throws Exception {
		Activity login = Device.launch();
		assertTrue(login instanceof Login);
		// All six controls, from the phone field to Exit, must be visible when the app first
		// opens.
		for (int id : new int[] { R.id.loginPhoneNum, R.id.txtpincode, R.id.loginrememberme, R.id.btnLogin, R.id.btnRegister, R.id.btnExit }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
		// The label is trimmed, because only the word matters and not the spacing around it.
		assertEquals("Activate", Device.text(login, R.id.btnLogin).trim());
		Device.click(login, R.id.btnRegister);
		assertTrue(Device.next(login) instanceof Register);
	}

	@Test
	public void tooShortPhoneNumberIsRefused() throws Exception {
		Activity login = Device.activate("07712", "1234", false);
		assertEquals("Please enter a valid phone number.", Device.message());
	}

	@Test
	public void wrongPinFailsWithTheWalletsReason() throws Exception {
		Activity login = Device.activate("0772345678", "9999", false);
		assertEquals("Login Failed", Device.title());
		assertEquals("Invalid PIN. Please contact our Call Center on 08600000000 for assistance.", Device.message());
		// A failed login starts no screen, so the user stays on Login.
		assertNull(Device.next(login));
	}

	@Test
	public void leavingWhileTheLoginRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity login = Device.launch();
		Device.type(login, R.id.loginPhoneNum, "0772345678");
		Device.type(login, R.id.txtpincode, "9999");
		// The wrong PIN guarantees a failure dialog would arrive. tapAndLeave is true only if that
		// dialog never appears once the screen has paused.
		assertTrue(Device.tapAndLeave(login, login.findViewById(R.id.btnLogin)));
	}

	@Test
	public void smsCodeOpensMainAndAWrongCodeIsRefused() throws Exception {
		// The number is typed without its leading 0, but the SMS is looked up under the 0 form, so
		// the app normalises the number before sending it.
		Activity login = Device.activate("772345678", "4321", false);
		Activity otp = Device.next(login);
		assertTrue(otp instanceof OneTimePassword);
		String code = Device.smsCode("0772345678");

		// The wrong code is picked to always differ from the real one, even if the real one
		// happens to be 11111.
		Device.type(otp, R.id.txtotp, code.equals("11111") ? "22222" : "11111");
		Device.click(otp, R.id.btnLogin);
		assertEquals("Please check the code or request a new one", Device.message());

		Device.type(otp, R.id.txtotp, code);
		Device.click(otp, R.id.btnLogin);
		assertTrue(Device.next(otp) instanceof Main);
	}

	@Test
	public void rememberMeKeepsTheClientForTheNextStart() throws Exception {
		Device.login("0772345678", "4321", true);
		Activity nextStart = Device.launch();
		// With a stored client, the launcher's Login moves straight on to Main, and the phone
		// number is kept in the 263 form.
		assertTrue(Device.next(nextStart) instanceof Main);
		assertEquals("263772345678", Define.PHONE_NUMBER);
	}

	@Test
	public void withoutRememberMeNothingIsStored() throws Exception {
		Device.login("0772345678", "4321", false);
		// Without remember-me, Login starts nothing on the next launch.
		assertNull(Device.next(Device.launch()));
	}

	@Test
	public void codeScreenExitReturnsToAUsableLogin() throws Exception {
		Activity login = Device.activate("0772345678", "4321", false);
		Activity otp = Device.next(login);
		Device.click(otp, R.id.btnExit);
		Activity again = Device.next(otp);
		assertTrue(again instanceof Login);
		// The Login that Exit returns to must not jump onward by itself. The following full login
		// proves it still works.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(Device.login("0772345678", "4321", false) instanceof Main);
	}

	@Test
	public void logoutWipesTheStoredClientAndOpensLogin() throws Exception {
		Activity main = Device.login("0772345678", "4321", true);
		Device.click(main, R.id.btnLogOut);
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Activity login = Device.next(main);
		assertTrue(login instanceof Login);
		assertNull(Device.next(login));
		// The client store is opened directly to prove that logout left no rows.
		NettCashClient client = new NettCashClient(login).open();
		assertEquals(0, client.countData());
	}
}
