/*
 * Presents the three Zimnat plans as buttons, each opening Zimnat_payment with a "package" extra
 * naming the plan. Back, from the button or the key, returns to Pay_Bills. The screen finishes
 * itself when paused.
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

public class Zimnat_services extends Activity implements View.OnClickListener {

	// Zimnat UI Elements
	ImageButton btnBack;
	/**
	 * Each plan button shows an HTML label, rendered by Html.fromHtml in initComponents.
	 */
	Button btnFuneral, btnHospital, btnBusiness;
	// HTML button labels
	String btnHospitalLabel = "<medium> " +
			"<font color='#FF0000'>Hospital Cash Plan</font> " +
			"</medium>" +
			"<br />" +
			"<small><font align='right'></font></small>";
	String btnFuneralLabel = "<medium> " +
			"<font color='#FF0000'>Funeral Cash Plan</font> " +
			"</medium>" +
			"<br />" +
			"<small><font align='right'></font></small>";
	String btnBusinessLabel = "<medium> " +
			"<font color='#FF0000'>Business Plan</font> " +
			"</medium>" +
			"<br />" +
			"<small><font align='right'></font></small>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zimnat_services);
		initComponents();
	}
	
	/*
	 * This method is used to initialise the components on the screen.
	 */
	private void initComponents() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnFuneral = (Button) findViewById(R.id.btnZimnatFuneralCashPlan);
		btnHospital = (Button) findViewById(R.id.btnZimnatHospitalCashPlan);
		btnBusiness = (Button) findViewById(R.id.btnZimnatBusinessPlan);
		
		// Html.fromHtml turns the label markup into styled text, which shows the plan name in red.
		btnFuneral.setText(Html.fromHtml(btnFuneralLabel));
		btnHospital.setText(Html.fromHtml(btnHospitalLabel));
		btnBusiness.setText(Html.fromHtml(btnBusinessLabel));
		
		btnFuneral.setOnClickListener(this);
		btnHospital.setOnClickListener(this);
		btnBusiness.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Built before the switch; it is only used by the three plan cases.
		Intent payment = new Intent(this,Zimnat_payment.class);
		switch (v.getId()) {
		case R.id.btnBack:
			Intent pay_bills = new Intent(this,Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		    startActivity(pay_bills);
			break;
		case R.id.btnZimnatHospitalCashPlan:
			payment.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// Zimnat_payment shows this value in its title as "Zimnat Hospital".
			payment.putExtra("package", "Hospital");
			startActivity(payment);
			break;
		case R.id.btnZimnatFuneralCashPlan:
			payment.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			payment.putExtra("package", "Funeral");
			startActivity(payment);
			break;
		case R.id.btnZimnatBusinessPlan:
			payment.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			payment.putExtra("package", "Business");
			startActivity(payment);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)     
    {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	Intent pay_bills = new Intent(this,Pay_Bills.class);
        	pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(pay_bills);
            // Returning true stops the default back action from also running.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause means returning here starts a new instance.
		this.finish();
	}

}
