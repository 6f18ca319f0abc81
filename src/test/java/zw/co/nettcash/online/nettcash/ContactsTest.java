/*
 * Picks payment recipients from the phone's contacts, which Device.install serves through a
 * content provider registered under ContactsContract.AUTHORITY. It covers searching the list, a
 * contact with one number that goes straight back to the form, and a contact with two numbers that
 * first shows a number list. It then checks that confirmations name the contact next to the
 * number. Screens hand the choice back through started activities, so each step is followed with
 * Device.next.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() throws Exception {
		Device.install();
	}

	/** What the screen's list shows, once the list's filter thread has done its work. */
	private static List<String> shown(Activity screen) throws Exception {
		// Every looper is idled, not only the main one, because the list's filter delivers its
		// results through its own thread before the adapter changes.
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
		ListView list = screen.findViewById(R.id.lvContacts);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// String.valueOf turns each adapter item into its shown text and never throws on null.
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}

	/** Taps the list's item at that place and opens the screen that it starts. */
	private static Activity tap(Activity screen, int position) throws Exception {
		ListView list = screen.findViewById(R.id.lvContacts);
		// No row view is passed; the position also serves as the row id, which is enough for the
		// screen's item listener.
		list.performItemClick(null, position, position);
		// The tap may start work that ends by starting the next screen, so tasks are settled
		// before Device.next reads it.
		Device.settle();
		return Device.next(screen);
	}

	@Test
	public void transferToAContactFoundBySearchNamesIt() throws Exception {
		Activity main = Device.login("0771234567", "1234", false);
		Device.click(main, R.id.btnTransferMoney);
		Activity transfer = Device.next(main);
		Device.type(transfer, R.id.txtTransferAmount, "3");
		Device.click(transfer, R.id.btnContacts);
		Activity contacts = Device.next(transfer);
		// The unfiltered list lists the provider's contacts in the order the provider returns
		// them.
		assertEquals(List.of("Tendai Moyo", "Rudo Chikwanha", "Kuda Banda"), shown(contacts));
		((EditText) contacts.findViewById(R.id.inputSearch)).setText("ban");
		assertEquals(List.of("Kuda Banda"), shown(contacts));
		transfer = Device.next(tap(contacts, 0)); // CInfo goes straight back with the one number
		// The number comes back without its leading 0, and the amount typed before opening
		// contacts survives the round trip.
		assertEquals("779876543", Device.text(transfer, R.id.txtTransferRecipient));
		assertEquals("3", Device.text(transfer, R.id.txtTransferAmount));
		Device.click(transfer, R.id.btnTransferRequest);
		assertEquals("You want to transfer $3 to Kuda Banda (0779876543)", Device.message());
		Device.press(AlertDialog.BUTTON_NEGATIVE); // a second try still names the contact
		Device.click(transfer, R.id.btnTransferRequest);
		assertEquals("You want to transfer $3 to Kuda Banda (0779876543)", Device.message());
	}

	@Test
	public void airtimeForAContactWithTwoNumbers() throws Exception {
		long before = Device.wallet().balance("0713456789");
		Activity main = Device.login("0713456789", "2468", false);
		Device.click(main, R.id.btnBuyAirtime);
		Activity airtime = Device.next(main);
		Device.click(airtime, R.id.radioMyHotRecipient);
		Device.type(airtime, R.id.txtHotAmount, "1");
		Device.click(airtime, R.id.btnContacts);
		Activity contacts = Device.next(airtime);
		// Position 1 is the contact that has two numbers, so a number list opens instead of a
		// direct return.
		Activity numbers = tap(contacts, 1);
		assertEquals(List.of("0772345678", "0292881234"), shown(numbers));
		airtime = tap(numbers, 0);
		// Picking the first number fills the recipient field without its leading 0, as a
		// single-number contact does.
		assertEquals("772345678", Device.text(airtime, R.id.txtHotRecipient));
		Device.click(airtime, R.id.btnHotRequest);
		assertEquals("You want to buy airtime worth $1 for Rudo Chikwanha (0772345678)", Device.message());
		Device.press(AlertDialog.BUTTON_POSITIVE);
		Device.enterPin("2468");
		assertEquals("Payment Successful", Device.title());
		assertEquals(before - 100, Device.wallet().balance("0713456789"));
		// The recipient's SMS confirms that the airtime went to the picked number, not to the
		// payer.
		assertTrue(Device.wallet().lastSms("0772345678").contains("US$1.00 airtime"));
	}
}
