/*
 * Menu screen with a single Smart Dove funeral policy option. Its button opens
 * SmartDove_BillDetails, while the back button and the hardware Back key both open Pay_Bills. Each
 * screen is started with NO_HISTORY and onPause finishes this activity, so navigation starts new
 * instances rather than popping the back stack.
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

public class Doves_Services extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	Button btnSmartDove;
	/**
	 * Rendered with Html.fromHtml: a red title on the first line and a small description below it.
	 */
	String btnSmartDove_label = "<medium> <font color='#FF0000'>Smart Dove</font> </medium><br /><small><font align='right'>Pay your Smart Dove funeral policy easily and conveniently.</font></small>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doves__services);
		this.initialize();
	}

	/**
	 * Called from onCreate after setContentView, which findViewById needs in order to find the
	 * views.
	 */
	public void initialize() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnSmartDove = (Button) findViewById(R.id.btnSmartDoveService);
		btnSmartDove.setText(Html.fromHtml(btnSmartDove_label));
		btnSmartDove.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			Intent pay_bill = new Intent(this, Pay_Bills.class);
			pay_bill.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bill);
			break;
		case R.id.btnSmartDoveService:
			Intent smartdove_details = new Intent(this, SmartDove_BillDetails.class);
			smartdove_details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(smartdove_details);
			break;
		}	
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        // Sends Back to Pay_Bills and returns true to consume the key.
	        case KeyEvent.KEYCODE_BACK:      	
				Intent pay_bills = new Intent(this, Pay_Bills.class);
				pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(pay_bills);
	        	return true;     		        	
	    }
	
	        return super.onKeyDown(keyCode, event);
	}
	
	protected void onPause() {
		super.onPause();
		// Finishing on pause means leaving for Pay_Bills or the bill details removes this screen.
		this.finish();
	}
}
