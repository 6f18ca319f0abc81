/*
 * Drives the My Account screen, reached from Main through Device, the same way a user would. It
 * covers the balance query with a right and a wrong PIN, the statement sent by SMS, a PIN change,
 * and leaving the screen while a request is still pending. Each test calls Device.install first,
 * so app settings and the thread handling start fresh. The wallet server is a static that outlives
 * single tests, so checks read its current figures instead of fixed amounts.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	private static Activity myAccount(String phone, String pin) throws Exception {
		// Logs in without remember-me, taps Account Information on Main, and returns the screen
		// that the tap opened.
		return Device.tap(Device.login(phone, pin, false), R.id.btnAccountInformation);
	}

	@Test
	public void balanceShowsTheWalletsBalanceAndAWrongPinFails() throws Exception {
		Activity account = myAccount("0771234567", "1234");
		Device.click(account, R.id.btnAccountBalance);
		Device.enterPin("1234");
		// The wallet keeps balances in cents. For example, 1234 becomes "12.34". Locale.ROOT
		// forces a dot as the decimal separator whatever the JVM's locale is.
		String balance = String.format(Locale.ROOT, "%.2f", Device.wallet().balance("0771234567") / 100.0);
		assertEquals("You currently have US $" + balance + " in your account. Thank you for using NettCash.", Device.message());

		Device.click(account, R.id.btnAccountBalance);
		Device.enterPin("0000");
		assertEquals("Request Failed", Device.title());
	}

	@Test
	public void leavingWhileARequestRunsShowsNoDialogOnTheClosedScreen() throws Exception {
		Activity account = myAccount("0771234567", "1234");
		Device.click(account, R.id.btnAccountBalance);
		// pinAndLeave holds the server's reply until the screen has paused. It is true when no new
		// dialog appeared on the paused screen after that.
		assertTrue(Device.pinAndLeave(account, "1234"));

		// A new login is needed because the account screen was paused and its flow ended. The same
		// pause check is then run on Main's statement button.
		Activity main = Device.login("0771234567", "1234", false);
		assertTrue(Device.tapAndLeave(main, main.findViewById(R.id.btnTransactionHistory)));
	}

	private static void assertStatementSent(String phone) throws Exception {
		String sms = Device.wallet().lastSms(phone);
		// The SMS text is the assertion message, so a failure prints what was actually sent. Both
		// wordings are accepted because the account may have no transactions yet.
		assertTrue(sms, sms.startsWith("Your last transactions: ") || sms.equals("You have no transactions yet"));
	}

	@Test
	public void statementIsSentBySmsFromMainAndFromMyAccount() throws Exception {
		Activity main = Device.login("0713456789", "2468", false);
		Device.click(main, R.id.btnTransactionHistory);
		assertEquals("A text message reflecting your account history has been sent to you.", Device.message());
		assertStatementSent("0713456789");

		Activity account = myAccount("0713456789", "2468");
		Device.click(account, R.id.btnAccountHistory);
		assertEquals("Request Successful", Device.title());
		assertStatementSent("0713456789");
	}

	@Test
	public void changedPinLogsInAndTheOldOneNoLonger() throws Exception {
		Activity account = myAccount("0714567890", "5678");
		Device.click(account, R.id.btnChangePin);
		Activity change = Device.next(account);
		Device.type(change, R.id.tztNewPin, "1357");
		// The verify field deliberately differs by one digit, so the screen refuses the change
		// before asking for the current PIN.
		Device.type(change, R.id.txtNewPinVerify, "1358");
		Device.click(change, R.id.btnChangePin);
		assertEquals("Invalid New Pin", Device.title());

		Device.type(change, R.id.txtNewPinVerify, "1357");
		Device.click(change, R.id.btnChangePin);
		Device.enterPin("5678");
		assertEquals("Pin Changed", Device.title());

		// Reinstalling drops the logged-in session, so the next login goes through Login and the
		// SMS code again using the new PIN.
		Device.install();
		assertTrue(Device.login("0714567890", "1357", false) instanceof Main);
		// activate stops at Login, which lets the test read the failure dialog that the old PIN
		// now produces.
		Device.activate("0714567890", "5678", false);
		assertEquals("Login Failed", Device.title());
	}
}
