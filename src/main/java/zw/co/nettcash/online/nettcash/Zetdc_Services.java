/*
 * Shows the electricity services menu, where each of three labelled buttons opens Buy_Electricity
 * with a different method extra: zetdc for a new token, zetdclasttoken for the last token and
 * zetdctokenresend to resend a pending one. Both the on-screen back and the hardware back open
 * Pay_Bills, and onPause finishes this screen whenever it leaves the foreground.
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

public class Zetdc_Services extends Activity  implements View.OnClickListener{

	Button btnZetdc, btnZetdcResend, btnZetdcLastToken;
	ImageButton btnBack;
	String btnZetdc_label = "<medium> <font color='#FF0000'>Token Purchase</font> </medium>"
			+ "<br /><small><font align='right'>Buy a new electricity token.</font></small>";

	String btnZetdcLastToken_label = "<medium> <font color='#FF0000'>Last Token Purchased</font> </medium>"
			+"<br /><small><font align='right'>Get your last electricity token.</font></small>";

	String btnZetdcResend_label = "<medium> <font color='#FF0000'>Token Resend</font> </medium>"
			+"<br /><small><font align='right'>Continue your pending electricity transaction.</font></small>";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zetdc__services);
		intialize();
	}

	/**
	 * Binds the views, renders each HTML label as a red title over a small description and sends
	 * clicks to onClick; onCreate calls it after setContentView.
	 */
	public void intialize(){

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnZetdc = (Button) findViewById(R.id.btnZetdcBill);
		btnZetdcLastToken = (Button) findViewById(R.id.btnZetdcLastTokenBill);
		btnZetdcResend = (Button) findViewById(R.id.btnZetdcResendBll);


		btnZetdc.setText(Html.fromHtml(btnZetdc_label));
		btnZetdcLastToken.setText(Html.fromHtml(btnZetdcLastToken_label));
		btnZetdcResend.setText(Html.fromHtml(btnZetdcResend_label));

		btnBack.setOnClickListener(this);
		btnZetdc.setOnClickListener(this);
		btnZetdcLastToken.setOnClickListener(this);
		btnZetdcResend.setOnClickListener(this);


	}

	@Override
	public void onClick(View v) {

		// One intent is built up front, and only the three purchase buttons start it; its method
		// extra selects the flow, and zetdclasttoken is the value the receipt screen checks to
		// skip its SMS notice.
		Intent zetdcbill = new Intent(Zetdc_Services.this, Buy_Electricity.class);

		switch(v.getId()){

		case R.id.btnBack:
			Intent pay_bills = new Intent(Zetdc_Services.this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			break;

		case R.id.btnZetdcBill:
			zetdcbill.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			zetdcbill.putExtra("method", "zetdc");
			startActivity(zetdcbill);
			break;
			
		case R.id.btnZetdcLastTokenBill:
			zetdcbill.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			zetdcbill.putExtra("method", "zetdclasttoken");
			startActivity(zetdcbill);
			break;

		case R.id.btnZetdcResendBll:
			zetdcbill.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			zetdcbill.putExtra("method", "zetdctokenresend");
			startActivity(zetdcbill);
			break;
		}
	}

	/**
	 * The back key opens Pay_Bills and consumes the event; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		switch( keyCode )    {
		case KeyEvent.KEYCODE_BACK:       
			Intent pay_bills = new Intent(Zetdc_Services.this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			return true;        
		}
		return( super.onKeyDown( keyCode, event ) );
	}

	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

}
