/*
 * Shows a menu of three account actions and runs the two that reach the server. Balance goes
 * through a PIN dialog whose Continue stores the PIN in the pincode field and starts
 * AccountStatusAsync, which calls sendAccountBalanceRequest off the main thread; history starts
 * HistoryAsync, which calls sendHistoryRequest. Each of these two request methods resets the
 * shared response field to null and then writes the SOAP reply into it. Each task's onPostExecute
 * then reads that field to pick a success or failure dialog. Because onPause finishes the
 * activity, leaving the screen ends it, and both tasks check isFinishing before touching the UI.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.IOException;
import java.text.DecimalFormat;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/** Permits users to check their balance
 * 
 */
public class Account_Information extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	Button btnBalance, btnHistory, btnChangePin;
	NettCashClient ntClient = new NettCashClient(this);
	String phone = null;
	String pincode = null;
	/**
	 * Progress spinner shared by both tasks: each onPreExecute creates and shows a new one, and
	 * the matching onPostExecute dismisses it.
	 */
	ProgressDialog pleaseWait;
	EditText txtPincode;
	CheckBox btnRememberme;
	/**
	 * Always renders two decimals; for example 12.3 becomes 12.30 in the balance message.
	 */
	DecimalFormat format = new DecimalFormat("0.00");
	
	/**
	 * SOAP operation used by sendAccountBalanceRequest; sendBalanceRequest declares a local of the
	 * same name that shadows this field.
	 */
	String METHOD_NAME = "accountstatus";
	/**
	 * Written on the background thread by the request methods and read in onPostExecute on the UI
	 * thread; null there means the call threw or returned nothing.
	 */
	SoapPrimitive response = null;
	
	/**
	 * HTML labels for the three buttons, each a red title line over a small description, rendered
	 * by Html.fromHtml in initilizeElements.
	 */
	String account_balance = "<medium> <font color='#FF0000'>Account Balance</font> </medium>" +
			"<br /><small><font align='right'>Check your E-Wallet account balance here.</font></small>";
	String account_history = "<medium> <font color='#FF0000'>Account History</font> </medium>" +
			"<br /><small><font align='right'>Get an SMS with your transaction history.</font></small>";
	String change_pin = "<medium> <font color='#FF0000'>Change PIN</font> </medium>" +
			"<br /><small><font align='right'>Change your E-Wallet account PIN here.</font></small>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initilizeElements runs, since that method looks up the
		// buttons by id in it.
		setContentView(R.layout.activity_account__information);
		initilizeElements();
	}
	
	@Override
	public void onClick(final View v) {
		// Dispatches on the clicked view's id; all four buttons registered in initilizeElements
		// share this listener.
		switch (v.getId()) {
		case R.id.btnBack:
			Intent main_menu = new Intent(Account_Information.this, Main.class);
			// NO_HISTORY keeps the started screen out of the back stack once the user leaves it.
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			break;
		
		case R.id.btnAccountBalance:
			// Inflated with a null parent because the dialog, not this activity's layout, hosts
			// the prompt view.
			View passcode_prompt = LayoutInflater.from(this).inflate(R.layout.activity_password__prompt, null);
		
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
			alertDialogBuilder.setView(passcode_prompt);
		
			final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);
			// Not cancelable, so back or an outside tap cannot dismiss it; the user must pick
			// Continue or Cancel.
			alertDialogBuilder.setCancelable(false);
		
			alertDialogBuilder.setPositiveButton("Continue",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The raw PIN is stored before the task starts, because
							// sendAccountBalanceRequest reads it from this field rather than from
							// a parameter.
							pincode = pin.getText().toString();
							AccountStatusAsync task = new AccountStatusAsync();
							task.execute();
						}
					});
		
			alertDialogBuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the field leaves no PIN from this prompt behind.
							pincode = null;
						}
					});
		
			final AlertDialog alertDialog = alertDialogBuilder.create();
			// The positive button exists only once the dialog is shown, so disabling it and
			// attaching the PIN watcher happen in the show listener.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() 
			{
				@Override
				public void onShow(final DialogInterface dialog) {
					Button positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
					positive.setEnabled(false);
					// Continue is only enabled once a 4-digit PIN has been entered
					pin.addTextChangedListener(new TextWatcher() {
					
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
					
						@Override
						public void afterTextChanged(Editable s) {
							// Length is rechecked after every edit, so typing a fifth digit or
							// deleting one disables Continue again.
							if (pin.getText().toString().length() == 4) {
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
							}else{
								((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
							}
						}
					});
				}
			});
		
			alertDialog.show();
			break;
			
		case R.id.btnAccountHistory:
			// No PIN is asked for here; the history request sends only the account holder.
			HistoryAsync taskhist = new HistoryAsync();
			taskhist.execute();
			break;
			
		case R.id.btnChangePin:
			Intent pinModification = new Intent(
					Account_Information.this, PinModification.class);
			pinModification.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pinModification);
			
			break;

		default:
			break;
		}
	}
	// Initializing of xml elements
	private void initilizeElements() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBalance = (Button) findViewById(R.id.btnAccountBalance);
		btnHistory = (Button) findViewById(R.id.btnAccountHistory);
		btnChangePin = (Button) findViewById(R.id.btnChangePin);
		// Each button's text is replaced with its styled HTML label, then all four are wired to
		// this activity's onClick.
		btnBalance.setText(Html.fromHtml(account_balance));
		btnHistory.setText(Html.fromHtml(account_history));
		btnChangePin.setText(Html.fromHtml(change_pin));
		
		btnBack.setOnClickListener(this);
		btnBalance.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnChangePin.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean flagHandled = false;
	
	    switch (keyCode) {
	    // Back opens Main instead of the default action; setting the flag to true stops the
	    // framework from also handling the key, while other keys fall through to super.
	    case KeyEvent.KEYCODE_BACK:
	    	Intent main_menu = new Intent(Account_Information.this, Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			flagHandled = true;
	    	break;
	    }
	    
	    // pass it on
	    if (!flagHandled) {
	        flagHandled = super.onKeyDown(keyCode, event);
	    }
	
	    return flagHandled;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means this screen never stays in the back stack, and a task
		// that completes afterwards sees isFinishing as true.
		finish();
	}

	// Method to send sendAccountStatus Request
	void sendAccountBalanceRequest() {
		// Reset first so a failed call leaves null, not the previous reply, for onPostExecute to
		// read.
		response = null;
		SoapObject request = new SoapObject(Define.NAMESPACE, METHOD_NAME);
		
		// add account holder parameter
		PropertyInfo clientPI = new PropertyInfo();
		clientPI.setName("accountholder");
		clientPI.setValue(Define.PHONE_NUMBER);
		clientPI.setType(String.class);
		
		// add encoded PIN parameter
		PropertyInfo pincodePI = new PropertyInfo();
		pincodePI.setName("remoteref");
		// The PIN is wrapped in fixed text and the result written back into the field, so the
		// field no longer holds the raw PIN after this call; the wrapped string is then
		// Base64-encoded from its bytes in the platform default charset and sent as remoteref.
		pincode = "PIN_PREFIX_PLACEHOLDER"+ pincode +"PIN_SUFFIX_PLACEHOLDER";
		String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		
		pincodePI.setValue(encoded);
		pincodePI.setType(String.class);
		
		// add parameters to the request
		request.addProperty(clientPI);
		request.addProperty(pincodePI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// 60000 is the timeout in milliseconds handed to the transport.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			// The reply is expected as a single primitive string; on IOException or
			// XmlPullParserException the exception is only printed and response stays null.
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response", response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	private void sendHistoryRequest() {
		// Same reset as the balance call, so onPostExecute can recognise a failed call by a null
		// reply.
		response = null;
		String METHODNAME = "history";
	    SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);
	    PropertyInfo accountHolderPI = new PropertyInfo();
	    accountHolderPI.setName("accountholder");
	    accountHolderPI.setValue(Define.PHONE_NUMBER);
	    accountHolderPI.setType(String.class);
	    
	    request.addProperty(accountHolderPI);
	    
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	    envelope.setOutputSoapObject(request);
	    // No timeout argument here, unlike the balance call, so the transport's default applies.
	    HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL);
	    	    
	    try {
	    	httpTransportSE.call(Define.SOAP_ACTION, envelope);
	    	response = (SoapPrimitive) envelope.getResponse();
	    	Log.v("Response", response.toString());
	    }
	    catch (IOException e) {
	    	e.printStackTrace();
	    }
	 	catch (XmlPullParserException e) {
	 		e.printStackTrace();
	 	}
    }
	
	/**
	 * Sends the balance operation with the account holder alone, no PIN, and stores the reply in
	 * response like the other request methods.
	 */
	private void sendBalanceRequest() {
		String METHOD_NAME = "balance";
		SoapObject request = new SoapObject(Define.NAMESPACE, METHOD_NAME);
		
		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);
		
		request.addProperty(accountHolderPI);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("Response", response.toString());
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs sendHistoryRequest on a background thread between a blocking spinner and a result
	 * dialog; execute is called with no arguments.
	 */
	class HistoryAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			sendHistoryRequest();
			return null;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		    pleaseWait = new ProgressDialog(Account_Information.this);
		    pleaseWait.setMessage("Please wait...");
		    pleaseWait.setIndeterminate(false);  
		    pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);  
		    
		    // Not cancelable, so the user cannot leave the spinner until onPostExecute dismisses
		    // it.
		    pleaseWait.setCancelable(false);
		    pleaseWait.show();
		}
		
		@Override
		public void onPostExecute(Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			pleaseWait.dismiss();
  
			// Any non-null reply counts as success here; its content is not inspected, unlike the
			// balance reply.
			if (response != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Account_Information.this);
				builder.setTitle("Request Successful");
				builder.setMessage("A text message reflecting your account history has been sent to you. Thank you for using NettCash");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main = new Intent(Account_Information.this, Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
	
				builder.setCancelable(false);
				builder.show();
			} else if (response == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Account_Information.this);
				builder.setTitle("History Request Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main = new Intent(Account_Information.this, Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
	
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
	
	// Checks the E-Wallet account balance.
	class AccountStatusAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			
			// Runs on the background thread; the pincode field must already hold the PIN typed in
			// the prompt.
			sendAccountBalanceRequest();
			Log.v("Response ", "Getting here");
			
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		    pleaseWait = new ProgressDialog(Account_Information.this);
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
			pleaseWait.dismiss();
  
			if (response != null) {
				// The reply is split on the pipe character and its second field read as the
				// balance in hundredths; for example success|1234 gives res[1] = 1234, and 1234 /
				// 100 = 12.34 is shown as US $12.34.
				if (response.toString().contains("success")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Account_Information.this);
					builder.setTitle("Request Successful");
					final String[] res = response.toString().split("\\|");
					builder.setMessage("You currently have US $" + format.format(Double.parseDouble(res[1])/100) + " in your account. Thank you for using NettCash.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Success and network failure both lead to Login, while a
							// server-reported failure leads to Main.
							Intent login = new Intent(Account_Information.this, Login.class);
							login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(login);
						}
					});
	
					builder.setCancelable(false);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(Account_Information.this);
					builder.setTitle("Request Failed");
					// The message is the reply with the text null and every pipe removed; for
					// example null|Invalid PIN becomes Invalid PIN.
					String msg = response.toString().replace("null", "");
					msg = msg.replace("|", "");
					builder.setMessage(msg + ". Please contact our Call Center on 08600000000 for assistance.");
	
					builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
	
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent main_menu = new Intent(Account_Information.this, Main.class);
							main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(main_menu);
						}
					});
					// Retry only closes the dialog, leaving the user on this screen to press the
					// balance button again.
					builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					});

					builder.setCancelable(false);
					builder.show();
				}
			} else if (response == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Account_Information.this);
	
				builder.setTitle("Balance Request Failed.");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent login = new Intent(Account_Information.this, Login.class);
						login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(login);
					}
				});
	
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
