/*
 * Collects first name, last name, ID number and phone number, checks them, and rewrites the phone
 * into a 263-prefixed form. It then sends a "register" SOAP call through RegisterClientAsync.
 * onClick fills the name, surname, phone and id_num fields, and sendRegisterRequest stores the
 * reply in the shared response field on the background thread. onPostExecute matches that reply
 * text against known phrases to choose between Main, a fresh Register screen or Login; only the
 * success path records the client in the local NettCashClient store. Both back routes open Login,
 * and onPause finishes the screen.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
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

public class Register extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	Button btnCancelReg;
	Button btnRegister;
	NettCashClient ntClient = new NettCashClient(this);
	EditText phone_number, firstname, lastname, id_number;
	boolean isBackPressed = false;
	String name = "";
	String surname = "";
	String phone = "";
	String id_num = "";
	/**
	 * HTML markup that initializeElements renders on the register button through Html.fromHtml.
	 */
	String register_text = "<big> <font color='#FF0000'>Register</font> </big>";
	String METHOD_NAME = "register";
	/**
	 * Set by sendRegisterRequest on the background thread and read by onPostExecute; null stands
	 * for a failed call.
	 */
	SoapPrimitive response = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		this.initializeElements();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.btnCancelAction();
			break;

		case R.id.btnRegister:
			boolean valid = true;
			name = firstname.getText().toString();
			surname = lastname.getText().toString();
			phone = phone_number.getText().toString();
			id_num = id_number.getText().toString();
			// Each rule only clears valid, so every field is checked, but one generic message
			// covers all failures.
			if (name.length() == 0) {
				valid = false;
			}
			if (surname.length() == 0) {
				valid = false;
			}
			if (id_num.length() < 5) {
				valid = false;
			}
			// Rewrites local formats to the 263 prefix: a ten-character 0XXXXXXXXX becomes
			// 263XXXXXXXXX, and a nine-character 7XXXXXXXX becomes 2637XXXXXXXX. Anything else of
			// nine or more characters, such as a number already starting with 263, is rejected.
			// Only the length and the first character are checked.
			if (phone.length() >= 9) {
				if (phone.startsWith("0") && phone.length() == 10) {
					phone = "263" + phone.substring(1);
				} else if (phone.startsWith("7") && phone.length() == 9) {
					phone = "263" + phone;
				} else {
					valid = false;
				}

			} else {
				valid = false;
			}
			if (valid) {
				RegisterClientAsync task = new RegisterClientAsync();
				task.execute();
			} else {
				// A plain Dialog with a TextView body; it can be dismissed, and the typed details
				// stay in the form.
				Dialog d = new Dialog(this);
				d.setTitle("Registration failed.");
				TextView tv = new TextView(this);
				tv.setText("Please complete all the details correctly");
				d.setContentView(tv);
				d.show();
			}
			break;
		}
	}

	/**
	 * Sends the phone as rewritten in onClick, but reads the names and ID number straight from the
	 * fields again, as typed.
	 */
	void sendRegisterRequest() {
		// Construct the SOAP request object and pass the method name
		SoapObject request = new SoapObject(Define.NAMESPACE, METHOD_NAME);
		// Cleared before the call so that a failure leaves null rather than a previous reply.
		response = null;

		PropertyInfo clientPI = new PropertyInfo();
		clientPI.setName("client");
		clientPI.setValue(phone);
		clientPI.setType(String.class);

		PropertyInfo firstNamePI = new PropertyInfo();
		firstNamePI.setName("firstname");
		firstNamePI.setValue(firstname.getText().toString());
		firstNamePI.setType(String.class);

		PropertyInfo lastnamePI = new PropertyInfo();
		lastnamePI.setName("lastname");
		lastnamePI.setValue(lastname.getText().toString());
		lastnamePI.setType(String.class);

		PropertyInfo idnumberPI = new PropertyInfo();
		idnumberPI.setName("id_number");
		idnumberPI.setValue(id_number.getText().toString());
		idnumberPI.setType(String.class);

		request.addProperty(clientPI);
		request.addProperty(firstNamePI);
		request.addProperty(lastnamePI);
		request.addProperty(idnumberPI);

		// Create envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// set output SOAP object
		envelope.setOutputSoapObject(request);

		// No timeout argument is given here, unlike the 60000 ms passed in the payment screen.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);

			response = (SoapPrimitive) envelope.getResponse();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the back button and the hardware back key; NO_HISTORY keeps Login off the back
	 * stack once it is left.
	 */
	private void btnCancelAction() {
		Intent login = new Intent(this, Login.class);
		login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(login);
	}

	void initializeElements() {

		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnRegister = (Button) this.findViewById(R.id.btnRegister);
		this.phone_number = (EditText) this
				.findViewById(R.id.registerPhoneNumber);
		this.firstname = (EditText) this.findViewById(R.id.loginName);
		this.lastname = (EditText) this.findViewById(R.id.loginLastName);
		this.id_number = (EditText) this.findViewById(R.id.loginID);

		this.btnRegister.setText(Html.fromHtml(register_text));

		this.btnBack.setOnClickListener(this);
		this.btnRegister.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts as true so the back key is reported as consumed; other keys take the default
		// handling's result.
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isBackPressed = true;
			this.btnCancelAction();
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on every pause discards the entered details whenever another screen comes
		// forward, including the screens the result dialogs open.
		finish();
	}

	/**
	 * Shows a non-cancelable "Please wait" dialog, runs sendRegisterRequest in the background,
	 * then turns the reply into a dialog on the UI thread.
	 */
	class RegisterClientAsync extends AsyncTask<String, Void, Void> {
		Dialog d;

		@Override
		protected Void doInBackground(String... params) {
			sendRegisterRequest();
			return null;
		}

		@Override
		public void onPreExecute() {
			d = new Dialog(Register.this);
			d.setTitle("Sending Request.");
			TextView tv = new TextView(Register.this);
			tv.setText("Please wait");
			d.setCancelable(false);
			d.setContentView(tv);
			d.show();

		}

		@Override
		public void onPostExecute(Void result) {
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}

			if (d != null) {
				d.dismiss();
			}

			if (response != null) {
				// The checks run in this order and use contains, so a reply holding more than one
				// phrase takes the first matching branch.
				if (response.toString().contains("client already exists")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Register.this);
					builder.setTitle("Registration failed");
					builder.setMessage("This number has already been registered with NettCash.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent main_menu = new Intent(
											Register.this, Main.class);
									// An existing account still sets the global phone number and
									// opens Main, but no local client record is created on this
									// path.
									Define.PHONE_NUMBER = phone;
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});
					builder.setCancelable(false);
					builder.show();
				} else
				
				if (response.toString().contains("Bad phone number")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Register.this);
					builder.setTitle("Registration failed");
					builder.setMessage("Please enter a valid phone number");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent register = new Intent(
											Register.this, Register.class);
									register
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(register);
								}
							});
					builder.setCancelable(false);
					builder.show();
				} else if (response.toString().contains("bad password")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Register.this);
					builder.setTitle("Registration failed");
					builder.setMessage("Please enter a valid phone number");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent register = new Intent(
											Register.this, Register.class);
									register
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(register);
								}
							});
					builder.setCancelable(false);
					builder.show();
				} else if (response.toString().contains("success")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Register.this);
					builder.setTitle("Registration complete.");
					builder.setMessage("An sms with your temporary passcode has been sent to your phone. Do you want to continue to the main menu?");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// Any failure while creating the local client is swallowed, so
									// the phone number is still set and Main still opens.
									try {
										ntClient.open();
										ntClient.createClient(phone);
										ntClient.close();
									} catch (Exception e) {
									}
									Define.PHONE_NUMBER = phone;
									Intent main_menu = new Intent(
											Register.this, Main.class);
									main_menu
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(main_menu);
								}
							});
					// Cancel after a successful registration returns to Login without storing the
					// client locally or setting Define.PHONE_NUMBER.
					builder.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent login = new Intent(Register.this,
											Login.class);
									login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(login);
								}
							});
					builder.setCancelable(false);
					builder.show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							Register.this);
					builder.setTitle("Registration failed");
					builder.setMessage("A general error has occured, please try again later.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									Intent register = new Intent(
											Register.this, Register.class);
									register
											.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
									startActivity(register);
								}
							});
					// Unlike the other result dialogs this one can be cancelled; dismissing it
					// without OK leaves the user on this screen.
					builder.setCancelable(true);
					builder.show();
				}
			} else if (response == null) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						Register.this);
				builder.setTitle("Registration request failed");
				builder.setMessage("Please check that you have airtime or data, then try again.");
				builder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								Intent register = new Intent(Register.this,
										Register.class);
								register.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
								startActivity(register);
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
}
