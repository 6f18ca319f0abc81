/*
 * Shows the receipt for an electricity token purchase from a pipe-separated server reply passed in
 * the intent. onCreate reads the data, method and amount extras, takes the meter number from
 * Define.METER_NUMBER and hides the staff voucher row when the reply has none. Done opens Main,
 * the on-screen back opens Pay_Bills and the hardware back opens Zetdc_Services, and onPause
 * finishes the screen each time it leaves.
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
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class ZetdcBillerReceipt extends Activity implements View.OnClickListener{

	String response = null;
	String METHODNAME = null;
	String amount = null;
	String staffVoucher;
	Bundle data;

	/**
	 * The "#.00" pattern keeps two decimals and drops a leading zero, so 5 shows as "5.00" and 0.5
	 * as ".50".
	 */
	DecimalFormat df = new DecimalFormat("#.00");

	ImageButton btnBack;
	Button btnDone;

	TextView txtMeterNumber;
	TextView txtAmount;
	TextView txtVoucher;
	TextView txtReference;
	TextView txtStaffVoucher;
	TextView staffVoucherLabel;

	String done = "<medium> <font color='#FF0000'>Done</font> </medium>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zetdc_biller_receipt);

		initializeElements();

		data=getIntent().getExtras();
		if (data != null ) {
			
			response = data.get("data").toString();
			METHODNAME = data.get("method").toString();
			amount = data.get("amount").toString();
			
			// Fields are read by index: 1 is the reference, 2 the token voucher and 4 the staff
			// voucher, so the reply needs at least five fields. For example, "ok|R1|1234|x|null"
			// gives reference R1, voucher 1234 and no staff voucher.
			String[] responsedata = response.split("\\|");
			
			txtMeterNumber.setText(Define.METER_NUMBER);
			txtAmount.setText("US $ " + df.format(Double.parseDouble(amount)));
			txtReference.setText(responsedata[1]);
			txtVoucher.setText(responsedata[2]);
			
			staffVoucher = responsedata[4];
			// The literal text null means there is no staff voucher, so the value and its label
			// are both hidden.
			if(staffVoucher.equals("null")){
				txtStaffVoucher.setVisibility(View.GONE);
				staffVoucherLabel.setVisibility(View.GONE);
			}else{
				txtStaffVoucher.setText(staffVoucher);
			}
			// The SMS notice is shown for every method except zetdclasttoken.
			if(!METHODNAME.equalsIgnoreCase("zetdclasttoken")){
				Toast.makeText(getApplicationContext(), "An SMS has been sent to you.", Toast.LENGTH_LONG).show();	
			}
			
		}else{
			Toast.makeText(getApplicationContext(), "An eeror has occured, Retry using Last Token Purchased.", Toast.LENGTH_LONG).show();	
			
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:

			Intent pay_bills = new Intent(ZetdcBillerReceipt.this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			break;
			
		case R.id.btnZetdcDone:
			Intent main = new Intent(ZetdcBillerReceipt.this, Main.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main);

			break;
		}
	}

	public void initializeElements(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		txtMeterNumber = (TextView) findViewById(R.id.txtZetdcMeterNumber);
		txtAmount = (TextView) findViewById(R.id.txtZetdcAmount);
		txtVoucher = (TextView) findViewById(R.id.txtZetdcVoucher);
		txtReference = (TextView) findViewById(R.id.txtZetdcBillReference);
		txtStaffVoucher = (TextView) findViewById(R.id.txtZetdcStaffVoucher);
		btnDone = (Button) findViewById(R.id.btnZetdcDone);
		// Label of the staff voucher row, hidden together with its value.
		staffVoucherLabel = (TextView) findViewById(R.id.textView17);
		
		btnDone.setText(Html.fromHtml(done));

		btnDone.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		switch( keyCode )    {
		case KeyEvent.KEYCODE_BACK:       
			Intent zetdc_services = new Intent(ZetdcBillerReceipt.this, Zetdc_Services.class);
			zetdc_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(zetdc_services);
			return true;        
		}
		return( super.onKeyDown( keyCode, event ) );
	}


}
