/*
 * Shows six priced ADSL pack buttons whose labels are built from HTML strings. Tapping a pack
 * starts TeloneDetails with a "pack" extra naming that pack. The back button and the back key both
 * return to TelonePacks. The screen finishes itself on every pause, so it is never kept behind the
 * screens it opens.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import org.ksoap2.serialization.SoapPrimitive;

public class TeloneAdslPacks extends Activity implements View.OnClickListener {
	Button btnHome, btnHomePlus, btnHomePremiem, btnInfinityPro, btnInfintyMaster, btnInfintySupreme;
	ImageButton btnBack;
	SoapPrimitive response = null;
	String METHODNAME = "telone_wifi";
	String pincode = null;
	String responseStr = null;
	String pack = null;
	ProgressDialog pleaseWait;

	/**
	 * Each label is an HTML string that init renders through Html.fromHtml, with the price line in
	 * red above a smaller description line.
	 */
	String btnHomeLabel = "<medium> <font color='#FF0000'>US$ 15.00 Monthly Fee</font> </medium>"+ 
			  			  "<br /><small><font align='right'>2GB data, "
			 			  +"upto 1Mbps download speed.</font></small>";

	String btnHomePlusLabel = "<medium> <font color='#FF0000'>US$ 25.00 Monthly Fee</font> </medium>"+ 
			  "<br /><small><font align='right'>10GB data, "
 			  +"upto 1 Mbps download speed.</font></small>";

	String btnHomePremiumLabel = "<medium> <font color='#FF0000'>US$ 42.00 Monthly Fee</font> </medium>"+ 
			  "<br /><small><font align='right'>25GB data, "
 			  +"upto 2Mbps download speed.</font></small>";

	String btnInfinityProLabel = "<medium> <font color='#FF0000'>US$ 89.00 Monthly Fee</font> </medium>"+ 
			  "<br /><small><font align='right'>Unlimited data, upto 1Mbps "
 			  +"download speed.</font></small>";

	String btnInfinityMasterLabel = "<medium> <font color='#FF0000'>US$ 125.00 Monthly Fee</font> </medium>"+ 
			  "<br /><small><font align='right'>Unlimited data, upto 2Mbps "
 			  +"download speed.</font></small>";

	String btnInfinitySupremeLabel = "<medium> <font color='#FF0000'>US$ 150.00 Monthly Fee</font> </medium>"+ 
			  "<br /><small><font align='right'>Unlimited data, upto 4Mbps "
 			  +"download speed.</font></small>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telone_adsl_packs);

		init();
	}

	private void init() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);

		// Buttons.
		btnHome = (Button) findViewById(R.id.btnTeloneHome);
		btnHomePlus = (Button) findViewById(R.id.btnTeloneHomePlus);
		btnHomePremiem = (Button) findViewById(R.id.btnTeloneHomePremium);
		btnInfinityPro = (Button) findViewById(R.id.btnTeloneInifinityPro);
		btnInfintyMaster = (Button) findViewById(R.id.btnTeloneInifinityMaster);
		btnInfintySupreme = (Button) findViewById(R.id.btnTeloneInifinitySupreme);
		
		// Html.fromHtml returns styled text, so the markup shows as formatting rather than raw
		// tags.
		btnHome.setText(Html.fromHtml(btnHomeLabel));
		btnHomePlus.setText(Html.fromHtml(btnHomePlusLabel));
		btnHomePremiem.setText(Html.fromHtml(btnHomePremiumLabel));
		btnInfinityPro.setText(Html.fromHtml(btnInfinityProLabel));
		btnInfintyMaster.setText(Html.fromHtml(btnInfinityMasterLabel));
		btnInfintySupreme.setText(Html.fromHtml(btnInfinitySupremeLabel));

		btnBack.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnHomePlus.setOnClickListener(this);
		btnHomePremiem.setOnClickListener(this);
		btnInfinityPro.setOnClickListener(this);
		btnInfintyMaster.setOnClickListener(this);
		btnInfintySupreme.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled here; it mirrors the on-screen back button and returns true
		// to consume the event. All other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent telone_packs = new Intent(TeloneAdslPacks.this, TelonePacks.class);
			telone_packs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(telone_packs);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means that opening TeloneDetails or TelonePacks ends this screen.
		finish();
	}

	@Override
	public void onClick(View v) {
		// Open the payment details screen for the selected pack.
		Intent payment = new Intent(TeloneAdslPacks.this, TeloneDetails.class);
		// One Intent is built before the switch and used by every pack case, which differ only in
		// the extra they set; the back case ignores it.
		switch (v.getId()) {
		case R.id.btnBack:
			Intent telone_packs = new Intent(TeloneAdslPacks.this, TelonePacks.class);
			// setFlags replaces any existing flags, whereas onKeyDown uses addFlags. On a fresh
			// Intent both leave only NO_HISTORY set.
			telone_packs.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(telone_packs);
			break;

		case R.id.btnTeloneHome:
			// The "pack" extra carries one value per button: btnTeloneHome sends home_basic,
			// HomePlus sends home_plus, HomePremium sends home_premium, and the three Infinity
			// buttons send infinity_pro, infinity_master and infinity_supreme.
			payment.putExtra("pack", "home_basic");
			startActivity(payment);
			break;

		case R.id.btnTeloneHomePlus:
			payment.putExtra("pack", "home_plus");
			startActivity(payment);
			break;

		case R.id.btnTeloneHomePremium:
			payment.putExtra("pack", "home_premium");
			startActivity(payment);
			break;

		case R.id.btnTeloneInifinityPro:
			payment.putExtra("pack", "infinity_pro");
			startActivity(payment);
			break;

		case R.id.btnTeloneInifinityMaster:
			payment.putExtra("pack", "infinity_master");
			startActivity(payment);
			break;

		case R.id.btnTeloneInifinitySupreme:
			payment.putExtra("pack", "infinity_supreme");
			startActivity(payment);
			break;
		}
	}
}
