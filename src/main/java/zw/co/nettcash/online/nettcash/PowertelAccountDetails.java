/*
 * Takes a Powertel account number and amount, asks for a four-digit PIN in a dialog, and sends the
 * payment as a SOAP call on a background thread. onCreate binds the views through init and, when
 * Define.REMEMBER_ME is set, fills in the saved account from the local store through
 * NettCashClient. Pressing Pay runs validateUI, saves or clears the remembered account, then shows
 * the PIN dialog. Its Continue button stores the PIN in pincode and starts PowertelAccountAsync.
 * That task runs sendPowertelAccountRequest off the UI thread and then reads the shared response
 * field to choose a result dialog.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PowertelAccountDetails extends Activity implements View.OnClickListener {
	
	EditText txtAccount,txtAmount;
	CheckBox rememberRef;
	ImageView btnBack;
	Button btnPay;
	/**
	 * Local store helper tied to this activity; each use opens it, reads or writes once, then
	 * closes it.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	/**
	 * Written only by sendPowertelAccountRequest on the worker thread and read in onPostExecute;
	 * null means the call threw or returned nothing.
	 */
	SoapPrimitive response = null;
	/**
	 * Carries the typed PIN from the dialog to the request; sendPowertelAccountRequest overwrites
	 * it with the wrapped form before encoding.
	 */
	String pincode="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertel_account_details);
		
		init();
		
		// With REMEMBER_ME off, the checkbox is hidden and stays unchecked, so every payment takes
		// the branch that clears the stored account.
		if(Define.REMEMBER_ME){
			checkPowertelAccountInDB();
		}
		else if(!Define.REMEMBER_ME){
			rememberRef.setVisibility(View.GONE);
		}
	}

	private void checkPowertelAccountInDB() {
		try {
			ntClient.open();
			Map<String,String> data = ntClient.getData();
			// A stored Powertel_Account fills the field and ticks the box, so the next payment
			// keeps it saved unless the user unticks it.
			if(data.get("Powertel_Account")!=null){
				txtAccount.setText(data.get("Powertel_Account"));
				rememberRef.setChecked(true);
			}
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Saves the current account text as the remembered account; an SQLException is only printed,
	 * so the payment flow still goes on to the PIN dialog.
	 */
	private void updateDatabase(){
		try {
			ntClient.open();
			ntClient.updatePowertelAccount(txtAccount.getText().toString());
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the fields that every other method uses, so onCreate must call it before anything else
	 * touches them.
	 */
	private void init(){
		rememberRef = (CheckBox)findViewById(R.id.chckBoxRememberPowertelAcoount);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPay = (Button)findViewById(R.id.btnPowerteAccPay);
		txtAccount = (EditText)findViewById(R.id.txtPowertelAccount);
		txtAmount = (EditText)findViewById(R.id.txtPowertelAccountAmount);
		
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent powertelbills = new Intent(PowertelAccountDetails.this,PowertelBills.class);
			// NO_HISTORY keeps the menu screen off the back stack; this screen ends itself in
			// onPause.
			powertelbills.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelbills);
			break;

		case R.id.btnPowerteAccPay:
			boolean valid = validateUI();
			if(valid){
			// sendPowertelAccountRequest sends Define.POWERTEL_ACCOUNT rather than reading the
			// field, so it is set here from the text that has just passed validation.
			Define.POWERTEL_ACCOUNT = txtAccount.getText().toString();
			if(rememberRef.isChecked()){
			updateDatabase();
			}
			else if(!rememberRef.isChecked()){
				try {
					ntClient.open();
					// An unticked box stores null, which forgets any account saved by an earlier
					// payment.
					ntClient.updatePowertelAccount(null);
					ntClient.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			// Get the layout inflater
			LayoutInflater inflater = LayoutInflater.from(PowertelAccountDetails.this);

			// Inflate and set the layout for the dialog
			// Pass null as the parent view because its going in the dialog layout
			View passcode_prompt = inflater.inflate(R.layout.activity_password__prompt, null);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PowertelAccountDetails.this);
			alertDialogBuilder.setView(passcode_prompt);

			// Declared final so the button, show and text listeners below can all read the same
			// PIN field.
			final EditText pin = (EditText)passcode_prompt.findViewById(R.id.txtpincode);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setPositiveButton(
					"Continue",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// Continue is enabled only while the field holds exactly four
							// characters, so pincode has length 4 when the task starts.
							pincode = pin.getText().toString();
							PowertelAccountAsync task = new PowertelAccountAsync();
							task.execute();
						}
					});

			alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Cancel starts no task, so nothing reads this null value.
					pincode = null;
				}
			});

			// create alert dialog
			final AlertDialog alertDialog = alertDialogBuilder.create();
			// The positive button exists only after the dialog is shown, so it is disabled here in
			// onShow rather than on the builder.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {
					Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					b.setEnabled(false);

					// only a four digit PIN enables the positive button
					pin.addTextChangedListener(new TextWatcher() {

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {

						}

						@Override
						public void afterTextChanged(Editable arg0) {
							if (pin.getText().toString().length() == 4 ) {
								((AlertDialog) dialog).getButton(
										AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							} else {
								((AlertDialog) dialog).getButton(
										AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}

						}
					});   
				}
			});
			alertDialog.show();
			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check that you have entered a valid Powertel account number and try again");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Every check runs, and any failure makes the result false. For example, account "1234" fails
	 * because it has fewer than 5 characters, amount "0.49" fails because it is below 0.50, and
	 * amount "abc" fails because parsing throws NumberFormatException. Account "12345" with amount
	 * "0.50" passes.
	 */
	private boolean validateUI(){
		boolean valid = true;
		
		if(txtAccount.getText().toString().isEmpty()){
			valid = false;
		}
		else if(txtAccount.getText().toString().length() < 5){
			valid = false;
		}
		try {
			if(txtAmount.getText().toString().isEmpty()){
				valid = false;
			}
			else if(Double.parseDouble(txtAmount.getText().toString()) < 0.50){
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}
		
		return valid;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The hardware Back key goes to the bills menu, just like the on-screen back image,
		// instead of the default back-stack pop.
		case KeyEvent.KEYCODE_BACK:
			Intent powertelbills = new Intent(PowertelAccountDetails.this,PowertelBills.class);
			powertelbills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelbills);
			return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The screen ends on every pause, so leaving it always means a fresh start later;
		// onPostExecute checks isFinishing for this reason.
		finish();
	}
	
	private void sendPowertelAccountRequest(){
		// Clearing the field first makes a failed call read as null, not as the reply to an
		// earlier payment.
		response = null;
		String METHODNAME = "powertelaccount";
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);
		
		PropertyInfo accountNumberPI = new PropertyInfo();
		accountNumberPI.setName("accountNum");
		accountNumberPI.setValue(Define.POWERTEL_ACCOUNT);
		accountNumberPI.setType(String.class);
		
		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// The amount is sent in hundredths. For example, "12.345" gives 1234.5, Math.round makes
		// it 1235, and the value sent is "1235".
		amountPI.setValue(""+Math.round(Double.parseDouble(txtAmount.getText().toString()) * 100));
		amountPI.setType(String.class);
		
		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// the PIN is wrapped before it is Base64 encoded
		pincode = "<PIN_PREFIX>" + pincode + "<PIN_SUFFIX>";
		// Base64.DEFAULT adds line breaks, including one at the end, and these become part of the
		// sent value.
		String encoded = Base64.encodeToString(pincode.getBytes(),Base64.DEFAULT);
		pinPI.setValue(encoded);
		pinPI.setType(String.class);
		
		// Properties go into the request in the order of these addProperty calls: accountholder,
		// remoteref, accountNum, amount.
		request.addProperty(accountHolderPI);
		request.addProperty(pinPI);
		request.addProperty(accountNumberPI);
		request.addProperty(amountPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// The 60000 ms timeout bounds how long the spinner can stay up before an IOException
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
	 * Runs the payment call on a worker thread so the network wait does not block the UI thread;
	 * the spinner covers that wait.
	 */
	class PowertelAccountAsync extends AsyncTask<String,Void,Void>{
		/**
		 * Created with the task, shown in onPreExecute, and dismissed in onPostExecute on the UI
		 * thread.
		 */
		ProgressDialog pleaseWait = new ProgressDialog(PowertelAccountDetails.this);

		@Override
		protected Void doInBackground(String... arg0) {
			sendPowertelAccountRequest();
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

			// A null response, from a timeout, an IO or parse error, or an empty reply, gets a
			// generic failure message and leads to Main.
			if(response == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(PowertelAccountDetails.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(PowertelAccountDetails.this, Main.class);
								main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				builder.show();

			}
			else if(response.toString().contains("success")){
				AlertDialog.Builder builder = new AlertDialog.Builder(PowertelAccountDetails.this);
				builder.setTitle("Payment Successful.");
				builder.setMessage("Your Powertel payment was successful. Thank you for using NettCash.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(PowertelAccountDetails.this,Main.class);
								main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				builder.show();

			}
			else{
				AlertDialog.Builder builder = new AlertDialog.Builder(PowertelAccountDetails.this);
				builder.setTitle("Payment Failed");
				// The server text is shown with every "null" and "|" removed; for example,
				// "null|Insufficient funds" becomes "Insufficient funds".
				String msg = response.toString().replace("null", "");
				msg = msg.replace("|", "");
				builder.setMessage(msg + ". Please contact our Call Center on 08000000000 for assistance.");
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(PowertelAccountDetails.this, Main.class);
								main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				// Retry only closes the dialog, leaving the form in place for another Pay tap.
				builder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});
				builder.setCancelable(false);
				builder.show();

			}
		}
	}
}
