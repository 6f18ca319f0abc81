/*
 * Collects a Telone account reference and amount for either a phone bill or an ADSL pack, looks
 * the customer up, asks for a pin and then submits the payment. The pack extra read in onCreate
 * sets the title, may lock the amount, and picks the SOAP operation name in METHODNAME, which the
 * subscribe and top-up radio buttons can change. Pressing Pay validates the input, saves or clears
 * the remembered reference, then runs AsyncCustomerInformation, whose result opens a pin dialog
 * that launches AsyncTelonePayment. Both tasks write into the shared responseStr and pleaseWait
 * fields, so responseStr is reset to null before each one starts.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TeloneDetails extends Activity implements View.OnClickListener{
	ImageButton btnBack;
	Button btnPay;
	CheckBox rememberMe;
	EditText txtBillid;
	EditText txtAmount;
	TextView txtTitle;
	
	// Variable Declarations
	NettCashClient ntClient = new NettCashClient(this);
	/**
	 * Intent extras; when null, pack stays unset and the title, amount and METHODNAME keep their
	 * layout and field defaults.
	 */
	Bundle data = null;
	/**
	 * Pin typed into the prompt; sendTelonePaymentRequest wraps it in place before encoding, and
	 * Continue sets it afresh before each payment run.
	 */
	String pincode = "";
	ProgressDialog pleaseWait;
	SoapPrimitive response = null;
	/**
	 * Text reply shared by both background tasks: the lookup appends to it, the payment task
	 * copies the SOAP result into it, and each onPostExecute branches on it. Both start sites set
	 * it to null first so an earlier reply is not reused.
	 */
	String responseStr = null;
	AlertDialog alertDialog;
	
	// Radio Buttons
	RadioGroup radio;
	RadioButton btnSubscribe;
	RadioButton btnTopup;
	
	/**
	 * Name of the SOAP operation to call; set per pack in onCreate and overwritten by the radio
	 * buttons, for example Top-up gives "telone_adsl".
	 */
	String METHODNAME = null;
	/**
	 * Pack key from the intent extra; "phone" selects the phone-bill storage, lookup script and
	 * fields, and every other value is handled as ADSL.
	 */
	String pack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telone_details);
		init();
		data = getIntent().getExtras();
		if(data!=null){
			pack = (String) data.get("pack");
			// Fixed-price packs disable the amount box and preset the price, e.g. home_plus shows
			// 25 and cannot be edited; the phone bill keeps a free amount and hides the
			// subscribe/top-up choice.
			switch(pack){
			case "phone":
				txtTitle.setText("Telone Phone Bill");
				radio.setVisibility(View.GONE);
				METHODNAME = "telone_phone";
				break;
			case "home_basic":
				txtTitle.setText("Telone ADSL Home Basic");
				txtAmount.setEnabled(false);
				txtAmount.setText("15");
				METHODNAME = "telone_adsl_subscribe";
				break;
			case "home_plus":
				txtTitle.setText("Telone ADSL Home Plus");
				txtAmount.setEnabled(false);
				txtAmount.setText("25");
				METHODNAME = "telone_adsl_subscribe";
				break;
			case "home_premium":
				txtTitle.setText("Telone ADSL Home Premium");
				txtAmount.setEnabled(false);
				txtAmount.setText("42");
				METHODNAME = "telone_adsl_subscribe";
				break;
			case "infinity_pro":
				txtTitle.setText("Telone ADSL Infinity Pro");
				txtAmount.setEnabled(false);
				txtAmount.setText("89");
				METHODNAME = "telone_adsl_subscribe";
				break;
			case "infinity_master":
				txtTitle.setText("Telone ADSL Infinity Master");
				txtAmount.setEnabled(false);
				txtAmount.setText("125");
				METHODNAME = "telone_adsl_subscribe";
				break;
			case "infinity_supreme":
				txtTitle.setText("Telone ADSL Infinity Supreme");
				txtAmount.setEnabled(false);
				txtAmount.setText("150");
				METHODNAME = "telone_adsl_subscribe";
				break;
			// An unknown pack leaves METHODNAME null and the amount editable.
			default:
				break;
			}	
		}
		
		// Prefill from saved data only when the app-wide remember option is on; otherwise the
		// checkbox is hidden.
		if(Define.REMEMBER_ME){
			 checkTeloneInDB(pack);
		}else{
			rememberMe.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the stored references and, if one exists for this kind of pack, fills the reference
	 * box and ticks the checkbox. Phone uses the TelonePhone entry while every ADSL pack shares
	 * TeloneAdsl. A SQLException is only printed, leaving the form as it was.
	 */
	private void checkTeloneInDB(String pack) {
		try {
			Map<String,String> data;
			//Pull records from the database
			ntClient.open();
			data = ntClient.getData();
			switch(pack){
			case "phone":
				if(data.get("TelonePhone")!=null){
					txtBillid.setText(data.get("TelonePhone"));
					rememberMe.setChecked(true);
				}				
				break;
			default:
				if(data.get("TeloneAdsl")!=null){
					txtBillid.setText(data.get("TeloneAdsl"));
					rememberMe.setChecked(true);
				}
				break;
			}
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the typed reference both in the Define global and in the database under the phone or
	 * ADSL entry, matching the keys read by checkTeloneInDB.
	 */
	private void updateDatabase(String pack) {
		try {
			//Update records on the database
			ntClient.open();
			switch(pack){
			case "phone":
				Define.TELONE_PHONE = txtBillid.getText().toString();
				ntClient.updateClientTelonePhone(txtBillid.getText().toString());
				break;
			default:
				Define.TELONE_ADSL = txtBillid.getText().toString();
				ntClient.updateClientTeloneAdsl(txtBillid.getText().toString());
				break;
			}
			
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the views and routes every button and radio click to onClick; it must run before
	 * onCreate touches txtTitle, radio or txtAmount.
	 */
	private void init(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnTelonePay);
		txtBillid = (EditText) findViewById(R.id.txtTeloneReference);
		txtAmount = (EditText) findViewById(R.id.txtTeloneAmount);
		txtTitle = (TextView) findViewById(R.id.txtTeloneTitle);
		rememberMe = (CheckBox) findViewById(R.id.chckBoxTeloneReference);
		
		// Radio Buttons
		radio = (RadioGroup) findViewById(R.id.radiogroup);
		btnSubscribe = (RadioButton) findViewById(R.id.radioSubs);
		btnTopup = (RadioButton) findViewById(R.id.radioTopup);
		
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		btnSubscribe.setOnClickListener(this);
		btnTopup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			//Switch back to the Telone packs activity
			Intent telone_packs = new Intent(this, TelonePacks.class);
			// NO_HISTORY keeps the packs screen off the back stack once it is left; this screen
			// itself finishes in onPause.
			telone_packs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(telone_packs); 
			break;
		// The radio buttons are toggled by hand here, unchecking the other one, and each switches
		// the SOAP operation used by the payment task.
		case R.id.radioSubs:
			METHODNAME = "telone_adsl_subscribe";
			btnTopup.setChecked(false);
			break;
		case R.id.radioTopup:
			METHODNAME = "telone_adsl";
			btnSubscribe.setChecked(false);
			break;
		case R.id.btnTelonePay:
			boolean valid = validateUI();
			if(valid){
				// Checked saves the reference for next time; unchecked writes null so a previously
				// saved reference is forgotten.
				if(rememberMe.isChecked()){
					updateDatabase(pack);
				}else if(!rememberMe.isChecked()){
					try {
						ntClient.open();
						if(pack.equals("phone")){
							ntClient.updateClientTelonePhone(null);
						}else{
							ntClient.updateClientTeloneAdsl(null);
						}
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				
				// Cleared because the lookup task appends to responseStr rather than replacing it.
				responseStr = null;
				AsyncCustomerInformation ci = new AsyncCustomerInformation();
				ci.execute();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please make sure your Telone reference number is correct and the amount is bn the range between $1.00 and $2 500.00");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.setCancelable(false);
				builder.show();	
			}
			break;
		}
	}
	
	//Validate User's Input
	private boolean validateUI(){
		// Accepts a reference of at least 5 characters and an amount that parses as a number of 1
		// or more; e.g. "0.50" or "abc" fail, "1" passes.
		boolean valid = true;
		
		//Check reference number
		if ((txtBillid.getText().toString().isEmpty())) {
			valid = false;
		}else if(txtBillid.getText().toString().length()<5){
			valid = false;
		}
		
		//Check if field is empty
		if ((txtAmount.getText().toString().isEmpty())) {
			valid = false;
		}else{
			//Check for amount less than one dollar
			try {
				if (Double.parseDouble(txtAmount.getText().toString())<1) {
					valid = false;
				}
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
			
		return valid;
	}
	
	//KeyDown Listener
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the Telone packs screen explicitly instead of popping the stack, since
		// screens are started with NO_HISTORY and finish on pause.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			//Switch back to the Telone packs activity
			Intent telone_packs = new Intent(this, TelonePacks.class);
			telone_packs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(telone_packs); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Finishing on every pause means leaving this screen, even by starting the next activity,
		// destroys it; the background tasks check isFinishing before showing dialogs.
		this.finish();
	}

	/**
	 * Builds and sends the payment SOAP request on the background thread, leaving the reply in
	 * response. On an IOException or XmlPullParserException response stays null, which the payment
	 * task reports as a failed payment.
	 */
	private void sendTelonePaymentRequest() {
		response = null;
		// Create request
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		// Property which holds phone number
		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);

		// Property which holds the reference number
		PropertyInfo referencePI = new PropertyInfo();
		referencePI.setName("reference");
		referencePI.setValue(txtBillid.getText().toString());
		referencePI.setType(String.class);

		// Property which holds the amount
		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// Sent in cents as a whole number: "25" becomes 2500 and "2.5" becomes 250.
		amountPI.setValue(Math.round(Double.parseDouble(txtAmount.getText().toString()) * 100) + "");
		amountPI.setType(String.class);

		// Property which holds the remote reference (the wrapped, Base64 encoded pin)
		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");

		// The pin is wrapped between two fixed strings and the result Base64 encoded; with
		// Base64.DEFAULT the output ends in a line break. Continue reloads pincode before each
		// run, so the wrapping happens once per typed pin.
		pincode = "290191" + pincode + "08082004";
		String encoded = Base64.encodeToString(pincode.getBytes(),Base64.DEFAULT);

		pinPI.setValue(encoded);
		pinPI.setType(String.class);

		 //Adding the properties to the request
		 request.addProperty(accountHolderPI);
		 // Parameters are serialized in the order they are added.
		 request.addProperty(pinPI);
		 request.addProperty(referencePI);
		 request.addProperty(amountPI);

		// Create SOAP envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// This is the actual part that will call the webservice
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		// This will store the response retrieved
		try {
			// The transport was built with a 60000 ms (one minute) timeout; the reply is cast to
			// SoapPrimitive, so a plain text value is expected.
			httpTransportSE.call(Define.SOAP_ACTION, envelope);

			// Get the response
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response",response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the payment call off the main thread behind a spinner, then reports success, failure or
	 * the server's error text.
	 */
	class AsyncTelonePayment extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			sendTelonePaymentRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(TeloneDetails.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

		@Override
		public void onPostExecute(Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			// Dismiss the pleaseWait dialog
			pleaseWait.dismiss();
			// responseStr was reset by the Continue handler, so it stays null when the SOAP call
			// failed.
			if (response != null) {
				responseStr = response.toString();
			}

			if (responseStr==null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//Switch back to the main activity
						Intent main = new Intent(TeloneDetails.this,Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
				builder.setCancelable(false);
				builder.show();
				
			}else if (responseStr.contains("success")) {
				Log.v("Payment Response", responseStr);
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Payment Successful");
				// An ADSL reply carries fields split by "|", and the third field is shown as the
				// voucher, e.g. "success|x|CODE" shows CODE.
				if(responseStr.contains("|")){
					String data[] = responseStr.split("\\|");
					builder.setMessage("Your Telone Payment payment was successful. Your ADSL voucher is " + data[2]+ " Thank you for using NettCash");
				}else{
					builder.setMessage("Your Telone Payment payment was successful. Thank you for using NettCash");
				}
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//Switch back to the main activity
						Intent main = new Intent(TeloneDetails.this,Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
				builder.setCancelable(false);
				builder.show();
				
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Payment Failed");
				// Server error text is shown with every "null" and "|" removed, e.g.
				// "null|Insufficient funds" becomes "Insufficient funds".
				String msg = responseStr.replace("null","").replace("|", "");			
				builder.setMessage(msg+ ". Please contact our Call Center on 08000000000 for assistance.");

				builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//Switch back to the main activity
						Intent main_menu = new Intent(TeloneDetails.this, Main.class);
						main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main_menu); 
					}

				});
				// Retry only closes the dialog, leaving the form filled so Pay can be pressed
				// again.
				builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
	
	/**
	 * Looks up the customer for the typed reference over HTTPS on the PHP server and, if found,
	 * shows the details with a pin prompt that starts the payment.
	 */
	class AsyncCustomerInformation extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			URL myurl = null;
			String url = "";
			// Phone and ADSL references use different lookup scripts; Uri.encode escapes the
			// reference for the query string, e.g. a space becomes %20.
			switch(pack){
			case"phone":
				url = Define.PHP_SERVER + "/telone/customerinformation_phone.php?reference=" + Uri.encode(txtBillid.getText().toString());
				break;
			default:
				url = Define.PHP_SERVER + "/telone/customerinformation_adsl.php?reference=" + Uri.encode(txtBillid.getText().toString());
				break;
			}
			
			try {
				myurl = new URL(url);
				// The cast requires Define.PHP_SERVER to be an https URL.
				HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
				InputStream ins = con.getInputStream();
				InputStreamReader isr = new InputStreamReader(ins);
				BufferedReader in = new BufferedReader(isr);

				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					// Lines are joined without separators. Since responseStr starts as null, the
					// first append produces text starting with "null", so a reply "A|B|C" becomes
					// "nullA|B|C"; onPostExecute blanks "null" for display. With no lines read,
					// responseStr stays null.
					responseStr += inputLine;
				}
				in.close();
				con.disconnect();

			} catch (Exception e) {
				// Any failure leaves responseStr as it was, usually null, which onPostExecute
				// shows as a failed payment.
				e.printStackTrace();
			}

			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(TeloneDetails.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

		@Override
		public void onPostExecute(Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			// Dismiss the dialog
			pleaseWait.dismiss();
			if (responseStr==null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//Switch back to the main activity
						Intent main = new Intent(TeloneDetails.this,Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
				builder.setCancelable(true);				
				builder.show();
				
			} else if (responseStr.equals("") || responseStr.contains("null ||") || responseStr.contains("null||")) {
				// An empty reply, or one whose first field was empty (giving "null||" after the
				// append), means the reference was not found.
				AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check that the reference number you entered is correct.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.setCancelable(false);
				builder.show();
			}else{
				if (responseStr != null) {

					View passcode_prompt = LayoutInflater.from(TeloneDetails.this).inflate(R.layout.activity_password__prompt, null);
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TeloneDetails.this);
					// set passcode_prompt.xml to alertdialog builder
					alertDialogBuilder.setView(passcode_prompt);

					final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);
					TextView prompter = (TextView) passcode_prompt.findViewById(R.id.prompter);
					Log.v("responseeeeee", responseStr);
					// The reply is expected to hold at least three "|" separated fields, shown one
					// per line above the pin field with "null" blanked out.
					String[] data = responseStr.split("\\|");

					prompter.setText(data[0].replace("null", " ") + "\n" + data[1].replace("null", " ") + "\n" + data[2].replace("null", " ") + "\n\nPlease enter your pin:");

					alertDialogBuilder.setCancelable(false);
					// Continue copies the pin and clears responseStr before starting the payment
					// task, which fills it again from the SOAP reply.
					alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pincode = pin.getText().toString();
							responseStr = null;
							AsyncTelonePayment task = new AsyncTelonePayment();
							task.execute();
						}
					});

					// Cancel drops the pin and leaves the form as it is.
					alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							pincode = null;
						}
					});

					alertDialog = alertDialogBuilder.create();

					// Only enable the Continue button once a 4 digit pin is entered
					alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						// Continue starts disabled and the watcher enables it only while the pin
						// has exactly 4 characters; 3 or 5 characters keep it off.
						@Override
						public void onShow(final DialogInterface dialog) {
							((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

							pin.addTextChangedListener(new TextWatcher() {

								@Override
								public void onTextChanged(CharSequence s,int start, int before, int count) {

								}

								@Override
								public void beforeTextChanged(CharSequence s,int start, int count, int after) {

								}

								@Override
								public void afterTextChanged(Editable s) {

									if (pin.getText().toString().length() == 4) {
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
									} else {
										((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
									}

								}
							});
						}
					});

					alertDialog.show();

				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(TeloneDetails.this);
					builder.setTitle("Payment Failed");
					builder.setMessage("A general error has occured. Please try again later.");
					builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//Switch back to the main activity
							Intent main = new Intent(TeloneDetails.this,Main.class);
							main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(main);
						}
					});
					builder.setCancelable(false);
					builder.show();
				}
			}
		}
	}
	
}
