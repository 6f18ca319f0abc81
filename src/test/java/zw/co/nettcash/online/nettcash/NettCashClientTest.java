/*
 * Checks that the client's local store keeps one row per number and returns every saved bill
 * reference. The test opens the client on the Robolectric application, creates the row for a phone
 * number and writes each reference through its own update method. It then reads the values back by
 * column name from getData. Finally it empties the store and checks that no row and no data
 * remain. The row is created before any update, and the client is opened before any write and
 * closed at the end.
 */
package zw.co.nettcash.online.nettcash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NettCashClientTest {

	@Test
	public void savedNumbersRoundTripAndEmptyingLeavesNone() throws Exception {
		// A static field that the app can read; it is set to the same number that the row is
		// created for.
		Define.PHONE_NUMBER = "263771234567";
		NettCashClient client = new NettCashClient(RuntimeEnvironment.getApplication()).open();
		client.createClient("263771234567");
		client.updateClientZTDC("37132456789");
		client.updateClientSmartDove("SD12345678");
		client.updateClientDSTVReference("40123456");
		client.updatePowertelAccount("PT100234");
		client.updatePowertelMobile("0252123456");
		client.updateClientZimnatPolicy("ZN55555");
		client.updateClientTracKing("TK00000001");
		client.updateClientTelonePhone("0242700100");
		client.updateClientTeloneAdsl("ADSL10023");
		client.updateClientCentCent("CC1");

		Map<String, String> data = client.getData();
		assertEquals("263771234567", data.get("Phone_Number"));
		assertEquals("37132456789", data.get("Meter_Number"));
		assertEquals("SD12345678", data.get("SmartDove_Policy"));
		assertEquals("40123456", data.get("Dstv_Reference"));
		assertEquals("PT100234", data.get("Powertel_Account"));
		assertEquals("0252123456", data.get("Powertel_Mobile"));
		assertEquals("ZN55555", data.get("Zimnat_Policy"));
		assertEquals("TK00000001", data.get("TracKing"));
		assertEquals("0242700100", data.get("TelonePhone"));
		assertEquals("ADSL10023", data.get("TeloneAdsl"));
		assertEquals("CC1", data.get("CentCent"));
		// Eleven updates after one createClient still leave exactly one row.
		assertEquals(1, client.countData());

		client.emptyDatabase();
		assertEquals(0, client.countData());
		assertTrue(client.getData().isEmpty());
		client.close();
	}
}
