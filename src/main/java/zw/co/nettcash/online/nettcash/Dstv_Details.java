/*
 * Lets the user pay a chosen subscription package: it checks a reference number and amount, looks
 * the reference up over HTTPS, asks for a PIN, then sends the payment as a SOAP request and
 * reports the outcome in a dialog. The package key arrives in the launching intent and sets the
 * heading, and it is sent again with the payment. Two background tasks must run in order: the
 * lookup fills responseStr, and its PIN dialog stores pincode and only then starts the payment
 * task, which fills response and dstvResponse. Each task's onPostExecute reads these shared fields
 * on the UI thread. A local store reached through ntClient can keep the reference between visits.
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
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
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

/**
 * Single screen that owns the form, both background tasks and the dialogs; leaving it through
 * onPause finishes it, so each visit starts fresh.
 */
public class Dstv_Details extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	Button btnDoPayment;
	TextView txtRefNumber, txtAmount, txtDstvTitle;
	CheckBox rememberRef;

	String pincode;
	ProgressDialog pleaseWait;
	Bundle data;
	AlertDialog alertDialog;

	/**
	 * Local store; every use below wraps a single call between open() and close() inside a try
	 * that only catches SQLException.
	 */
	NettCashClient ntClient = new NettCashClient(this);

	/**
	 * METHODNAME is the SOAP operation name; method holds the package key read from the intent
	 * extras, used both for the heading and as the methodName property of the payment request.
	 */
	String METHODNAME = "dstvpayment"/* method to call on web service */, method = null;

	/**
	 * Text form of the SOAP reply, set in AsyncDstvPayment.onPostExecute; it stays null when the
	 * call failed.
	 */
	String dstvResponse = null;

	/**
	 * Raw SOAP reply written by sendDstvPaymentRequest on the background thread.
	 */
	SoapPrimitive response = null;

	/**
	 * Lookup reply: null after any exception, empty when the server returned no text, otherwise
	 * the whole reply joined into one string.
	 */
	String responseStr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dstv__details);

		initializeElements();

		// The extras must carry a "methodname" entry naming the package key.
		data = getIntent().getExtras();

		if (data != null)
			method = data.get("methodname").toString();
		else {
			// Without extras there is no package to pay, so it opens the main screen and returns
			// before the heading or the stored reference are touched.
			Intent main = new Intent(Dstv_Details.this, Main.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main);
			return;
		}

		intializeTitle(method);

		// Only when the remember option is on is the stored reference loaded; otherwise the
		// checkbox is hidden and stays unchecked.
		if (Define.REMEMBER_ME)
			checkDstvReferenceNumberInDB();
		else
			rememberRef.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	private void intializeTitle(String dstvPackage) {
		// Maps each known package key to a large white HTML heading, e.g. "familypvr" gives the
		// Family PVR heading; a key not listed leaves the heading as the layout set it.
		switch (dstvPackage) {
		case "accessnormal":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Access Normal</font></big>"));
			break;
		case "accesspvr":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Access PVR</font></big>"));
			break;
		case "accesspvrhd":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Access PVR HD</font></big>"));
			break;
		case "accessextraview":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Access XtraView</font></big>"));
			break;
		case "familynormal":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Family Normal</font></big>"));
			break;
		case "familypvr":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Family PVR</font></big>"));
			break;
		case "familypvrhd":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Family PVR HD</font></big>"));
			break;
		case "familyextraview":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Family XtraView</font></big>"));
			break;
		case "compactnormal":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Normal</font></big>"));
			break;
		case "compactpvr":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact PVR</font></big>"));
			break;
		case "compactpvrhd":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact PVR HD</font></big>"));
			break;
		case "compactextraview":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact XtraView</font></big>"));
			break;
		case "compactplusnormal":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Plus Normal</font></big>"));
			break;
		case "compactpluspvr":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Plus PVR</font></big>"));
			break;
		case "compactpluspvrhd":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Plus PVR HD</font></big>"));
			break;
		case "compactplusextraview":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Plus XtraView</font></big>"));
			break;
		case "premiumnormal":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Premium Normal</font></big>"));
			break;
		case "premiumpvr":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Premium PVR</font></big>"));
			break;
		case "premiumpvrhd":
			txtDstvTitle.setText(Html
					.fromHtml("<big><font color=\"#FFFFFF\">DStv Premium PVR HD</font></big>"));
			break;
		case "premiumextraview":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv Premium XtraView</font></big>"));
			break;
		case "asiakunormal":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv Indian Normal</font></big>"));
			break;
		case "asiakupvr":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv Indian PVR</font></big>"));
			break;
		case "asiakupvrhd":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv Indian PVR HD</font></big>"));
			break;
		case "asiakuextraview":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv Indian XtraView</font></big>"));
			break;
		case "boxofficenormal":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv BoxOffice Normal</font></big>"));
			break;
		case "boxofficepvr":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv BoxOffice PVR</font></big>"));
			break;
		case "boxofficepvrhd":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv BoxOffice PVR HD</font></big>"));
			break;
		case "boxofficeextraview":
			txtDstvTitle
					.setText(Html
							.fromHtml("<big><font color=\"#FFFFFF\">DStv BoxOffice XtraView</font></big>"));
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the back button and the pay button, the only two views given this listener.
		switch (v.getId()) {
		case R.id.btnBack:
			Intent dstv_service = new Intent(Dstv_Details.this,
					Dstv_Services.class);
			dstv_service.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(dstv_service);
			break;

		case R.id.btnDstvPayment:
			boolean valid = validateInput();

			if (valid) {
				// Stored globally because sendDstvPaymentRequest reads the reference from Define,
				// not from the text field.
				Define.DSTV_REFERENCE = txtRefNumber.getText().toString();

				// A ticked box saves the typed reference; an unticked box stores null, so a
				// previously saved reference is cleared.
				if (rememberRef.isChecked())
					updateDatabase();
				else if (!rememberRef.isChecked())
					try {
						ntClient.open();
						ntClient.updateClientDSTVReference(null);
						ntClient.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}

				// Starts the lookup only; the payment itself is sent later, from the PIN dialog
				// this task shows.
				AsyncCustomerInformation ci = new AsyncCustomerInformation();
				ci.execute();
			} else {
				// The dialog only closes; the form keeps its input for correction.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please make sure your DStv reference number is correct and the amount is bn the range between $1.00 and $2 500.00");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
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
	 * Rules: both fields non-empty, reference exactly 8 characters, amount a number from 1.00 to
	 * 2500.00 inclusive. E.g. "12345678" with "0.99" fails, with "2500" passes, and "abc" fails
	 * through NumberFormatException. The amount is still parsed after a bad reference length, but
	 * the result stays false.
	 */
	private boolean validateInput() {
		boolean valid = true;

		if (txtRefNumber.getText().toString().isEmpty()
				|| txtAmount.getText().toString().isEmpty())
			valid = false;
		else {
			if (txtRefNumber.getText().toString().length() != 8) {
				valid = false;
			}

			try {
				if (Double.parseDouble(txtAmount.getText().toString()) < 1.00
						|| Double.parseDouble(txtAmount.getText().toString()) > 2500.00)
					valid = false;
			} catch (NumberFormatException e) {
				valid = false;
			}
		}

		return valid;
	}

	/**
	 * Pre-fills the reference and ticks the box only when the stored map holds a "Dstv_Reference"
	 * value.
	 */
	private void checkDstvReferenceNumberInDB() {
		try {
			ntClient.open();
			Map<String, String> data = ntClient.getData();

			if (data.get("Dstv_Reference") != null) {
				txtRefNumber.setText(data.get("Dstv_Reference"));
				rememberRef.setChecked(true);
			}

			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the current reference text; a SQLException is printed and the payment still proceeds.
	 */
	private void updateDatabase() {
		try {
			ntClient.open();
			ntClient.updateClientDSTVReference(txtRefNumber.getText()
					.toString());
			ntClient.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the views by id and registers this activity as click listener on the two buttons.
	 */
	private void initializeElements() {
		btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		btnDoPayment = (Button) this.findViewById(R.id.btnDstvPayment);
		txtRefNumber = (TextView) this
				.findViewById(R.id.txtDstvReferenceNumber);
		txtAmount = (TextView) this.findViewById(R.id.txtDSTVAmount);
		rememberRef = (CheckBox) this.findViewById(R.id.chckBoxRememberDstv);
		txtDstvTitle = (TextView) this.findViewById(R.id.txtDstvTitle);

		btnBack.setOnClickListener(this);
		btnDoPayment.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back goes to the services screen instead of just closing this one; returning true
		// consumes the key so the default handling does not also run.
		case KeyEvent.KEYCODE_BACK: {
			Intent dstv_service = new Intent(Dstv_Details.this,
					Dstv_Services.class);
			dstv_service.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(dstv_service);
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Closes the PIN dialog if one was created and finishes the screen either way. alertDialog is
	 * assigned only once a lookup reply is shown, so before that the dismiss call throws and the
	 * catch finishes instead.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			alertDialog.dismiss();
		} catch (Exception e) {
			this.finish();
		}
		this.finish();
	}

	/**
	 * Runs the SOAP payment off the UI thread behind a non-cancelable spinner, then turns the
	 * reply into one of three dialogs.
	 */
	class AsyncDstvPayment extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {
			sendDstvPaymentRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Dstv_Details.this);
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

			// sendDstvPaymentRequest clears both fields first, so a failed call leaves
			// dstvResponse null here rather than an earlier reply.
			if (response != null) {
				dstvResponse = response.toString();
			}

			// No reply at all is treated as a connection problem.
			if (dstvResponse == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main = new Intent(Dstv_Details.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(false);
				builder.show();
			} else if (dstvResponse.contains("success")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Payment Successful");
				builder.setMessage("Your DStv payment was successful. Thank you for using NettCash");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main = new Intent(Dstv_Details.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(false);
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Payment Failed");
				// Removes the text "null" and every "|" from the server message before showing it,
				// e.g. "nullAccount blocked|" becomes "Account blocked".
				String msg = dstvResponse.replace("null", "");
				msg = msg.replace("|", "");
				builder.setMessage(msg
						+ ". Please contact our Call Center on 08670000000 for assistance.");
				builder.setPositiveButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main_menu = new Intent(
										Dstv_Details.this, Main.class);
								main_menu
										.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main_menu);
							}
						});
				// Retry only closes the dialog, leaving the form filled so the user can press pay
				// again.
				builder.setNegativeButton("Retry",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Fetches the holder details for the reference with an HTTPS GET, then either reports a
	 * problem or shows the details with a PIN prompt.
	 */
	class AsyncCustomerInformation extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			try {
				// The reference is URL-encoded as UTF-8 so any character typed stays inside the
				// query value.
				String url = Define.PHP_SERVER
						+ "/dstv/dstv_customerinformation.php?referencenumber="
						+ URLEncoder.encode(txtRefNumber.getText().toString(), "UTF-8");

				// Create a URL for the desired page
				URL myurl = new URL(url);

				// Read all the text returned by the server
				HttpsURLConnection con = (HttpsURLConnection) myurl
						.openConnection();

				InputStream ins = con.getInputStream();
				InputStreamReader isr = new InputStreamReader(ins);
				BufferedReader in = new BufferedReader(isr);

				String inputLine;

				// each lookup reads its own reply; an empty one is an unknown reference
				responseStr = "";
				// Lines are joined without separators, so a multi-line reply becomes one string.
				while ((inputLine = in.readLine()) != null) {
					responseStr += inputLine;
				}
				in.close();
				con.disconnect();
			} catch (Exception e) {
				// Any failure, from building the URL to reading, becomes null so onPostExecute can
				// tell it apart from an empty reply.
				responseStr = null;
			}

			return null;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			pleaseWait = new ProgressDialog(Dstv_Details.this);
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

			// Null means the request failed; unlike the other dialogs this one can be dismissed
			// with the back key.
			if (responseStr == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main = new Intent(Dstv_Details.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(true);
				builder.show();
			} else if (responseStr.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Invalid Details");
				builder.setMessage("Please check that the reference number you entered is correct.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
							}
						});
				builder.setCancelable(false);
				builder.show();
			} else if (responseStr != null) {
				LayoutInflater li = LayoutInflater.from(Dstv_Details.this);
				View passcode_prompt = li.inflate(
						R.layout.activity_password__prompt, null);

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						Dstv_Details.this);

				// set the pin prompt layout on the dialog builder
				alertDialogBuilder.setView(passcode_prompt);

				final EditText pin = (EditText) passcode_prompt
						.findViewById(R.id.txtpincode);

				final TextView prompter = (TextView) passcode_prompt
						.findViewById(R.id.prompter);

				// The reply is split on literal "|" characters (escaped because split takes a
				// regex) and needs at least three fields: holder text, due amount and due date.
				// E.g. "nullHOLDER|45.00|DUE" shows "HOLDER", "Due Amount: $ 45.00" and "Due Date:
				// DUE".
				String[] data = responseStr.split("\\|");
				prompter.setText(data[0].replace("null", "") + "\nDue Amount: $ "
						+ data[1] + "\nDue Date: " + data[2]
						+ "\n\nPlease enter your pin:");

				alertDialogBuilder.setCancelable(false);

				alertDialogBuilder.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The PIN is read only when Continue is pressed, then the payment
								// task starts and uses it.
								pincode = pin.getText().toString();
								AsyncDstvPayment task = new AsyncDstvPayment();
								task.execute();
							}
						});

				alertDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel drops the PIN so nothing is sent.
								pincode = null;
							}
						});

				// create alert dialog
				alertDialog = alertDialogBuilder.create();

				// enable "Continue" only once a 4-digit pin is entered
				alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					// The positive button exists only once the dialog is shown, so it is disabled
					// here and a watcher re-enables it only while the PIN is exactly 4 characters:
					// "123" keeps it off, "1234" turns it on, and deleting a digit turns it off
					// again.
					@Override
					public void onShow(final DialogInterface dialog) {
						((AlertDialog) dialog).getButton(
								AlertDialog.BUTTON_POSITIVE).setEnabled(false);

						pin.addTextChangedListener(new TextWatcher() {
							@Override
							public void onTextChanged(CharSequence s,
									int start, int before, int count) {
							}

							@Override
							public void beforeTextChanged(CharSequence s,
									int start, int count, int after) {
							}

							@Override
							public void afterTextChanged(Editable s) {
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

				// show it
				alertDialog.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						Dstv_Details.this);
				builder.setTitle("Payment Failed");
				builder.setMessage("A general error has occured. Please try again later.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent main = new Intent(Dstv_Details.this,
										Main.class);
								main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(main);
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}

	/**
	 * Builds and sends the payment SOAP call; it runs on the AsyncDstvPayment background thread
	 * and leaves its result only in the response field.
	 */
	private void sendDstvPaymentRequest() {
		// Cleared before the call so a failure cannot surface an earlier payment's reply.
		response = null;
		dstvResponse = null;
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		// property which holds input parameters
		PropertyInfo accontHolder = new PropertyInfo();
		// Set Name
		accontHolder.setName("accountholder");
		// Set Value
		accontHolder.setValue(Define.PHONE_NUMBER);
		// Set dataType
		accontHolder.setType(String.class);

		PropertyInfo referencePI = new PropertyInfo();
		referencePI.setName("dstvReference");
		referencePI.setValue(Define.DSTV_REFERENCE);
		referencePI.setType(String.class);

		PropertyInfo amount = new PropertyInfo();
		amount.setName("amount");
		// Sent as whole cents; rounding absorbs floating-point error, e.g. "19.99" gives
		// 1998.9999999999998 before Math.round makes it 1999.
		amount.setValue(""
				+ Math.round(Double.parseDouble(txtAmount.getText().toString()) * 100));
		amount.setType(String.class);

		PropertyInfo pin = new PropertyInfo();
		pin.setName("remoteref");
		// Set Value: pin wrapped in fixed padding, then Base64-encoded
		pincode = "PIN_PREFIX_PLACEHOLDER" + pincode + "PIN_SUFFIX_PLACEHOLDER";
		String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		pin.setValue(encoded);
		// Set dataType
		pin.setType(String.class);

		PropertyInfo methodPI = new PropertyInfo();
		methodPI.setName("methodName");
		methodPI.setValue(method);
		methodPI.setType(String.class);

		// Properties are serialized in the order they are added, so the PIN goes second, after the
		// account holder.
		request.addProperty(accontHolder);
		request.addProperty(pin);
		request.addProperty(referencePI);
		request.addProperty(amount);
		request.addProperty(methodPI);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// The SOAP call uses a 60000 ms (60 second) timeout.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			// The reply is expected to be a single primitive value. IO and XML parse errors are
			// only printed, leaving response null so onPostExecute shows the connection failure
			// dialog.
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response", response.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
}
