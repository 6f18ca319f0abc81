/*
 * Collects a Powertel mobile number and an amount, checks them, and can remember the number in the
 * local NettCashClient store. It then asks for a four-character PIN before sending a
 * "powertelmobile" SOAP call. A valid pay click writes the number into Define.POWERTEL_MOBILE and
 * shows the PIN dialog, whose Continue button starts PowertelMobileAsync; its background step
 * calls sendPowertelMobileRequest. That method leaves its outcome in the shared response field,
 * which onPostExecute reads on the UI thread to pick a success, failure or retry dialog. Back
 * navigation opens PowertelBills, and onPause finishes the screen whenever it leaves the
 * foreground.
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

public class PowertelMobileDetails extends Activity implements View.OnClickListener {
	EditText txtAmount, txtMobile;
	ImageView btnBack;
	Button btnPay;
	NettCashClient ntClient = new NettCashClient(this);
	CheckBox rememberRef;
	/**
	 * Holds the PIN typed in the dialog; sendPowertelMobileRequest wraps it in place, and the
	 * Cancel button sets it to null.
	 */
	String pincode = "";
	/**
	 * Written by the background request and read in onPostExecute; null means the call threw or
	 * gave no primitive reply, not that the server refused the payment.
	 */
	SoapPrimitive response = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_powertel_mobile_details);
		this.init();

		// When remember-me is off, the checkbox is hidden and no stored number is loaded.
		if (Define.REMEMBER_ME) {
			checkPowertelMobileInDB();
		} else {
			rememberRef.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefills the mobile field and ticks the checkbox only when a stored Powertel number exists;
	 * a SQLException just leaves the form empty.
	 */
	private void checkPowertelMobileInDB() {
		try {
			ntClient.open();
			Map<String, String> data = ntClient.getData();
			if (data.get("Powertel_Mobile") != null) {
				txtMobile.setText(data.get("Powertel_Mobile"));
				rememberRef.setChecked(true);
			}
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void updateDatabase() {
		try {
			ntClient.open();
			ntClient.updatePowertelMobile(txtMobile.getText().toString());
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void init() {
		rememberRef = (CheckBox) findViewById(R.id.chckBoxRememberPowertelMobile);
		btnBack = (ImageView) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnPowertelMobilePay);
		txtMobile = (EditText) findViewById(R.id.txtPowertelmobile);
		txtAmount = (EditText) findViewById(R.id.txtPowertelMobileAmount);

		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent powertelmenu = new Intent(this, PowertelBills.class);
			// NO_HISTORY keeps the menu screen off the back stack once the user navigates away
			// from it.
			powertelmenu.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelmenu);
			break;
		case R.id.btnPowertelMobilePay:
			boolean valid = validateUI();
			if (valid) {
				// Stored globally before the PIN prompt because sendPowertelMobileRequest reads
				// the number from Define, not from the field.
				Define.POWERTEL_MOBILE = txtMobile.getText().toString();

				// The remembered number follows the checkbox on every valid pay: ticked saves the
				// current text, unticked overwrites the stored value with null.
				if (rememberRef.isChecked()) {
					updateDatabase();
				} else if (!rememberRef.isChecked()) {
					try {
						ntClient.open();
						ntClient.updatePowertelMobile(null);
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				LayoutInflater li = LayoutInflater.from(this);
				View passcode_prompt = li.inflate(
						R.layout.activity_password__prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						this);
				alertDialogBuilder.setView(passcode_prompt);

				final EditText pin = (EditText) passcode_prompt
						.findViewById(R.id.txtpincode);

				// Not cancelable, so the prompt closes only through Continue or Cancel.
				alertDialogBuilder.setCancelable(false);

				alertDialogBuilder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							// Continue can only fire with exactly four characters, because onShow
							// and the watcher below keep it disabled otherwise.
							public void onClick(DialogInterface dialog, int id) {
								pincode = pin.getText().toString();

								PowertelMobileAsync task = new PowertelMobileAsync();
								task.execute();
							}
						});

				alertDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								pincode = null;
							}
						});

				final AlertDialog alertDialog = alertDialogBuilder.create();
				// The dialog's buttons can only be fetched once it is shown, so the enabling logic
				// is attached in onShow and starts with Continue disabled.
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

						pin.addTextChangedListener(new TextWatcher() {
							@Override
							public void beforeTextChanged(
									CharSequence s, int start, int count,
									int after) {
							}

							@Override
							public void onTextChanged(
									CharSequence s, int start, int before,
									int count) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Any other length, for example three or five characters, disables
								// Continue again.
								if (pin.getText().toString().length() == 4) {

									((AlertDialog) dialog).getButton(
											AlertDialog.BUTTON_POSITIVE)
											.setEnabled(true);
								} else {
									((AlertDialog) dialog).getButton(
											AlertDialog.BUTTON_POSITIVE)
											.setEnabled(false);
								}
							}
						});
					}
				});

				alertDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check that you have entered a valid Powertel mobile number and try again");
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

	/**
	 * Returns false unless the mobile text has at least ten characters and the amount parses to at
	 * least 0.5. For example, "0.49" fails and "0.5" passes, while text such as "abc" throws
	 * NumberFormatException, which is caught and also marks the form invalid.
	 */
	private boolean validateUI() {
		boolean valid = true;

		if (txtMobile.getText().toString().isEmpty()) {
			valid = false;
		} else {
			if (txtMobile.getText().toString().length() < 10) {
				valid = false;
			}
		}

		try {
			if (txtAmount.getText().toString().isEmpty()) {
				valid = false;
			} else if (Double.parseDouble(txtAmount.getText().toString()) < 0.5) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}

		return valid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		// Hardware back opens the Powertel menu instead of the default behaviour and reports the
		// key as handled.
		case KeyEvent.KEYCODE_BACK:
			Intent powertelmenu = new Intent(this, PowertelBills.class);
			powertelmenu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(powertelmenu);
			handled = true;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means this screen is never resumed; leaving it discards the
		// typed number and amount.
		finish();
	}

	private void sendPowertelMobileRequest() {
		// Cleared first so that a failed call leaves null instead of a reply from an earlier
		// payment.
		response = null;
		final String METHODNAME = "powertelmobile";

		// Construct the SOAP request object and pass the method name
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);

		PropertyInfo mobileNumberPI = new PropertyInfo();
		mobileNumberPI.setName("mobileNum");
		mobileNumberPI.setValue(Define.POWERTEL_MOBILE);
		mobileNumberPI.setType(String.class);
		
		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// The amount is sent in hundredths as a whole-number string: "2.50" becomes 250.0 and is
		// sent as "250", and Math.round absorbs values that do not land exactly on a whole
		// hundredth. The text already passed validateUI, so parseDouble does not throw here.
		amountPI.setValue(""+Math.round(Double.parseDouble(txtAmount.getText().toString())*100));
		amountPI.setType(String.class);

		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// Overwrites pincode with the wrapped value, so the field no longer holds the bare digits.
		// Continue reassigns it from the input before each new task, which keeps the wrapping from
		// stacking. Base64.DEFAULT ends the encoded text with a line break.
		pincode = "<PIN_PREFIX>" + pincode + "<PIN_SUFFIX>";
		String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		pinPI.setValue(encoded);
		pinPI.setType(String.class);

		// Properties are added in this order: account holder, PIN, mobile number, amount.
		request.addProperty(accountHolderPI);
		request.addProperty(pinPI);
		request.addProperty(mobileNumberPI);
		request.addProperty(amountPI);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// set output SOAP object
		envelope.setOutputSoapObject(request);

		// The second argument is a 60000 ms timeout for the HTTP call.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			
			// An IOException or XmlPullParserException leaves response null; a primitive reply is
			// kept for onPostExecute to match on its text.
			response = (SoapPrimitive) envelope.getResponse();
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} 
		
	}

	/**
	 * Runs the request off the UI thread, while onPreExecute and onPostExecute run on the UI
	 * thread around it with a spinner shown in between.
	 */
	class PowertelMobileAsync extends AsyncTask<String, Void, Void> {
		/**
		 * Built when the task object is created, on the UI thread inside the Continue handler.
		 */
		ProgressDialog pleaseWait = new ProgressDialog(PowertelMobileDetails.this);

		@Override
		protected Void doInBackground(String... arg0) {
			sendPowertelMobileRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable, so the spinner stays up until the reply arrives or the call fails.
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

			// A null response means the call itself failed, so the message points at connectivity
			// rather than at the payment.
			if (response == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PowertelMobileDetails.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(
										PowertelMobileDetails.this, Main.class);
								main_menu
										.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				builder.show();
			} else {

				// Any reply text containing "success" counts as paid; everything else is shown as
				// a failure together with the server text.
				if (response.toString().contains("success")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PowertelMobileDetails.this);
					builder.setTitle("Payment Successful.");
					builder.setMessage("Your Powertel payment was successful. Thank you for using NettCash.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent main_menu = new Intent(
											PowertelMobileDetails.this,
											Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PowertelMobileDetails.this);
					builder.setTitle("Payment Failed");
					// Strips every "null" and "|" from the reply before showing it, so a reply
					// "nullA|B" reads "AB".
					String msg = response.toString().replace("null", "")
							.replace("|", "");
					builder.setMessage(msg
							+ ". Please contact our Call Center on "
							+ "08600000000" + " for assistance.");
					builder.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent main_menu = new Intent(
											PowertelMobileDetails.this,
											Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});
					// Retry only closes the dialog, leaving the filled form on screen so pay can
					// be pressed again.
					builder.setNegativeButton("Retry",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});
					builder.setCancelable(false);
					builder.show();
				}
			}
		}
	}
}
