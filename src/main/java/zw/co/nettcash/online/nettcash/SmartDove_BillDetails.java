/*
 * Collects a policy number and an amount, checks them, asks for a 4-digit PIN, and then sends a
 * payment request to a SOAP service on a background thread. When the remember feature is on, the
 * policy number is kept in or cleared from the local store through NettCashClient. The Continue
 * button of the PIN dialog stores the PIN in a field and starts AsyncSmartDovePayment. The
 * background step writes the reply into response, and onPostExecute turns it into one of three
 * result dialogs. The reply fields are reset at the start of each request.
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

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class SmartDove_BillDetails extends Activity implements View.OnClickListener {
	ImageButton btnBack;
	Button btnDoPayment;
	TextView txtPolicyNumber;
	TextView txtAmount;
	CheckBox rememberPolicy;
	/**
	 * Every use of this client opens it before the call and closes it after.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	String METHODNAME = "smartdovepayment";
	/**
	 * Holds the reply as text, or null when the request failed or gave no reply; onPostExecute
	 * shows a dialog based on it.
	 */
	String smartDoveResponse = null;
	SoapPrimitive response = null;
	/**
	 * Set by the PIN dialog's Continue button and cleared by Cancel. sendSmartDovePaymentRequest
	 * reads it and then overwrites it with the wrapped form it sends.
	 */
	String pincode;
	ProgressDialog pleaseWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_dove__bill_details);

		initializeElements();

		// When the global flag is off, the stored policy number is not loaded and the checkbox is
		// hidden.
		if (Define.REMEMBER_ME) {
			checkPolicyNumberInDB();
		} else {
			rememberPolicy.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent pay_bills = new Intent(this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			break;
		case R.id.btnDovesPayment:

			boolean valid = validateInput();
			// The policy number is copied to Define, and the background request reads it from
			// there rather than from the view.
			if (valid == true) {
				// save policy number to define. Then save it in the DB.
				Define.SMARTDOVE_POLICY_NUMBER = txtPolicyNumber.getText()
						.toString();

				// When checked, the entered number is stored. When unchecked, null is stored
				// instead, so checkPolicyNumberInDB has nothing to prefill next time.
				if (rememberPolicy.isChecked()) {
					// update db with policy number.
					updateDatabase();

				} else if (!rememberPolicy.isChecked()){
					// set the policy to null in db.
					try {
						ntClient.open();
						ntClient.updateClientSmartDove(null);
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				// Prompt of client pin.
				LayoutInflater layoutInflaterAndroid = LayoutInflater
						.from(SmartDove_BillDetails.this);
				View passcode_prompt = layoutInflaterAndroid.inflate(
						R.layout.activity_password__prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						SmartDove_BillDetails.this);

				alertDialogBuilder.setView(passcode_prompt);

				final EditText pin = (EditText) passcode_prompt
						.findViewById(R.id.txtpincode);

				// Not cancelable, so only Continue or Cancel can close the prompt.
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pincode = pin.getText().toString();
								// A new task is made for each payment because an AsyncTask
								// instance can run only once.
								AsyncSmartDovePayment task = new AsyncSmartDovePayment();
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
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(final DialogInterface dialog) {
						Button b = ((AlertDialog) dialog)
								.getButton(AlertDialog.BUTTON_POSITIVE);
						// The positive button exists only once the dialog is shown, so it is first
						// disabled here. It stays disabled until the watcher below sees exactly
						// four characters.
						b.setEnabled(false);

						// Only allow continuing once a 4 digit pin is entered.
						pin.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s, int start,
									int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
								// Only the length is counted: "123" keeps Continue disabled,
								// "1234" enables it, and a fifth character disables it again.
								if (pin.getText().toString().length() == 4) {
									Button b = ((AlertDialog) dialog)
											.getButton(AlertDialog.BUTTON_POSITIVE);
									b.setEnabled(true);
								} else {
									Button b = ((AlertDialog) dialog)
											.getButton(AlertDialog.BUTTON_POSITIVE);
									b.setEnabled(false);
								}
							}
						});
					}
				});

				alertDialog.show();

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmartDove_BillDetails.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please make sure your policy number is correct and the amount is bn the range between $1.00 and $2 500.00");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Do nothing.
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

	private void checkPolicyNumberInDB() {
		try {
			ntClient.open();
			Map<String, String> data = ntClient.getData();

			// The field and checkbox are prefilled only when a stored value exists.
			if (data.get("SmartDove_Policy") != null) {
				txtPolicyNumber.setText(data.get("SmartDove_Policy"));
				rememberPolicy.setChecked(true);
			}
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void updateDatabase() {
		try {
			ntClient.open();
			ntClient.updateClientSmartDove(txtPolicyNumber.getText()
					.toString());
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only when both fields are filled, the policy number has exactly 10 characters, and
	 * the amount parses in the inclusive range 1 to 2500. For example, "2500" passes, while
	 * "2500.01", "0.99" and "abc" fail. "abc" fails through NumberFormatException.
	 */
	private boolean validateInput() {
		boolean isValid = true;
		if (txtPolicyNumber.getText().toString().isEmpty()
				|| txtAmount.getText().toString().isEmpty()) {
			isValid = false;
		} else {
			if (txtPolicyNumber.getText().toString().length() != 10) {
				isValid = false;
			}
			try {
				if (Double.parseDouble(txtAmount.getText().toString()) < 1
						|| Double.parseDouble(txtAmount.getText().toString()) > 2500) {
					isValid = false;
				}
			} catch (NumberFormatException e) {
				isValid = false;
			}
		}

		return isValid;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key does the same as the on-screen back button and consumes the event.
		case KeyEvent.KEYCODE_BACK:
			Intent pay_bills = new Intent(this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause means this screen never stays in the back stack; opening
		// Pay_Bills or Main ends it.
		finish();
	}

	private void initializeElements() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnDoPayment = (Button) findViewById(R.id.btnDovesPayment);
		txtPolicyNumber = (TextView) findViewById(R.id.txtPolicyNumber);
		txtAmount = (TextView) findViewById(R.id.txtSmartDoveAmount);
		rememberPolicy = (CheckBox) findViewById(R.id.chckBoxRememberPolicy);

		btnBack.setOnClickListener(this);
		btnDoPayment.setOnClickListener(this);
	}

	/*
	 * This method sends the payment request to the payement service.
	 */
	private void sendSmartDovePaymentRequest() {
		// Cleared first so that a call which throws leaves both fields null, and onPostExecute
		// then shows the generic failure.
		response = null;
		smartDoveResponse = null;

		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);

		PropertyInfo policyNumberPI = new PropertyInfo();
		policyNumberPI.setName("policyNumber");
		policyNumberPI.setValue(Define.SMARTDOVE_POLICY_NUMBER);
		policyNumberPI.setType(String.class);

		PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// The amount is sent as whole cents, rounded. For example, "12.345" gives 1234.5, which
		// rounds to "1235", and "1.10" gives 110.00000000000001, which rounds to "110". It runs
		// after validateInput has accepted the same text.
		amountPI.setValue("" + Math.round(Double.parseDouble(txtAmount.getText()
				.toString()) * 100));
		amountPI.setType(String.class);

		PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// The PIN is wrapped between a fixed prefix and suffix and Base64-encoded from the
		// platform-default charset bytes. With Base64.DEFAULT the output ends with a line break.
		pincode = "PIN_PREFIX_PLACEHOLDER" + pincode + "PIN_SUFFIX_PLACEHOLDER";
		String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT); // Base64 encode the pin
		pinPI.setValue(encoded);
		pinPI.setType(String.class);

		// The properties are serialized in the order they are added: accountholder, remoteref,
		// policyNumber, amount.
		request.addProperty(accountHolderPI);
		request.addProperty(pinPI);
		request.addProperty(policyNumberPI);
		request.addProperty(amountPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapSerializationEnvelope.VER11); // Make a soap envelope from
													// the soap request just
													// created
		envelope.setOutputSoapObject(request); // Assisnging the SOAP representation of data to be sent to the server

		// The HTTP timeout is 60000 ms.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			// The cast expects a primitive reply. If IOException or XmlPullParserException is
			// caught, response stays null.
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response",response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The String parameters are unused; execute() is called with no arguments and the work reads
	 * the activity's fields.
	 */
	class AsyncSmartDovePayment extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			sendSmartDovePaymentRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A new spinner is made on each run and kept in a field so onPostExecute can dismiss
			// it. Because it is not cancelable, the user waits until the request ends.
			pleaseWait = new ProgressDialog(SmartDove_BillDetails.this);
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

			// The outcome is chosen as follows: null gives the generic failure; a reply containing
			// the case-sensitive substring "success" counts as paid; any other text is shown as
			// the server's message.
			if (response != null) {
				smartDoveResponse = response.toString();
			}

			if(smartDoveResponse == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmartDove_BillDetails.this);

				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// Opens Main without keeping it in history; onPause then finishes
								// this screen.
								Intent main = new Intent(SmartDove_BillDetails.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(false);

				builder.show();
			} else if (smartDoveResponse.contains("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmartDove_BillDetails.this);

				builder.setTitle("Payment Successful");
				builder.setMessage("Your SmartDove payment was successful. Thank you for using NettCash.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main = new Intent(SmartDove_BillDetails.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(false);

				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						SmartDove_BillDetails.this);

				builder.setTitle("Payment Failed");
				// The server text is cleaned by removing every "null" and "|". For example,
				// "null|Insufficient funds" becomes "Insufficient funds" before the contact note
				// is added.
				String msg = smartDoveResponse;
				msg = msg.replace("null", "");
				msg = msg.replace("|", "");
				builder.setMessage(msg
						+ ". Please contact our Call Center on 0800000000 for assistance.");
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(SmartDove_BillDetails.this,
										Main.class);
								main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				// Retry only closes the dialog and leaves the filled form, so the user can tap pay
				// again.
				builder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// do nothing here.
							}
						});
				builder.setCancelable(false);

				builder.show();
			}

		}
	}
}
