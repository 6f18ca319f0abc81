/*
 * Shows the Telone bill menu with three HTML-styled buttons and routes each choice to the next
 * screen. The phone bill button opens TeloneDetails directly with the pack extra "phone", while
 * the ADSL and Wifi buttons open their own pack lists. Back, by button or key, restarts Pay_Bills;
 * every navigation uses NO_HISTORY, and the screen finishes itself in onPause.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class TelonePacks extends Activity implements View.OnClickListener{
	ImageButton btnBack;
	Button btnPhoneBill;
	Button btnAdsl;
	Button btnWifi;
	
	/**
	 * Label markup rendered by Html.fromHtml in init: a red title line and a smaller description
	 * line.
	 */
	String btnPhoneLabel = "<medium> <font color='#FF0000'>Phone Bill</font> </medium><br /><small><font align='right'>"
			+ "Pay your Telone phone bill.</font></small>";
	
	String btnAdslLabel = "<medium> <font color='#FF0000'>ADSL</font> </medium><br /><small><font align='right'>"
			+ "Pay your for your ADSL internet.</font></small>";
	
	String btnWifiLabel = "<medium> <font color='#FF0000'>Wifi HotSpot</font> </medium><br /><small><font align='right'>"
			+ "Get connected wherever you are with Telone.</font></small>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telone_packs);
		init();
	}
		
	private void init(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPhoneBill = (Button) findViewById(R.id.btnTelonePhone);
		btnAdsl = (Button) findViewById(R.id.btnTeloneADSL);
		btnWifi = (Button) findViewById(R.id.btnTeloneWifi);
		
		btnPhoneBill.setText(Html.fromHtml(btnPhoneLabel));
		btnAdsl.setText(Html.fromHtml(btnAdslLabel));
		btnWifi.setText(Html.fromHtml(btnWifiLabel));
		
		btnBack.setOnClickListener(this);
		btnPhoneBill.setOnClickListener(this);
		btnAdsl.setOnClickListener(this);
		btnWifi.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//Switch back to the pay bills activity
			Intent pay_bills = new Intent(this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause(){
		// Finishing on pause destroys the menu as soon as another screen opens, so returning to it
		// means starting it again.
		super.onPause();
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		Intent pay_bills;
		switch(v.getId()){
		case R.id.btnBack:
			pay_bills = new Intent(this, Pay_Bills.class);
			pay_bills.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			break;
		case R.id.btnTelonePhone:
			Intent phone = new Intent(this, TeloneDetails.class);
			phone.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// TeloneDetails reads this extra as pack and treats "phone" as the phone bill; any
			// other value is handled as ADSL.
			phone.putExtra("pack", "phone");
			startActivity(phone);
			break;
		case R.id.btnTeloneADSL:
			Intent adsl = new Intent(this, TeloneAdslPacks.class);
			adsl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(adsl);
			break;
		case R.id.btnTeloneWifi:
			Intent wifi = new Intent(this, TeloneWifiPacks.class);
			wifi.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(wifi);
			break;	
		}
	}
}
