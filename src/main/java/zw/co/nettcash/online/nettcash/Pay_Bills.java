/*
 * Shows the bill-payment menu: seven bill buttons, each labelled with HTML markup, plus a back
 * button. initializeElements binds the views, renders the labels through Html.fromHtml and routes
 * every click to onClick, which starts the matching service screen with NO_HISTORY. The on-screen
 * back button and the hardware Back key both open Main instead of returning through the stack.
 * onPause finishes this activity, so leaving it by any route closes it.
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

public class Pay_Bills extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	/**
	 * The seven bill buttons; each gets one of the HTML labels below and opens its own service
	 * screen.
	 */
	Button btnDovesBill, btnDstvBill, btnElectrcityBill,btnPowertel,btnTelone,
			btnInsurance, btnCarTracking;
	/**
	 * Each label is a red title, a line break and a smaller description line. initializeElements
	 * turns it into styled text with Html.fromHtml.
	 */
	String btnDoves_label = "<medium> <font color='#FF0000'>Smart Dove</font> </medium>" + "<br />"
			+ "<small><font align='right'>Pay your monthly SmartDove funeral policy.</font></small>";
	String btnDstv_label = "<medium> <font color='#FF0000'>DStv</font> </medium>" + "<br />"
			+ "<small><font align='right'>Enjoy more entertainment.</font></small>";
	String btnEelectricity_label = "<medium> <font color='#FF0000'>Electricity</font> </medium>"
			+ "<br />"
			+ "<small><font align='right'>Power your life the quicker and efficient way.</font></small>";
	String btnPowertelLabel = "<medium> <font color='#FF0000'>Powertel</font> </medium>"
			+ "<br />"
			+ "<small><font align='right'>Recharge your Powertel account or mobile.</font></small>";
	String btnTeloneLabel = "<medium> <font color='#FF0000'>Telone</font> </medium>"
			+ "<br />"
			+ "<small><font align='right'>Easy way to pay for your phone bill, adsl and wifi hotspot..</font></small>";
	String btnInsuaranceLabel = "<medium> <font color='#FF0000'>Insurance</font> </medium>"
			+ "<br />"
			+ "<small><font align='right'>Pay your insurance conviniently.</font></small>";
	String btnCarTrackingLabel = "<medium> <font color='#FF0000'>Car Tracking</font> </medium>"
			+ "<br />"
			+ "<small><font align='right'>Have a peace of mind knowing your vehicles are safe.</font></small>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay__bills);
		initializeElements();
	}

	@Override
	public void onClick(View v) {
		Intent dovemenu, dstvmenu, zetdcmenu, powertelmenu,main_menu,insurancemenu,carTrackers,telone;
		// The case labels must match the ids bound in initializeElements; a click from a view
		// whose id matches no case does nothing.
		switch (v.getId()) {
		case R.id.btnBack:
			// The back button starts Main rather than calling finish; the onPause override then
			// closes this screen.
			main_menu = new Intent(Pay_Bills.this, Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			break;
		case R.id.btnDovesBill:
			// Each service screen is started with NO_HISTORY, so it is dropped from the back stack
			// once the user leaves it.
			dovemenu = new Intent(Pay_Bills.this, Doves_Services.class);
			dovemenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(dovemenu);			
			break;
		case R.id.btnDstvBill:
			dstvmenu = new Intent(Pay_Bills.this, Dstv_Services.class);
			dstvmenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(dstvmenu);
			break;
		case R.id.btnElectricityBill:
			zetdcmenu = new Intent(Pay_Bills.this, Zetdc_Services.class);
			zetdcmenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(zetdcmenu);
			break;
		case R.id.btnPowertelBill:
			powertelmenu = new Intent(Pay_Bills.this, PowertelBills.class);
			powertelmenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelmenu);
			break;
		case R.id.btnTelone:
			 telone = new Intent(Pay_Bills.this,TelonePacks.class);
			telone.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(telone);
			break;
		case R.id.btnInsurance:
			insurancemenu = new Intent(Pay_Bills.this, Insurance.class);
			insurancemenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(insurancemenu);
			break;
		case R.id.btnCarTracking:
			carTrackers = new Intent(Pay_Bills.this, CarTracking.class);
			carTrackers.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(carTrackers);
			break;
		}
	}

	private void initializeElements() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnDovesBill = (Button) findViewById(R.id.btnDovesBill);
		btnDstvBill = (Button) findViewById(R.id.btnDstvBill);
		btnElectrcityBill = (Button) findViewById(R.id.btnElectricityBill);
		btnPowertel = (Button) findViewById(R.id.btnPowertelBill);
		btnTelone = (Button)findViewById(R.id.btnTelone);
		btnInsurance = (Button) findViewById(R.id.btnInsurance);
		btnCarTracking = (Button) findViewById(R.id.btnCarTracking);

		// setText receives styled Spanned text here, so the colour and the small size show on the
		// button itself.
		btnDovesBill.setText(Html.fromHtml(btnDoves_label));
		btnDstvBill.setText(Html.fromHtml(btnDstv_label));
		btnElectrcityBill.setText(Html.fromHtml(btnEelectricity_label));
		btnPowertel.setText(Html.fromHtml(btnPowertelLabel));
		btnTelone.setText(Html.fromHtml(btnTeloneLabel));
		btnInsurance.setText(Html.fromHtml(btnInsuaranceLabel));
		btnCarTracking.setText(Html.fromHtml(btnCarTrackingLabel));

		// Every bound button shares this activity as its listener, so all routing happens in the
		// single switch in onClick.
		btnBack.setOnClickListener(this);
		btnDovesBill.setOnClickListener(this);
		btnDstvBill.setOnClickListener(this);
		btnElectrcityBill.setOnClickListener(this);
		btnPowertel.setOnClickListener(this);
		btnTelone.setOnClickListener(this);
		btnInsurance.setOnClickListener(this);
		btnCarTracking.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent main_menu;
		switch (keyCode) {
		// Returning true consumes Back, so the default finish-and-return does not run; Main is
		// opened instead.
		case KeyEvent.KEYCODE_BACK:
			main_menu = new Intent(Pay_Bills.this,Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			return true;
		default:
			// Any other key keeps its normal handling.
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Because the activity finishes on pause, starting any service screen or leaving the app
		// destroys this menu. A later visit builds a fresh instance through onCreate.
		finish();
	}
}
