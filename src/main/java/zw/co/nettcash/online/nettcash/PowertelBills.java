/*
 * Powertel menu with three HTML-labelled buttons that open the account payment, mobile payment and
 * balance enquiry screens, while back returns to Pay_Bills. Each screen is started with
 * NO_HISTORY, and this one ends itself in onPause, so moving between menus always builds fresh
 * screens.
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

public class PowertelBills extends Activity implements View.OnClickListener {
	
	Button  btnAccount,btnMobile,btnBalEnq;
	ImageButton btnBack;
	/**
	 * HTML labels that Html.fromHtml renders in init: a red title line above a small description
	 * line.
	 */
	String btnAccountLabel="<medium> <font color='#FF0000'>Account</font> </medium><br /><small><font align='right'>Recharge your Powertel account..</font></small>",
			btnMobileLabel="<medium> <font color='#FF0000'>Mobile</font> </medium><br /><small><font align='right'>Recharge your Powertel mobile..</font></small>",
			btnBalEnqLabel="<medium> <font color='#FF0000'>Balance Enquiry</font> </medium><br /><small><font align='right'>Check you Powertel balance.</font></small>";
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertel_bills);
		init();
	}
	/**
	 * Must run from onCreate after setContentView so that findViewById finds the buttons.
	 */
	private void init(){
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnAccount = (Button)findViewById(R.id.btnPowertelAccount);
		btnMobile = (Button)findViewById(R.id.btnPowertelMobile);
		btnBalEnq = (Button)findViewById(R.id.btnPowertelBalanceEnq);
		
		btnAccount.setText(Html.fromHtml(btnAccountLabel));
		btnMobile.setText(Html.fromHtml(btnMobileLabel));
		btnBalEnq.setText(Html.fromHtml(btnBalEnqLabel));
		
		btnBack.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		btnMobile.setOnClickListener(this);
		btnBalEnq.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Screens are chosen by view id; each branch starts its screen with NO_HISTORY, matching
		// what the child screens do when they return here.
		switch (v.getId()) {
		case R.id.btnBack:
			Intent pay_bills = new Intent(PowertelBills.this,Pay_Bills.class);
			pay_bills.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			break;

		case R.id.btnPowertelMobile:
			Intent mobile = new Intent(PowertelBills.this,PowertelMobileDetails.class);
			mobile.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(mobile);
			break;
			
		case R.id.btnPowertelAccount:
			Intent account = new Intent(PowertelBills.this,PowertelAccountDetails.class);
			account.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(account);
			break;
			
		case R.id.btnPowertelBalanceEnq:
			Intent balance = new Intent(PowertelBills.this,PowertelBalanceEnq.class);
			balance.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(balance);
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware Back key opens Pay_Bills, just like the on-screen back button.
		case KeyEvent.KEYCODE_BACK:
			Intent pay_bills = new Intent(PowertelBills.this,Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// This screen ends once another one covers it, and a Back press in a child screen starts a
		// new menu.
		finish();
	}
}
