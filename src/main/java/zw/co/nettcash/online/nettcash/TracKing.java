/*
 * Pays a vehicle-tracking account by reference number and amount over a SOAP call. When
 * Define.REMEMBER_ME is set, onCreate can prefill the reference from local storage through
 * ntClient. The pay button validates the inputs, stores or clears the remembered reference, copies
 * the reference into Define.TRACKINGREF and opens a PIN dialog whose Continue starts AsyncPayment.
 * The task sends the request on a worker thread and leaves the reply in response. onPostExecute
 * then shows a success or failure dialog, and its OK and Cancel buttons open Main.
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

public class TracKing extends Activity implements
View.OnClickListener {

	ImageButton btnBack;
	Button btnPay;
	EditText txtReference, txtAmount;
	CheckBox rememberRef;
	/**
	 * Built with the activity as context before onCreate runs. Each use opens it, does its work
	 * and closes it again.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	SoapPrimitive response = null;
	/**
	 * pincode is set by the PIN dialog on the UI thread and read by sendTrackingPayment on the
	 * worker thread. response and responseStr carry the reply back to onPostExecute.
	 */
	String METHODNAME = "trackingpayment", pincode, responseStr = null;
	ProgressDialog pleaseWait;

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trac_king);
		init();
		// With remembering off, the checkbox is hidden, but onClick still reads it and stores null
		// when it is unticked.
		if (Define.REMEMBER_ME) {
			checkTracKingRef();
		} else {
			rememberRef.setVisibility(View.GONE);
		}
	}

	/**
	 * Prefills the reference and ticks the checkbox only when a value is stored under the TracKing
	 * key; otherwise both are left as the layout set them.
	 */
	private void checkTracKingRef() {
		try {
			ntClient.open();
			Map<String, String> data = ntClient.getData();
			if (data.get("TracKing") != null) {
				txtReference.setText(data.get("TracKing"));
				rememberRef.setChecked(true);
			}
			// If open or getData throws SQLException, close is skipped, since the catch only logs.
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the reference text currently on screen as the remembered value.
	 */
	private void updateDatabase() {
		try {
			
			ntClient.open();
			ntClient.updateClientTracKing(txtReference.getText().toString());
			ntClient.close();
		} catch (SQLException e) {

			e.printStackTrace();
		}
		
	}

	private void init() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnPay = (Button) findViewById(R.id.btnTrackKingPayment);
		txtReference = (EditText) findViewById(R.id.txtTracKingReference);
		txtAmount = (EditText) findViewById(R.id.txtTracKingAmount);
		rememberRef = (CheckBox) findViewById(R.id.chckBoxRememberTracKing);

		btnBack.setOnClickListener(this);
		btnPay.setOnClickListener(this);

	}

	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			final Intent car_tracking = new Intent(TracKing.this, CarTracking.class);
			car_tracking.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(car_tracking);
			break;
		case R.id.btnTrackKingPayment:
			boolean valid = validateUI();
			if (valid) {
				// Copied to a static field because the background request reads the reference from
				// Define, not from the view.
				Define.TRACKINGREF = txtReference.getText().toString();
				if (rememberRef.isChecked()) {
					updateDatabase();
				} else if (!rememberRef.isChecked()) {
					try {
						ntClient.open();
						ntClient.updateClientTracKing(null);
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				View passcode_prompt = LayoutInflater.from(TracKing.this)
						.inflate(R.layout.activity_password__prompt, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						TracKing.this);
				alertDialogBuilder.setView(passcode_prompt);
				final EditText pin = (EditText) passcode_prompt
						.findViewById(R.id.txtpincode);
				
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The PIN is captured before the task starts, because
								// sendTrackingPayment reads this field.
								pincode = pin.getText().toString();
								AsyncPayment task = new AsyncPayment();
								task.execute();
							}

						});
				alertDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								pincode = null;

							}
						});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						// Continue stays disabled until a 4-digit PIN is entered
						((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE)
								.setEnabled(false);
						// Keeps Continue enabled only while the text is exactly four characters
						// long.
						pin.addTextChangedListener(new TextWatcher() {

							public void afterTextChanged(Editable arg0) {
								if (pin.getText().toString().length() == 4) {
									((AlertDialog) dialog).getButton(
											AlertDialog.BUTTON_POSITIVE).setEnabled(true);
								} else {
									((AlertDialog) dialog).getButton(
											AlertDialog.BUTTON_POSITIVE).setEnabled(false);
								}

							}

							public void beforeTextChanged(CharSequence arg0,
									int arg1, int arg2, int arg3) {

							}

							public void onTextChanged(CharSequence arg0, int arg1,
									int arg2, int arg3) {

							}
						});
					}
				});
				alertDialog.show();
			} else {
				// Shown when validateUI fails; no request is started.
				AlertDialog.Builder builder = new AlertDialog.Builder(TracKing.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please make sure your Trac-King reference number is correct and the amount is bn the range between $2.00 and $1 000.00");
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
	 * The amount must parse as a number from 2 to 1000 inclusive, and the reference must be
	 * exactly 10 characters. For example, 2 and 1000 pass but 1.99 fails. An empty or non-numeric
	 * amount makes parseDouble throw, and the catch returns false.
	 */
	private boolean validateUI() {
		try {
			double amount = Double.parseDouble(txtAmount.getText().toString());
			boolean valid = true;
			if (amount < 2 || amount > 1000) {
				valid = false;
			}
			if (txtReference.getText().length() != 10) {
				valid = false;
			}
			return valid;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Handles the hardware Back key by opening the car-tracking screen with
	 * FLAG_ACTIVITY_CLEAR_TOP. Returning true consumes the key; other keys go to Activity.
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: 
			final Intent car_tracking = new Intent(TracKing.this, CarTracking.class);
			car_tracking.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(car_tracking);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		// Any pause ends this screen, so the next visit starts from a fresh instance.
		super.onPause();
		finish();
	}

	/**
	 * Runs on the worker thread. Clearing the old reply first means a failed call leaves response
	 * null. The request carries the account holder, the encoded PIN as remoteref,
	 * Define.TRACKINGREF and the amount.
	 */
	private void sendTrackingPayment() {
		response = null;
		responseStr = null;

		final SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);
		final PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);

		final PropertyInfo referencePI = new PropertyInfo();
		referencePI.setName("reference");
		referencePI.setValue(Define.TRACKINGREF);
		referencePI.setType(String.class);
		

		final PropertyInfo amountPI = new PropertyInfo();
		amountPI.setName("amount");
		// The amount is sent as whole cents in a string: 25.5 becomes 2550.0, which rounds to
		// 2550.
		amountPI.setValue(""+Math.round(Double.parseDouble(txtAmount.getText().toString())*100));
		amountPI.setType(String.class);

		final PropertyInfo pinPI = new PropertyInfo();
		pinPI.setName("remoteref");
		// The PIN is padded and Base64-encoded before it is sent
		pincode = "290191" + pincode + "08082004";
		final String encoded = Base64
				.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		pinPI.setValue(encoded);
		pinPI.setType(String.class);

		request.addProperty(accountHolderPI);
		request.addProperty(pinPI);
		request.addProperty(referencePI);
		request.addProperty(amountPI);

		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		// Waits up to 60000 ms for the server before the call fails.
		final HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response", response.toString());
		} catch (final IOException e) {
			e.printStackTrace();
		} catch (final XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs the payment off the UI thread, using the activity's fields for both input and output.
	 */
	class AsyncPayment extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(final String... params) {
			sendTrackingPayment();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable spinner blocks the screen until onPostExecute dismisses it.
			pleaseWait = new ProgressDialog(TracKing.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

		@Override
		public void onPostExecute(final Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}

			pleaseWait.dismiss();

			if (response != null) {
				responseStr = response.toString();
			}
			// A null here means no reply arrived, which is reported as a connectivity failure.
			if (responseStr == null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						TracKing.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface arg0, final int arg1) {
								final Intent main = new Intent(TracKing.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(main);
							}
						});

				builder.setCancelable(false);
				builder.show();
			} else {
				// Any reply containing success counts as paid; the rest of the reply is not shown.
				if (responseStr.contains("success")) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							TracKing.this);
					builder.setTitle("Payment Successful");
					builder.setMessage("Your Trac-King payment was successful. Thank you for using NettCash.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface arg0, final int arg1) {
									final Intent main = new Intent(
											TracKing.this, Main.class);
									main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
								}

							});

					builder.setCancelable(false);
					builder.show();
				} else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							TracKing.this);
					builder.setTitle("Payment Failed");
					// Removes every null substring and every pipe before the server's message is
					// shown.
					final String msg = responseStr
							.replace("null", "").replace("|", "");
					builder.setMessage(msg
							+ ". Please contact our Call Center on 08600000000 for assistance.");
					builder.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface arg0, final int arg1) {
									final Intent main_menu = new Intent(TracKing.this, Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main_menu);
								}
							});
					// Retry only closes the dialog, leaving the filled-in form on screen so the
					// user can pay again.
					builder.setNegativeButton("Retry",
							new DialogInterface.OnClickListener() {

								public void onClick(final DialogInterface arg0, final int arg1) {
								}
							});

					builder.setCancelable(false);
					builder.show();
				}
			}
		}

	}

}
