/*
 * Runs a Powertel balance enquiry for either an account number or a mobile number. The two radio
 * buttons set method, which is both the SOAP operation name and the key validateUI uses to choose
 * the required reference length. A valid reference starts AsyncBalance, which calls
 * sendPowertelBalanceRequest on a worker thread, shows a spinner, and then chooses a dialog from
 * the shared response field.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PowertelBalanceEnq extends Activity implements View.OnClickListener {

	EditText txtReference;
	ImageView btnBack;
	Button btnCheckBal;
	RadioButton btnAccount,btnMobile;
	/**
	 * Starts in account mode; the radio handlers replace it with one of two operation names.
	 */
	String method = "powertelaccountbalance";
	/**
	 * Set on the worker thread by sendPowertelBalanceRequest and read in onPostExecute; null means
	 * no usable reply.
	 */
	SoapPrimitive response = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertel_balance_enq);
		init();
	}
	private void init(){
		btnBack = (ImageView)findViewById(R.id.btnBack);
		btnCheckBal = (Button)findViewById(R.id.btnBalanceRequest);
		txtReference = (EditText)findViewById(R.id.txtPowertelReference);
		btnAccount = (RadioButton)findViewById(R.id.radioPowertelAccount);
		btnMobile = (RadioButton)findViewById(R.id.radioPowertelMobile);

		btnBack.setOnClickListener(this);
		btnCheckBal.setOnClickListener(this);
		btnAccount.setOnClickListener(this);
		btnMobile.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent powertelmenu = new Intent(this,PowertelBills.class);
			powertelmenu.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelmenu);
			break;
		case R.id.radioPowertelAccount:
			method = "powertelaccountbalance";
			// Each radio button has its own click handler here, so each one unchecks the other
			// itself and changes the hint to match the mode.
			btnMobile.setChecked(false);
			txtReference.setHint("Account Number");
			break;
		case R.id.radioPowertelMobile:
			method = "powertelmobilebalance";
			btnAccount.setChecked(false);
			txtReference.setHint("Mobile Number");
			break;
		case R.id.btnBalanceRequest:
			boolean valid = validateUI();
			if(valid){
				AsyncBalance task = new AsyncBalance();
				task.execute();
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check that you have entered a valid Powertel account/mobile number and try again");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		default:
			break;
		}
	}
	/**
	 * Account mode needs at least 5 characters and mobile mode at least 10; for example, a
	 * 9-character reference fails in mobile mode but passes in account mode.
	 */
	private boolean validateUI() {
		boolean valid = true;
		if(method.equalsIgnoreCase("powertelaccountbalance")){
			if(txtReference.getText().toString().length() < 5){
				valid = false;
			}
		}
		else{
			if(txtReference.getText().toString().length() < 10){
				valid = false;
			}
		}
		return valid;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to the Powertel menu instead of popping the back stack, the same as the
		// on-screen back image.
		case KeyEvent.KEYCODE_BACK:
			Intent powertelmenu = new Intent(PowertelBalanceEnq.this,PowertelBills.class);
			powertelmenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelmenu);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The screen ends on any pause; onPostExecute checks isFinishing because of this.
		finish();
	}

	private void sendPowertelBalanceRequest(){
		// Cleared so that a failed call cannot show the reply from an earlier enquiry.
		response = null;
		// The operation name is whichever mode the radio buttons last set.
		SoapObject request = new SoapObject(Define.NAMESPACE, method);

		PropertyInfo referencePI = new PropertyInfo();
		referencePI.setName("reference");
		referencePI.setValue(txtReference.getText().toString());
		referencePI.setType(String.class);

		request.addProperty(referencePI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// Waits up to 60000 ms; an IOException or XmlPullParserException is only printed and
		// leaves response null.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL,60000);
		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			response = (SoapPrimitive) envelope.getResponse();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Background wrapper around sendPowertelBalanceRequest; the spinner shown in onPreExecute
	 * blocks input until onPostExecute runs.
	 */
	class AsyncBalance extends AsyncTask<String,Void,Void>{
		ProgressDialog pleaseWait = new ProgressDialog(PowertelBalanceEnq.this);

		@Override
		protected Void doInBackground(String... arg0) {
			sendPowertelBalanceRequest();
			return null;
		}

		public  void onPreExecute(){
			super.onPreExecute();
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}
		public   void onPostExecute(Void result){
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			pleaseWait.dismiss();


			// No reply leads to a timeout message and clears the reference so a new one can be
			// typed.
			if(response == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(PowertelBalanceEnq.this);
				builder.setTitle("Timeout Error.");
				builder.setMessage("No response has been returned. Please check your data settings and try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								txtReference.setText("");
							}
						});
				builder.show();

			}
			else{
				// A reply without "SOAP-ERROR" is shown word for word as the balance; one
				// containing it gets a fixed message instead.
				if(response != null && !response.toString().contains("SOAP-ERROR")){
					AlertDialog.Builder builder = new AlertDialog.Builder(PowertelBalanceEnq.this);
					builder.setTitle("Powertel Balance.");
					builder.setMessage(response.toString());
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									Intent main_menu = new Intent(PowertelBalanceEnq.this,Main.class);
									main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
									txtReference.setText("");
								}
							});
					builder.show();
				}
				else{
					AlertDialog.Builder builder = new AlertDialog.Builder(PowertelBalanceEnq.this);
					builder.setTitle("An error has occured.");
					builder.setMessage("Merchant host system unreachable. Please contact 08000000001 for assistance.");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									txtReference.setText("");
								}
							});
					builder.show();
				}
			}
		}

	}

}
