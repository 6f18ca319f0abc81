/*
 * Lets the user send money from their own account to a phone number, asking them to confirm the
 * amount and enter a PIN before calling the SOAP web service. onCreate fills the form from intent
 * extras, and onClick validates the input, normalises the number and chains a confirmation dialog
 * into a PIN dialog. The PIN dialog starts AsyncTransfer, whose background step runs
 * sendTransferRequest and leaves the server reply in the shared response field for onPostExecute
 * to show as a success, failure or no-connection dialog. Both task classes share the pleaseWait
 * field, and onPause finishes the screen whenever it leaves the foreground.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Transfer_Money extends Activity implements View.OnClickListener {

	EditText recipient;
	EditText amount;
	RadioButton radioRegistered;
	RadioButton radioUnregistered;
	ImageButton btnBack;
	ImageButton btnContacts;
	Button btnTransfer;
	boolean isBackPressed=false;

	/**
	 * Name shown in the confirmation text; it is cleared each time a confirmation message is
	 * built, so a number typed by hand later is shown without it.
	 */
	String recipientName="";
	ProgressDialog pleaseWait;
	/**
	 * Extras from the starting intent, null when the screen was opened without any; onClick reads
	 * them again to restore the recipient name.
	 */
	Bundle data=null;

	/**
	 * Value sent as the recipient property; onClick gives it a leading 0 form before the request
	 * is built.
	 */
	String recipientNumber;
	String transfer_money = "<medium> <font color='#FF0000'>Transfer Money</font> </medium>";
	String METHODNAME="";
	/**
	 * PIN typed in the prompt, set by the PIN dialog's Continue button before AsyncTransfer starts
	 * and read by sendTransferRequest on the worker thread.
	 */
	String pincode=null;
	/**
	 * Written by sendTransferRequest on the worker thread and read by AsyncTransfer.onPostExecute
	 * on the UI thread; it stays null when the call throws.
	 */
	SoapPrimitive response=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer__money);
		initializeElemwnts();

		data=getIntent().getExtras();
		
		if(data!=null){
			
			// When extras exist, RecipientType, Name, Number and Amount must all be present, since
			// each is read with toString and no null check; any type other than Registered (case
			// ignored) selects the unregistered option.
			if(data.get("RecipientType").toString().equalsIgnoreCase("Registered")){
				radioRegistered.setChecked(true);
				radioUnregistered.setChecked(false);
			}else{
				radioRegistered.setChecked(false);
				radioUnregistered.setChecked(true);
			}
			
			recipientName=data.get("Name").toString();
			recipientNumber=data.get("Number").toString();
			recipient.setText(recipientNumber.trim());
			
			amount.setText(data.get("Amount").toString());

		}
	}

	public void onClick(View v) {

		switch(v.getId()){

		// The on-screen back and the hardware back key both start Main with
		// FLAG_ACTIVITY_NO_HISTORY, so Main does not stay in the history once the user leaves it.
		case R.id.btnBack:
			Intent main_menu = new Intent(Transfer_Money.this, Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			break;

		case R.id.btnContacts:

			// The contacts screen is opened through ContactsAsync, which shows a spinner while it
			// starts that activity.
			ContactsAsync task = new ContactsAsync();
			task.execute();
			break;

		// Each radio click unchecks the other option so only one recipient type is selected at a
		// time.
		case R.id.radioRegistered:
			radioUnregistered.setChecked(false);
			break;

		case R.id.radioUnregistered:
			radioRegistered.setChecked(false);
			break;

		case R.id.btnTransferRequest:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //hide the soft keyboard
			boolean valid = validateUserInput();

			if(valid){
				recipientNumber = recipient.getText().toString();

				// A 9-character number, or any number starting with 7, gets a leading zero, so
				// "771234567" becomes "0771234567"; other numbers, such as 10-digit ones starting
				// with 07, are kept as typed.
				if(recipientNumber.length()==9 ||recipientNumber.startsWith("7") ){
					recipientNumber = "0" + recipientNumber;
				}else if (recipientNumber.length()==10 || recipientNumber.startsWith("07")){
					recipientNumber = recipientNumber;
				}

				// Only a typed 9-character number starting with 7 gets its name restored from the
				// extras, because recipientName may have been cleared by an earlier confirmation.
				if(recipient.getText().toString().length()==9 && recipient.getText().toString().startsWith("7")){
					if(data!=null){
						recipientName=data.get("Name").toString();
					}
				}
				
				String recipientmsg;
				// With no name the dialog shows only the number, otherwise it shows "Name
				// (0771234567)"; the name is then cleared so it is not reused for a different
				// number typed later.
				if(recipientName.equals("")){
					recipientmsg=recipientNumber;
				}else{
					recipientmsg=recipientName+" ("+recipientNumber+")";
					recipientName="";
				}

				// The first dialog repeats the amount exactly as typed and the recipient; Continue
				// opens the PIN dialog and Cancel just closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Transfer_Money.this);    				
				// set title
				builder.setTitle("Please Confirm");
				// set dialog message
				builder.setMessage("You want to transfer $" +amount.getText().toString()+ " to "+recipientmsg)	
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						LayoutInflater li = LayoutInflater.from(Transfer_Money.this);
						View passcode_prompt = li.inflate(R.layout.activity_password__prompt, null);
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( Transfer_Money.this);
						alertDialogBuilder.setView(passcode_prompt);

						final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);

						// Not cancellable, so the user has to choose Continue or Cancel.
						alertDialogBuilder.setCancelable(false);
						alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,int id) {
								// get user input
								pincode = pin.getText().toString();

								// The transfer starts only here, after both dialogs are accepted
								// and a 4-character PIN is entered.
								AsyncTransfer task = new AsyncTransfer();
								task.execute();
							}
						})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								// Cancel discards the PIN so no value stays in the field.
								pincode = null;
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
							// Continue starts disabled, and the watcher below turns it on only
							// while the PIN is exactly 4 characters, so 3 or 5 characters keep it
							// off.
							public void onShow(final DialogInterface dialog) { 
								((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);

								// enable Continue only once a 4 digit pin is entered
								pin.addTextChangedListener(new TextWatcher() {

									public void beforeTextChanged (CharSequence s, int start, 
											int count, int after){}
									public void onTextChanged(CharSequence s, int start, int before, int count) {}
									public void afterTextChanged (Editable s){
										if(pin.getText().toString().length()==4){
											((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE)
											.setEnabled(true);
										}else{
											((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE)
											.setEnabled(false);
										}
									}
								});
							}
						});
						// show it
						alertDialog.show();
					}
				})

				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});

				builder.setCancelable(false);
				builder.show();

			}else{
				// One message covers every rule that validateUserInput checks.
				AlertDialog.Builder builder = new AlertDialog.Builder(Transfer_Money.this);
				// set dialog message
				builder
				.setTitle("Invalid Details")
				.setMessage("Please check your number is 9 digits long and your transfer amount is in the range between $1.00 and $500.00")
				.setCancelable(false)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
					}
				}).show();
			}

			break;
		}
	}

	/**
	 * Builds and sends the tpgift SOAP 1.1 request with four string properties: the account holder
	 * from Define.PHONE_NUMBER, the recipient, the amount in cents and the encoded PIN. It blocks
	 * on the network for up to 60 seconds, so it is called only from AsyncTransfer.doInBackground;
	 * any exception is printed and leaves response null.
	 */
	public void sendTransferRequest() {

		// Cleared first so a failed call does not show the reply from an earlier one.
		response = null;
		METHODNAME="tpgift";

		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountholderPI = new PropertyInfo();
		accountholderPI.setName("accountholder");
		accountholderPI.setValue(Define.PHONE_NUMBER);
		accountholderPI.setType(String.class);

		PropertyInfo recipientPI = new PropertyInfo();
		recipientPI.setName("recipient");
		recipientPI.setValue(recipientNumber);
		recipientPI.setType(String.class);

		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// Dollars times 100, rounded to a whole number, so "2.50" gives "250" and "12.345" gives
		// "1235"; validateUserInput has already parsed this same text.
		amountPI.setValue(Math.round(Double.parseDouble(amount.getText().toString())*100)+""); //converted to cents
		amountPI.setType(String.class);

		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// The PIN is placed between two fixed digit strings and then Base64-encoded with DEFAULT
		// flags, which add a trailing newline; the pincode field keeps the wrapped value.
		pincode = "290191"+ pincode +"08082004";
		String userpin = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		pinPI.setValue(userpin);
		pinPI.setType(String.class);

		request.addProperty(accountholderPI);
		request.addProperty(recipientPI);
		request.addProperty(amountPI);
		request.addProperty(pinPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
		envelope.setOutputSoapObject(request);

		// Timeout in milliseconds for the HTTP transport.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);

			// If the reply is not a primitive, the cast throws ClassCastException, which the last
			// catch handles, and response stays null.
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response", response.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when a field is empty, the recipient fails the length rules, or the amount is
	 * not a number or lies outside 1 to 500 inclusive. Text with a space only needs its part
	 * before the first space to be 9 characters; otherwise a number starting with 7 must be 9
	 * characters and one starting with 0 must be 10. Numbers starting with any other character
	 * skip the length checks, and "0771234567" passes while "77123456" fails.
	 */
	private boolean validateUserInput(){ //validate user inputs

		boolean valid = true;

		if(recipient.getText().toString().isEmpty() || amount.getText().toString().isEmpty()){
			valid = false;
		}else{
			
			if(recipient.getText().toString().contains(" ")){
				if(recipient.getText().toString().substring(0, recipient.getText().toString().indexOf(" ")).length()!=9){
					valid = false;
				}
			}else if (recipient.getText().toString().length() != 9 && recipient.getText().toString().startsWith("7")){
				valid = false;
			}else if(recipient.getText().toString().length() != 10 && recipient.getText().toString().startsWith("0")){
				valid = false;
			}
			
			
			// "1" and "500" pass, "0.99" and "500.01" fail, and text that does not parse is caught
			// and fails.
			try {
				if(Double.parseDouble(amount.getText().toString()) < 1 || Double.parseDouble(amount.getText().toString()) > 500){
					valid = false;
				}
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Binds the views and sends every click to onClick; it needs the layout from setContentView to
	 * be set first.
	 */
	private void initializeElemwnts(){

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnContacts = (ImageButton)findViewById(R.id.btnContacts);
		btnTransfer = (Button)findViewById(R.id.btnTransferRequest);

		recipient = (EditText)findViewById(R.id.txtTransferRecipient); //receiver of funds
		amount = (EditText)findViewById(R.id.txtTransferAmount);
		radioRegistered = (RadioButton)findViewById(R.id.radioRegistered);
		radioUnregistered = (RadioButton)findViewById(R.id.radioUnregistered);

		btnTransfer.setText(Html.fromHtml(transfer_money));

		btnBack.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		radioUnregistered.setOnClickListener(this);
		radioRegistered.setOnClickListener(this);

	}

	/**
	 * The back key opens Main and consumes the event; all other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Intent main_menu = new Intent(Transfer_Money.this, Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			return true;
		}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes whenever the screen loses the foreground, including when it opens Main or Contacts;
	 * AsyncTransfer checks isFinishing before it shows results.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		finish();
	}

	/**
	 * Starts the contacts screen with Root set to Transfer_Money, along with the selected
	 * recipient type and the current amount text under the same keys onCreate reads; the spinner
	 * is shown before the start and dismissed after it.
	 */
	class ContactsAsync extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			Intent contacts = new Intent(Transfer_Money.this, Contacts.class);
			contacts.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contacts.putExtra("Root", "Transfer_Money");
			
			String recipientType=null;
			if(radioRegistered.isChecked()){
				recipientType="Registered";
			}else{
				recipientType="Unregistered";
			}
			contacts.putExtra("RecipientType", recipientType);
			contacts.putExtra("Amount", amount.getText().toString());
			
			startActivity(contacts);

			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Transfer_Money.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

		@Override
		public void onPostExecute(Void result) {
			pleaseWait.dismiss();
		}
	}

	/**
	 * Runs sendTransferRequest off the UI thread while the shared pleaseWait spinner is shown,
	 * then chooses a result dialog based on response.
	 */
	class AsyncTransfer extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			sendTransferRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Transfer_Money.this);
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

			if(response!=null){
				// Any reply containing the text success counts as a success, and OK then opens
				// Main.
				if(response.toString().contains("success")){
					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer_Money.this);
					// set dialog message
					builder.setTitle("Transfer Successul");
					builder.setMessage("Your transaction was successful. Thank you for using CashLane.");
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent main_menu = new Intent(Transfer_Money.this, Main.class);
							main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(main_menu);
						}
					});

					builder.setCancelable(false);
					builder.show();

				}else{ //unsuccessful
					AlertDialog.Builder builder = new AlertDialog.Builder(Transfer_Money.this);
					builder.setTitle("Transfer Failed");
					
					// Pipes and the text null are removed from the reply before it is shown, so
					// "Insufficient funds|null" becomes "Insufficient funds".
					String msg = response.toString().replace("|", "").replace("null", ""); //format message for alert dialog
					builder.setMessage(msg + ". Please contact our Call Center on 08000000000 for assistance.");
					builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							Intent main_menu = new Intent(Transfer_Money.this, Main.class);
							main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							startActivity(main_menu);
						}
					});
					// Retry only closes the dialog and leaves the form filled, so Transfer can be
					// pressed again.
					builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});

					builder.setCancelable(false);
					builder.show();
				}
			}else if(response==null){
				// A null response means the call threw or returned nothing, so the message points
				// to airtime or data.
				AlertDialog.Builder builder = new AlertDialog.Builder(Transfer_Money.this);
				// show error message
				builder.setTitle("Transfer Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent main = new Intent(Transfer_Money.this, Main.class);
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
