/*
 * Tests Transfer Money, opened from Main. transfer() logs in, fills in the recipient and amount
 * and taps Transfer. The screen either refuses the details itself or asks for a confirm, then a
 * PIN, and then the wallet moves the money. The tests cover a transfer between registered numbers,
 * a collection code sent to an unregistered number, an amount above the balance, and refused
 * input. Wallet balances are in cents.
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
public class TransferMoneyTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** Logs in, opens Transfer Money from Main, fills it in and taps Transfer. */
	private static Activity transfer(String phone, String pin, String recipient, String amount) throws Exception {
		// Logs in without the remember flag and opens Transfer Money straight from Main.
		Activity screen = Device.tap(Device.login(phone, pin, false), R.id.btnTransferMoney);
		Device.type(screen, R.id.txtTransferRecipient, recipient);
		Device.type(screen, R.id.txtTransferAmount, amount);
		Device.click(screen, R.id.btnTransferRequest);
		return screen;
	}

	@Test
	public void transferToRegisteredNumberMovesTheMoney() throws Exception {
		long from = Device.wallet().balance("0771234567"), to = Device.wallet().balance("0772345678");
		// The recipient is typed without its leading zero, and the confirm shows it as 0772345678.
		transfer("0771234567", "1234", "772345678", "4.35");
		assertEquals("Please Confirm", Device.title());
		assertEquals("You want to transfer $4.35 to 0772345678", Device.message());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin("1234");
		assertEquals("Transfer Successul", Device.title());
		// 4.35 dollars is 435 cents, taken from the sender and added to the recipient.
		assertEquals(from - 435, Device.wallet().balance("0771234567"));
		assertEquals(to + 435, Device.wallet().balance("0772345678"));
	}

	@Test
	public void transferToUnregisteredNumberSendsACollectionCode() throws Exception {
		long from = Device.wallet().balance("0772345678");
		// 0779876543 has no account, so the money is held for collection.
		transfer("0772345678", "4321", "0779876543", "7");
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin("4321");
		assertEquals("Transfer Successul", Device.title());
		assertEquals(from - 700, Device.wallet().balance("0772345678"));
		// The SMS to that number states US$7.00 and a six-digit collection code.
		assertTrue(Device.wallet().lastSms("0779876543").matches(".*US\\$7\\.00.*Collect it with code \\d{6}.*"));
	}

	@Test
	public void transferOfMoreThanTheBalanceFails() throws Exception {
		long from = Device.wallet().balance("0713456789");
		// Lies within the screen's range but is more than this account holds, so the wallet
		// refuses it.
		transfer("0713456789", "2468", "771234567", "500");
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin("2468");
		assertEquals("Transfer Failed", Device.title());
		assertTrue(Device.message().startsWith("Insufficient funds. Please contact our Call Center"));
		// A failed transfer leaves the sender's balance unchanged.
		assertEquals(from, Device.wallet().balance("0713456789"));
	}

	@Test
	public void amountOrNumberOutOfRangeIsInvalid() throws Exception {
		// 500.01 is over the screen's limit, while the 500 above passes this check.
		Activity screen = transfer("0771234567", "1234", "772345678", "500.01");
		assertInvalid();
		Device.type(screen, R.id.txtTransferAmount, ".");
		Device.click(screen, R.id.btnTransferRequest);
		assertInvalid();
		// An eight-digit number is too short; the amount is reset to a valid 10 so that only the
		// number is at fault.
		Device.type(screen, R.id.txtTransferRecipient, "77234567");
		Device.type(screen, R.id.txtTransferAmount, "10");
		Device.click(screen, R.id.btnTransferRequest);
		assertInvalid();
		// Nine digits with a leading zero is still one digit short. The amount stays at 10.
		Device.type(screen, R.id.txtTransferRecipient, "077234567");
		Device.click(screen, R.id.btnTransferRequest);
		assertInvalid();
	}

	/** The screen's own check refused the details: its dialog is up; OK closes it. */
	private static void assertInvalid() throws Exception {
		// Requires the dialog to be showing, not just the last title set.
		assertTrue(Device.dialog().isShowing());
		assertEquals("Invalid Details", Device.title());
		Device.press(AlertDialog.BUTTON_POSITIVE);
	}
}
