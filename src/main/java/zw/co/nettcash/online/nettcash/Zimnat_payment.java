/*
 * Collects a Zimnat policy number and an amount, asks for a 4-digit PIN, then sends the payment as
 * a SOAP request on a background task and reports the reply in a dialog. onClick validates the
 * input, saves or clears the remembered policy in the local database, and copies the policy to
 * Define.ZIMNATPOLICY, which sendZimnatPayment later reads. The PIN dialog's Continue button
 * stores the PIN in the pincode field and starts AsyncZimnatPayment. Its doInBackground fills the
 * response field, and onPostExecute reads it back on the UI thread. The screen finishes itself
 * whenever it is paused.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class Zimnat_payment extends Activity implements View.OnClickListener{
	
	ImageButton btnBack;
	Button btnPay;
	EditText txtPolicy,txtAmount;
	CheckBox rememberPolicy;
	TextView txtTitle;
	
	// database
	NettCashClient ntClient = new NettCashClient(this);
	
	/**
	 * Reply from the last request; it is reset to null before each send, so null after a send
	 * means no usable reply arrived.
	 */
	SoapPrimitive response = null;
	/**
	 * SOAP operation name passed to the SoapObject together with Define.NAMESPACE.
	 */
	String METHODNAME = "zimnatpayment";
	Bundle data = null;
	/**
	 * pincode holds the raw PIN from the dialog until sendZimnatPayment wraps it in the prefix and
	 * suffix. responseStr stays null unless a reply was received.
	 */
	String pincode,responseStr = null;
	
	ProgressDialog pleaseWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zimnat_payment);
		initComponents();
		// With Define.REMEMBER_ME off, the checkbox is hidden and no saved policy is loaded.
		if (Define.REMEMBER_ME){
			checkPolicyNumberInDB();
		} else {
			rememberPolicy.setVisibility(View.GONE);
		}
		// get the extra values
		data = getIntent().getExtras();
		// The "package" extra is set by Zimnat_services (Hospital, Funeral or Business). Without
		// extras a generic title is shown.
		if (data == null){
			txtTitle.setText("Zimnat Insurance.");
		} else {
			txtTitle.setText("Zimnat " + data.get("package"));
		}
	}
	
	/*
	 * This method checks database to see if the clients policy is saved in the database.
	 */
	private void checkPolicyNumberInDB() {
		// Prefills the policy field and ticks the checkbox only when a saved policy exists; a
		// database error is only printed and leaves the field empty.
		try {
			ntClient.open();
			Map<String,String> data = ntClient.getData();
			if (data.get("Zimnat_Policy") != null){
				txtPolicy.setText(data.get("Zimnat_Policy"));
				rememberPolicy.setChecked(true);
			}
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the current policy text so checkPolicyNumberInDB can prefill it next time.
	 */
	private void updateDatabase(){
		try{
			ntClient.open();
			ntClient.updateClientZimnatPolicy(txtPolicy.getText().toString());
			ntClient.close();
		} catch (SQLException e) {
    		e.printStackTrace();
    	}
	}
	
	/*
	 * This method initialises all the components on the screen.
	 */
	private void initComponents() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnZimnatPay);
		txtPolicy = (EditText) findViewById(R.id.txtZimnatPolicy);
		txtAmount = (EditText) findViewById(R.id.txtZimnatAmount);
		rememberPolicy = (CheckBox) findViewById(R.id.chckBoxRememberZimNat);
		txtTitle = (TextView) findViewById(R.id.txtZimnatTitle);
		
		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btnBack:
	    	Intent pay_bills = new Intent(this,Pay_Bills.class);
	    	// FLAG_ACTIVITY_NO_HISTORY keeps the opened screen out of the back stack.
	    	pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        startActivity(pay_bills);
			break;
		case R.id.btnZimnatPay:
			boolean valid = validateUI();
			if (valid){
				// Shared static read by sendZimnatPayment when it builds the "policy" property.
				Define.ZIMNATPOLICY = txtPolicy.getText().toString();
				if (rememberPolicy.isChecked()){
					updateDatabase();
				} else if (!rememberPolicy.isChecked()){
					// An unticked box clears any saved policy by storing null.
					try {
						ntClient.open();
						ntClient.updateClientZimnatPolicy(null);
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				// call the passcode prompt
				LayoutInflater li = LayoutInflater.from(this);
		        View passcode_prompt = li.inflate(R.layout.activity_password__prompt, null);
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		        alertDialogBuilder.setView(passcode_prompt);

		        // The PIN field lives in the inflated prompt layout, not in this activity's
		        // content view.
		        final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);
		        alertDialogBuilder.setCancelable(false);
		        // Continue only records the PIN and starts the task. Validation has already passed
		        // by this point.
		        alertDialogBuilder.setPositiveButton("Continue",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		                // get user input and set it to result
		                  pincode = pin.getText().toString();
		                  AsyncZimnatPayment task = new AsyncZimnatPayment();
		                  task.execute();
		            }
		        });
		        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int id) {
		                pincode = null;
		            }
		        });
		        final AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
		        	@Override
		        	public void onShow(final DialogInterface dialog) {
		        		// The button can only be looked up once the dialog is shown, so it is
		        		// disabled here and kept in step with the PIN length.
		        		Button b = ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE);
		        	    b.setEnabled(false);
		        	    pin.addTextChangedListener(new TextWatcher() {
		        	    	@Override
		        	        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	        }   
		        	    	@Override
		        	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		        	        }   
		        	    	@Override
		        	        public void afterTextChanged(Editable s) {
		        	        	// Continue is enabled only at exactly 4 characters; for example,
		        	        	// "123" or "12345" leave it disabled.
		        	        	if (pin.getText().toString().length() == 4){
		        	        		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		        	        	} else {
		        	        		((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		        	        	}
		        	        }
		        	    });
		        	}
		        });
		        alertDialog.show();
			} else {
				// create dialog box
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please make sure your policy number is correct and the amount is bn the range between $2.00 and $1 000.00");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int which) {
                	}
                });
                builder.setCancelable(false);
                builder.show();
			}
			break;
		}
	}
	
	/*
	 * This method is used to validate the UI.
	 */
	private boolean validateUI(){
		// Valid needs the amount between 2.00 and 1000.00 inclusive and a policy of at least 5
		// characters. For example, "1.99" fails, and "abc" throws while parsing, which the catch
		// turns into false.
		boolean valid = true;
		try{
			double amt = Double.parseDouble(txtAmount.getText().toString());
			if (amt < 2.00 || amt > 1000.00){
				valid = false;
			}
			if (txtPolicy.getText().toString().length() < 5){
				valid = false;
			}
		} catch(Exception e){
			// Any parse failure, including an empty amount, counts as invalid input.
			valid = false;
		}
		return valid;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)     
    {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// Back goes to Pay_Bills and returns true, so the default back handling does not run
        	// as well.
        	Intent pay_bills = new Intent(this,Pay_Bills.class);
        	pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(pay_bills);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means the screen is never resumed. onPostExecute checks
		// isFinishing for this reason.
		this.finish();
	}
	
	private void sendZimnatPayment(){
		// Clears the previous result so a failed call cannot leave an old reply to be reported.
		response = null;
		responseStr = null;
		// Create request
	    SoapObject request = new SoapObject(Define.NAMESPACE,METHODNAME);
	    // Property which holds input parameters
	    PropertyInfo accountHolderPI = new PropertyInfo();
	    // Set Name
	    accountHolderPI.setName("accountholder");
	    // Set Value
	    accountHolderPI.setValue(Define.PHONE_NUMBER);
	    // Set dataType
	    accountHolderPI.setType(String.class);
	    
	    // Property which holds input parameters
	    PropertyInfo policyNumberPI = new PropertyInfo();
	    // Set Name
	    policyNumberPI.setName("policy");
	    // Set Value
	    policyNumberPI.setValue(Define.ZIMNATPOLICY);
	    // Set dataType
	    policyNumberPI.setType(String.class);
	    
	    // Property which holds input parameters
	    PropertyInfo amountPI = new PropertyInfo();
	    // Set Name
	    amountPI.setName("amount");
	    // Runs on the background thread and parses the amount text again; validateUI has already
	    // checked that it parses.
	    double amt = Double.parseDouble(txtAmount.getText().toString());
	    // Set Value
	    amountPI.setValue("" + Math.round(amt * 100));
	    // Set dataType
	    amountPI.setType(String.class);
	    
	    // Property which holds input parameters
	    PropertyInfo pinPI = new PropertyInfo();
	    // Set Name
	    pinPI.setName("remoteref");
	    // the pin is wrapped in a fixed prefix and suffix before encoding
	    pincode = "REMOTEREF_PREFIX" + pincode + "REMOTEREF_SUFFIX";
	    // Base64.DEFAULT appends a line break to the encoded text.
	    String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
	    // Set Value
	    pinPI.setValue(encoded);
	    // Set dataType
	    pinPI.setType(String.class);
	    
	    // Add properties to the SOAP object
	    request.addProperty(accountHolderPI);
	    // Properties are added in this order: accountholder, remoteref, policy, amount.
	    request.addProperty(pinPI);
	    request.addProperty(policyNumberPI);
	    request.addProperty(amountPI);
	    
	    // Envelope
	    // Create envelope
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.setOutputSoapObject(request);
	    // The transport timeout is 60000 ms (60 seconds).
	    HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL,60000);
	    try {
	        // IO and XML parse errors are only printed, leaving response null, which onPostExecute
	        // reports as a failed payment.
	        httpTransportSE.call(Define.SOAP_ACTION, envelope);
	        response = (SoapPrimitive)envelope.getResponse();
	        Log.v("response", response.toString());
	    } catch (IOException e) {
	        e.printStackTrace();
	    } catch (XmlPullParserException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * Runs the request off the UI thread behind a non-cancelable spinner. No parameters are
	 * passed; all data comes through the activity's fields.
	 */
	class AsyncZimnatPayment extends AsyncTask<String,Void,Void>{

		@Override
		protected Void doInBackground(String... params) {
			sendZimnatPayment();
			return null;
		}
		
		// display progress dialog
		@Override
		public void onPreExecute(){
			super.onPreExecute();
			// Created in onPreExecute so it is on screen before doInBackground starts.
			pleaseWait = new ProgressDialog(Zimnat_payment.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}
		
		@Override
		public void onPostExecute(Void result){
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			pleaseWait.dismiss();
            // response is converted to text here on the UI thread; a null response keeps
            // responseStr null.
            if(response != null){
                responseStr = response.toString();
            }
            // No reply at all is shown as a connectivity failure, and OK goes to Main.
            if (responseStr == null){
				// create dialog box
				AlertDialog.Builder builder = new AlertDialog.Builder(Zimnat_payment.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int which) {
                		// return to main menu
            	    	Intent main = new Intent(Zimnat_payment.this,Main.class);
            	    	main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	        startActivity(main);
                	}
                });
                builder.setCancelable(false);
                builder.show();
			} else if (responseStr.contains("success")){
				// create dialog box
				AlertDialog.Builder builder = new AlertDialog.Builder(Zimnat_payment.this);
				builder.setTitle("Payment Successful");
				builder.setMessage("Your Zimnat payment was successful. Thank you for using NettCash.");
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int which) {
                		// return to main menu
            	    	Intent main = new Intent(Zimnat_payment.this,Main.class);
            	    	main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            	        startActivity(main);
                	}
                });
                builder.setCancelable(false);
                builder.show();
			} else {
				// create dialog box
				AlertDialog.Builder builder = new AlertDialog.Builder(Zimnat_payment.this);
				builder.setTitle("Payment Failed");
				// Strips every "null" and "|" from the reply before showing it. For example,
				// "Error|null" becomes "Error".
				String msg = responseStr.replace("null", "").replace("|", "");
				builder.setMessage( msg + ". Please contact our Call Center on 08000000000 for assistance.");
				builder.setPositiveButton("Cancel",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int which) {
                		Intent main_menu = new Intent(Zimnat_payment.this,Main.class);
                		main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(main_menu);
                	}
                });
				builder.setNegativeButton("Retry",new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog,int which) {
                	}
                });
                builder.setCancelable(false);
                builder.show();
			}
		}
	}

}
