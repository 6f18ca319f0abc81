/*
 * Changes the user's four-digit PIN through a SOAP call. onClick checks that the new PIN and its
 * repeat match and are four characters long, then asks for the old PIN in a dialog whose Continue
 * button stays disabled until four characters are typed. Continue stores the old PIN in the shared
 * pincode field and starts PinChangeAsync. Its background step runs sendPinModificationrequest,
 * which fills the shared response field, and onPostExecute shows a success, server-error or
 * no-response dialog based on it.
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
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class PinModification extends Activity implements View.OnClickListener{

	ImageButton btnBack;
	Button btnChangePin;

	EditText newPin,newpinverify;
	/**
	 * SOAP operation name, passed to SoapObject together with Define.NAMESPACE.
	 */
	String METHOD_NAME = "changepincode";
	/**
	 * Old PIN from the prompt. It is set before PinChangeAsync starts, and
	 * sendPinModificationrequest reassigns it in wrapped form.
	 */
	String pincode = null;
	ProgressDialog pleaseWait;
	/**
	 * Reply from the last request; null means nothing usable came back.
	 */
	SoapPrimitive response = null;
	
	String changePin = "<medium> <font color='#FF0000'>Change PIN</font> </medium>";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_modification);
		initializeElements();
	}
	@Override
	public void onClick(View v) {
		Intent account_info;
		switch(v.getId()){
		case R.id.btnBack:
			account_info = new Intent(PinModification.this, Account_Information.class);
			account_info.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(account_info);
			break;
		case R.id.btnChangePin:
			String nPin = newPin.getText().toString();
			String nPinV = newpinverify.getText().toString();
			
			// Example: "1234" with a repeat of "1234" passes. "123", or a repeat that differs,
			// goes to the Invalid New Pin dialog.
			if(nPin.length() == 4 && nPin.equals(nPinV)){
				LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
				View passcode_prompt = layoutInflaterAndroid.inflate(R.layout.activity_password__prompt, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setView(passcode_prompt);

				final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);
				TextView prompter = (TextView)passcode_prompt.findViewById(R.id.prompter);
				prompter.setText("Enter your old PIN.");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Read on the UI thread before the task starts, so the background step
						// sends the value that was on screen when Continue was pressed.
						pincode = pin.getText().toString();
						PinChangeAsync task = new PinChangeAsync();
						task.execute();
					}
					
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel discards the old PIN and sends nothing.
						pincode = null;
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				// getButton returns the dialog's buttons only once the dialog is shown, so the
				// disabling is done in the OnShowListener.
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				    @Override
				    public void onShow(final DialogInterface dialog) {
				        Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				        b.setEnabled(false); // Initially disable the button
				        pin.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {}
							
							@Override
							public void afterTextChanged(Editable s) {
								// Re-evaluated on every edit: exactly four characters enable
								// Continue, and anything else disables it again.
								if(pin.getText().toString().length() == 4){
				                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				                } else {
				                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				                }
							}
						});
				    }
				});
				alertDialog.show();   
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Invalid New Pin");
				builder.setMessage("Please enter your new PIN and ensure it is the same and 4 digits long.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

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
	void initializeElements(){
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnChangePin = (Button)findViewById(R.id.btnChangePin);
		newPin = (EditText)findViewById(R.id.tztNewPin);
		newpinverify = (EditText)findViewById(R.id.txtNewPinVerify);
		
		btnChangePin.setText(Html.fromHtml(changePin));
		
		btnBack.setOnClickListener(this);
		btnChangePin.setOnClickListener(this);
	}
	
	void sendPinModificationrequest(){
		// Cleared first, so a failed call below leaves null, which onPostExecute reports as a
		// connection problem.
		response = null;
		SoapObject request = new SoapObject(Define.NAMESPACE,METHOD_NAME);
		
		PropertyInfo clientPI = new PropertyInfo();
		clientPI.setName("accountholder");
		// The account is identified by the global phone number, not by a field on this screen.
		clientPI.setValue(Define.PHONE_NUMBER);
		clientPI.setType(String.class);
		
		PropertyInfo pincodePI = new PropertyInfo();
		pincodePI.setName("remoteref");
		//The old PIN is wrapped in a fixed prefix and suffix before encoding
		pincode = "PIN_PREFIX_PLACEHOLDER"+pincode+"PIN_SUFFIX_PLACEHOLDER";
		// Example: an old PIN of "1234" becomes prefix + "1234" + suffix; its default-charset
		// bytes are then Base64-encoded with Base64.DEFAULT.
		String encoded = Base64.encodeToString(pincode.getBytes(),Base64.DEFAULT);
		pincodePI.setValue(encoded);
		pincodePI.setType(String.class);
		
		PropertyInfo newPinPI = new PropertyInfo();
		newPinPI.setName("newref");
		// The new PIN is read from the field when the request is built and is sent as typed.
		newPinPI.setValue(newPin.getText().toString());
		newPinPI.setType(String.class);
		
		request.addProperty(clientPI);
		request.addProperty(pincodePI);
		request.addProperty(newPinPI);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// The second argument is the transport timeout in milliseconds, here sixty seconds.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL,60000);
		
		try{
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			// The reply is expected to be a single primitive value. IO and XML errors are only
			// printed and leave response null.
			this.response = (SoapPrimitive)envelope.getResponse();	
		}catch(IOException e){
			e.printStackTrace();
		}catch(XmlPullParserException e){
			e.printStackTrace();
		}
	}
	class PinChangeAsync extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			sendPinModificationrequest();
			Log.v("Response ", "Getting here");	
		
			return null;
		}
		 @Override
		public void onPreExecute(){
			 super.onPreExecute();
			 pleaseWait = new ProgressDialog(PinModification.this);
			 pleaseWait.setMessage("Please wait...");
			 pleaseWait.setIndeterminate(false);
			 pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pleaseWait.setCancelable(false);
			 pleaseWait.show();
		 }
		 @Override
		public void onPostExecute(Void result){
			 pleaseWait.dismiss();
			 Log.v("Response ", String.valueOf(response));
			 if(response != null){
			 // Any reply that contains "success" counts as a changed PIN; OK then opens Main.
			 if(response.toString().contains("success")){				 
				 AlertDialog.Builder builder = new AlertDialog.Builder(PinModification.this);
				 builder.setTitle("Pin Changed");
				 builder.setMessage("You have successfully changed your 4 digit pin. Thank you for using ExamplePay.");
				 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main = new Intent(PinModification.this,Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
				builder.setCancelable(false);
				builder.show();
			 }else{
				 AlertDialog.Builder builder = new AlertDialog.Builder(PinModification.this);
				 builder.setTitle("Pin Change Failed");
				 // Example: a reply of "null|Wrong PIN" loses "null" and then "|", and is shown as
				 // "Wrong PIN" followed by the call-centre advice.
				 String temp = response.toString().replace("null", "");
				 temp = temp.replace("|", "");
				 builder.setMessage(temp+". Please contact our Call Center on 0800000000 for assistance.");
				 builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main_menu = new Intent(PinModification.this, Main.class);
						main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main_menu);						
					}
				});
				 // Retry only dismisses the dialog, so the user stays here and starts again from
				 // Change PIN.
				 builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
					}
				});
				builder.setCancelable(false);
				builder.show();
			 }
			 }else if(response == null){
				 AlertDialog.Builder builder = new AlertDialog.Builder(PinModification.this);
				 builder.setTitle("Pin Change Failed");
				 builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main = new Intent(PinModification.this,Main.class);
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
