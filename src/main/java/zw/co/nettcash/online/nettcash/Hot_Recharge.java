/*
 * Buys airtime for the account holder's own number or for another number by calling a SOAP
 * service. The radio buttons choose the recipient and show or hide the number row. The contacts
 * screen may restart this one with Name, Number and Amount extras, which onCreate puts back into
 * the form. The request button validates the input, asks for confirmation and then for a
 * four-digit PIN; only then does AsyncHot run sendHotRequest off the main thread and report the
 * outcome in onPostExecute. The fields recipientNumber, pincode and response carry data between
 * these steps, so onClick must fill the first two before the task starts.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Hot_Recharge extends Activity implements View.OnClickListener {

	boolean isbtnOkPressed = false;
	/**
	 * Holds the PIN typed in the PIN dialog until sendHotRequest wraps and encodes it; Cancel in
	 * that dialog resets it to null.
	 */
	String pincode = null;

	TextView lblRecipient, lblCountryCode;
	EditText txtRecipient, txtAmount;

	ImageButton btnBack, btnContacts;
	Button btnHotRequest;

	RadioButton myNumber, otherNumber;

	//to set the label as html formate
	String hot_recharge = "<medium> <font color='#FF0000'>Buy Airtime</font> </medium>";
	/**
	 * Written by sendHotRequest on the background thread and read afterwards in
	 * AsyncHot.onPostExecute; it stays null when the call throws an I/O or parse error.
	 */
	SoapPrimitive response = null;
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new spinner, and onPostExecute
	 * dismisses the one last shown.
	 */
	ProgressDialog pleaseWait;
	
	//Method name
	String METHODNAME = "hotrecharge";
	
	/**
	 * recipientName is set only from the contacts extras and is cleared after one confirmation
	 * message uses it; recipientNumber is the normalised number sent to the service.
	 */
	String recipientName, recipientNumber; //for contacts

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot__recharge);

		initializeElements();
		// Must follow initializeElements, because it reads the radio buttons and toggles the
		// number row to match whichever one the layout checks initially.
		radioButtonChecked();

		//contact passed back from the contacts page
		Bundle data = getIntent().getExtras();
		// Any extras are treated as a contact coming back, so the form switches to other-number
		// mode. Name, Number and Amount must all be present, since toString is called on each
		// value.
		if (data != null) {

			otherNumber.setChecked(true);
			myNumber.setChecked(false);

			lblCountryCode.setVisibility(View.VISIBLE);
			txtRecipient.setVisibility(View.VISIBLE);
			btnContacts.setVisibility(View.VISIBLE);
			
			recipientName = data.get("Name").toString();
			recipientNumber = data.get("Number").toString();
			
			txtRecipient.setText(recipientNumber);
			txtAmount.setText(data.get("Amount").toString());

		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnBack:
			Intent main_menu = new Intent(Hot_Recharge.this, Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			
			break;

		// The two radio buttons are kept exclusive by hand: each click unchecks the other one and
		// shows or hides the number row.
		case R.id.radioHotMyNumber:
			otherNumber.setChecked(false);

			lblCountryCode.setVisibility(View.GONE);
			txtRecipient.setVisibility(View.GONE);
			btnContacts.setVisibility(View.GONE);

			break;

		case R.id.radioMyHotRecipient:
			myNumber.setChecked(false);

			lblCountryCode.setVisibility(View.VISIBLE);
			txtRecipient.setVisibility(View.VISIBLE);
			btnContacts.setVisibility(View.VISIBLE);

			break;

		case R.id.btnContacts:
			ContactsAsync task = new ContactsAsync();
			task.execute();

			break;

		case R.id.btnHotRequest:

			boolean isValid = validateUserInput();

			if (isValid) {
				//send request
				
				String recipientmsg;
				
				// For the own number, the stored number loses its first three characters and gains
				// a leading 0, e.g. 263771234567 becomes 0771234567.
				if(myNumber.isChecked()) {
					recipientmsg = " for "+Define.PHONE_NUMBER;
					recipientNumber = "0"+ Define.PHONE_NUMBER.substring(3);
				}else {
					recipientNumber = txtRecipient.getText().toString().trim();
					// Nine digits starting with 7 gain a leading 0, e.g. 771234567 becomes
					// 0771234567; ten digits starting with 07, and anything else that passed
					// validation, are sent as typed.
					if(recipientNumber.length() == 9 && recipientNumber.startsWith("7")){
						recipientNumber = "0"+recipientNumber;
					}else if(recipientNumber.length() == 10 && recipientNumber.startsWith("07")){
						recipientNumber = recipientNumber;
					}
					
					if(recipientName == null) {
						recipientmsg = " for "+recipientNumber;
					}else {
						recipientmsg = " for " +recipientName+" ("+recipientNumber+")";
						// Cleared so that a later purchase typed by hand does not show this
						// contact's name.
						recipientName = null; //the contact has been read
					}
				}
				
				// Two dialogs are chained: this confirmation, then on Continue a PIN prompt whose
				// own Continue starts AsyncHot. Cancel at either stage sends nothing.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Hot_Recharge.this);
				builder.setTitle("Please Confirm");
				builder.setMessage("You want to buy airtime worth $"
						+ txtAmount.getText().toString()+
						recipientmsg);

				builder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

								LayoutInflater alertlayout = LayoutInflater
										.from(Hot_Recharge.this);
								View passcode_prompt = alertlayout.inflate(
										R.layout.activity_password__prompt,
										null);

								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										Hot_Recharge.this);
								alertDialogBuilder.setView(passcode_prompt);

								final EditText pin = (EditText) passcode_prompt
										.findViewById(R.id.txtpincode);

								// The PIN prompt can be left only through its buttons, so pincode
								// is always either set or reset.
								alertDialogBuilder.setCancelable(false);

								alertDialogBuilder.setPositiveButton(
										"Continue",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												pincode = pin
														.getText()
														.toString();

												AsyncHot task = new AsyncHot();
												task.execute();

											}
										});

								alertDialogBuilder.setNegativeButton("Cancel",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												pincode = null;
											}
										});

								final AlertDialog alertDialog = alertDialogBuilder
										.create();

								//proceed button disabled by default
								alertDialog
										.setOnShowListener(new DialogInterface.OnShowListener() {
											// The positive button exists only once the dialog is
											// shown, so it is disabled here. The watcher then
											// enables it only while exactly four characters are
											// entered, e.g. three keep it off and a fifth turns it
											// off again.
											@Override
											public void onShow(
													final DialogInterface dialog) {
												((AlertDialog) dialog)
														.getButton(
																AlertDialog.BUTTON_POSITIVE)
														.setEnabled(false);

												pin.addTextChangedListener(new TextWatcher() {
													public void beforeTextChanged(
															CharSequence s,
															int start,
															int count,
															int after) {
													}

													public void onTextChanged(
															CharSequence s,
															int start,
															int before,
															int count) {
													}

													public void afterTextChanged(
															Editable s) {
														if (pin.getText()
																.toString()
																.length() == 4) 														{
															((AlertDialog) dialog)
																	.getButton(
																			AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(
																			true);
														} else {
															((AlertDialog) dialog)
																	.getButton(
																			AlertDialog.BUTTON_POSITIVE)
																	.setEnabled(
																			false);
														}
													}
												});
											}
										});

								alertDialog.show();

							}
						});

				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				builder.setCancelable(false);
				builder.show();
			} else {

				// Any failed rule in validateUserInput leads here, and no request is sent.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Hot_Recharge.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check your number and your airtime amount is in the range between $1.00 and $50.00");

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {

							}
						});

				builder.setCancelable(false);
				builder.show();

			}

			break;
		}

	}

	//sends request to SOAP server
	public void sendHotRequest() {

		// Reset first so that a result from an earlier request cannot be reported for this one.
		response = null;
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);

		PropertyInfo recipientPI = new PropertyInfo();
		recipientPI.setName("recipient");
		recipientPI.setValue(recipientNumber); 
		recipientPI.setType(String.class);

		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// The amount is sent as a whole number of hundredths. Rounding matters: "2.5" gives 250,
		// and "0.29" gives 28.999999999999996 times, which rounds to 29 rather than truncating to
		// 28.
		amountPI.setValue(Math.round(Double.parseDouble(txtAmount.getText()
				.toString()) * 100) + "");
		amountPI.setType(String.class);

		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// The PIN is wrapped in a fixed prefix and suffix, and pincode itself is overwritten with
		// the wrapped form. The result is Base64-encoded with DEFAULT flags, which add line
		// breaks, and goes in the remoteref field.
		pincode = "<PIN_PREFIX>" + pincode + "<PIN_SUFFIX>";
		String encoded = Base64.encodeToString(pincode.getBytes(),
				Base64.DEFAULT);
		pinPI.setValue(encoded);
		pinPI.setType(String.class);

		request.addProperty(accountHolderPI);
		request.addProperty(recipientPI);
		request.addProperty(amountPI);
		request.addProperty(pinPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// The second argument is a 60000 ms (60 second) timeout for the HTTP call.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);

			response = (SoapPrimitive) envelope.getResponse();
			
			Log.v("response", response.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}
	
	//validates user details
	private boolean validateUserInput() {

		// Validation starts as valid, and any rule that fails clears it; every rule is checked
		// regardless.
		boolean isValid = true;
		
		if (!myNumber.isChecked()) {
			if (txtRecipient.getText().toString().isEmpty()
					|| txtAmount.getText().toString().isEmpty()) {
				isValid = false;
			} 
			else {
				
				// Fewer than nine characters always fails. From nine up, a number starting with 7
				// must be exactly 9 long and one starting with 07 exactly 10, e.g. 0771234567
				// passes and 77123456789 fails. Other starting digits pass at any such length.
				if(txtRecipient.getText().toString().length() >= 9) {
					
					int recipientLength = txtRecipient.getText().toString().length();

					if ((recipientLength!=9) && (txtRecipient.getText().toString().startsWith("7"))){
						isValid = false;
					}

					if ((recipientLength!=10)&& (txtRecipient.getText().toString().startsWith("07"))){
						isValid = false;
					}
					
					try {
						// The amount must parse as a number from 0.1 to 50 inclusive, e.g. 50
						// passes, while 50.01 and "abc" fail.
						if(Double.parseDouble(txtAmount.getText().toString()) < 0.1 || Double.parseDouble(txtAmount.getText().toString()) > 50) {
							isValid = false;
						}
					} catch (NumberFormatException e) {
						isValid = false;
					}
				}else {
					isValid = false;
				}

			}
		} else {

			// With the own number chosen, only the amount is checked, using the same range.
			if (txtAmount.getText().toString().isEmpty()) {
				isValid = false;
			} else {
				try {
					if(Double.parseDouble(txtAmount.getText().toString()) < 0.1 || Double.parseDouble(txtAmount.getText().toString()) > 50) {
						isValid = false;
					}
				} catch (NumberFormatException e) {
					isValid = false;
				}
			}

		}
		return isValid;
	}
	
	//Initialize UI elements
	private void initializeElements() {

		myNumber = (RadioButton) findViewById(R.id.radioHotMyNumber);
		otherNumber = (RadioButton) findViewById(R.id.radioMyHotRecipient);

		txtRecipient = (EditText) findViewById(R.id.txtHotRecipient);
		txtAmount = (EditText) findViewById(R.id.txtHotAmount);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnContacts = (ImageButton) findViewById(R.id.btnContacts);
		btnHotRequest = (Button) findViewById(R.id.btnHotRequest);

		lblCountryCode = (TextView) findViewById(R.id.lableCountryCode);

		btnHotRequest.setText(Html.fromHtml(hot_recharge));

		myNumber.setOnClickListener(this);
		otherNumber.setOnClickListener(this);

		btnBack.setOnClickListener(this);
		btnContacts.setOnClickListener(this);
		btnHotRequest.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;

		switch (keyCode) {

		// The hardware back key mirrors btnBack and consumes the event.
		case KeyEvent.KEYCODE_BACK:
			Intent main_menu = new Intent(Hot_Recharge.this,
					Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);

			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;

		};

		return handled;

	}

	/*
	 * close the activity when the user leaves it
	 */
	@Override
	protected void onPause() {
		super.onPause();
	    finish();
	}
	
	//To control the radio button that is checked
	private void radioButtonChecked() {
		// If neither radio button is checked, visibility is left as the layout defines it.
		if (myNumber.isChecked()) {
			otherNumber.setChecked(false);

			lblCountryCode.setVisibility(View.GONE);
			txtRecipient.setVisibility(View.GONE);
			btnContacts.setVisibility(View.GONE);

		} else if (otherNumber.isChecked()) {
			myNumber.setChecked(false);

			lblCountryCode.setVisibility(View.VISIBLE);
			txtRecipient.setVisibility(View.VISIBLE);
			btnContacts.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Passes Root, RecipientType and the current amount to the contacts screen. The amount must
	 * travel in the extras to survive, because onPause finishes this screen when the contacts
	 * screen opens.
	 */
	class ContactsAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			Intent contacts = new Intent(Hot_Recharge.this, Contacts.class);
			contacts.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			contacts.putExtra("Root", "Hot_Recharge");
			contacts.putExtra("RecipientType", "OtherNumber");
			contacts.putExtra("Amount", txtAmount.getText().toString());

			startActivity(contacts);
			return null;
		}
		
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Hot_Recharge.this);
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
	 * Runs the SOAP call in doInBackground and handles every UI step on the main thread in
	 * onPreExecute and onPostExecute.
	 */
	class AsyncHot extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... arg0) {
			sendHotRequest();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}

			pleaseWait.dismiss();
			if (response != null) {

				// Any reply whose text contains "success" counts as a success; any other text is
				// shown as the failure reason.
				if(response.toString().contains("success")){

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Hot_Recharge.this);
					builder.setTitle("Payment Successful");
					builder.setMessage("Your airtime payment was successful. Thank you for using NettCash.");

					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent main_menu = new Intent(
											Hot_Recharge.this,
											Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});

					builder.setCancelable(false);
					builder.show();

				}else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							Hot_Recharge.this);
					builder.setTitle("Payment Failed");
					
					// Every "null" substring and every "|" are removed before display, e.g.
					// "null|Insufficient funds" becomes "Insufficient funds".
					String msg = response.toString().replace("null", "").replace("|", "");
					builder.setMessage(msg+". Please contact our Call Center on 08600000000 for assistance.");

					builder.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent main_menu = new Intent(
											Hot_Recharge.this,
											Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});

					// Retry only closes the dialog, leaving the form filled so the request button
					// can be pressed again.
					builder.setNegativeButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});

					builder.setCancelable(false);
					builder.show();
				}

			} else if(response ==null){

				// This message covers the case where no reply arrived at all (an I/O or parse
				// failure), and it is the only result dialog that the back key can dismiss.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Hot_Recharge.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");

				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0,
									int arg1) {
								Intent main = new Intent(
										Hot_Recharge.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});

				builder.setCancelable(true);
				builder.show();

			}
		}		
		
		/**
		 * Runs on the main thread before doInBackground, so the spinner is already up before the
		 * request starts and cannot be cancelled by the user.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Hot_Recharge.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

	}

}
