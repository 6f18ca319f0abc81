/*
 * Runs the sign-in screen. On creation a background task reads the local store through
 * NettCashClient; when saved details exist they are copied into Define and the user goes straight
 * to Main. Otherwise onClick normalises and checks the typed phone and 4-digit pin, then
 * LoginAsync sends them as a SOAP login call through sendLoginRequest. The reply is shared through
 * the response field, and onPostExecute either records the number and opens OneTimePassword or
 * shows an error dialog. Define.ISACTIVATIONOPEN, set on success, makes onResume skip straight to
 * the OTP screen.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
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

public class Login extends Activity implements View.OnClickListener
{
	EditText txtPhoneNumber, txtPincode;
	ImageButton btnExit;
	Button btnLogin;
	Button btnRegister;
	CheckBox btnRememberme;

	ProgressDialog pleaseWait;
	/**
	 * Built with this activity as context; DBaccess opens and closes it on a worker thread.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	boolean isBackPressed = false;

	/**
	 * web service objects
	 */
	String phone = null;
	String pincode = null;
	String login_button = "<big> <font color='#FF0000'>Activate</font> </big>";
	String METHOD_NAME = "login";
	/**
	 * Written by sendLoginRequest on the worker thread and read afterwards by
	 * LoginAsync.onPostExecute; null means no reply was stored.
	 */
	SoapPrimitive response = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			DBaccess dBaccess = new DBaccess();
			// Starts before the layout is set; if it finds saved details it launches Main and
			// finishes this screen from the worker thread.
			dBaccess.execute();

			setContentView(R.layout.activity_login);
			initialize();
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
			case R.id.btnExit:
				// System.exit ends the whole process, not just this screen.
				System.exit(0);
				break;

			case R.id.btnRegister:
				intent = new Intent(Login.this, Register.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
				break;

			case R.id.btnLogin:

				phone = null;
				pincode = null;

				phone = txtPhoneNumber.getText().toString();
				pincode = txtPincode.getText().toString();

				// Normalise local numbers (0XXXXXXXXX or 7XXXXXXXX) to the 263 international form
				boolean valid = true;

				// For "0771234567" (10 digits, leading 0) phone becomes "263771234567";
				// "771234567" (9 digits, leading 7) becomes the same. Any other shape, including
				// an already prefixed 263 number, is marked invalid.
				if (phone.length() >= 9)
				{
					if (phone.startsWith("0") && phone.length() == 10)
					{
						phone = "263" + phone.substring(1);
					}
					else if (phone.startsWith("7") && phone.length() == 9)
					{
						phone = "263" + phone;
					}
					else
					{
						valid = false;
					}

					// The pin must be exactly 4 characters, and it is only checked once the phone
					// passed the length test.
					if (pincode.length() != 4)
					{
						valid = false;
					}
				}
				else
				{
					valid = false;
				}

				if (valid)
				{
					LoginAsync loginAsync = new LoginAsync();
					loginAsync.execute();
				}
				else if (phone.length() != 12)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle("Login Failed");
					alert.setMessage("Please enter a valid phone number.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					});

					alert.setCancelable(false);
					alert.show();
				}
				else if (pincode.length() < 4)
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(this);

					alert.setTitle("Login Failed");
					alert.setMessage("Please enter your 4 digit pin.");
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					});

					alert.setCancelable(false);
					alert.show();
				}

				break;
		}
	}

	public void initialize()
	{
		btnExit = (ImageButton) findViewById(R.id.btnExit);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnRegister = (Button) findViewById(R.id.btnRegister);
		txtPhoneNumber = (EditText) findViewById(R.id.loginPhoneNum);
		txtPincode = (EditText) findViewById(R.id.txtpincode);
		btnRememberme = (CheckBox) findViewById(R.id.loginrememberme);
		btnLogin.setText(Html.fromHtml(login_button));
		// The pin box is also cleared in onResume, so a returning user always retypes the pin.
		txtPincode.setText("");

		btnExit.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is reported as handled; other keys go to the default handling.
		boolean consumed = true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				isBackPressed = true;

				super.onPause();
				finish();
				break;

			default:
				consumed = super.onKeyDown(keyCode, event);
				break;
		}

		return consumed;
	}

	/**
	 * Close this activity onPause.
	 *
	 * @see android.app.Activity#onPause
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Any pause, such as opening Register, destroys this screen, so coming back creates a
		// fresh one and runs DBaccess again.
		finish();
	}

	@Override
	protected void onResume()
	{
		// Set after a successful login; while it stays true, any new Login is replaced by the OTP
		// screen at once.
		if (Define.ISACTIVATIONOPEN)
		{
			Intent otpScreen = new Intent(Login.this, OneTimePassword.class);
			otpScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(otpScreen);
			finish();
		}

		// super.onResume still has to run after finish, since Android requires the call.
		super.onResume();

		txtPincode.setText("");
	}

	class LoginAsync extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... phoneNum)
		{
			sendLoginRequest();
			Log.v("Response ", "Getting here");
			return null;
		}

		@Override
		public void onPreExecute()
		{
			super.onPreExecute();
			// Modal and not cancellable, so a second login cannot start until onPostExecute
			// dismisses it.
			pleaseWait = new ProgressDialog(Login.this);
			pleaseWait.setMessage("Please wait...");
			pleaseWait.setIndeterminate(false);
			pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pleaseWait.setCancelable(false);
			pleaseWait.show();
		}

		@Override
		public void onPostExecute(Void result)
		{
			try
			{
				// Dismissing comes first: when response is null the log line throws, and the catch
				// swallows that after the dialog is already gone.
				pleaseWait.dismiss();
				Log.v("Response ", Login.this.response.toString());
			}
			catch (Exception ex)
			{
			}
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing())
			{
				return;
			}

			if (Login.this.response != null)
			{
				// Any reply whose text contains "success" counts as a login; anything else is
				// shown as the failure message.
				if (Login.this.response.toString().contains("success"))
				{
					if (btnRememberme.isChecked())
					{
						try
						{
							// Only the flag is set here; nothing is written through ntClient.
							Define.REMEMBER_ME = true;

							Log.v("Client created", "successful client creation");
						}
						catch (Exception ex)
						{
							Log.v("Sql injection", ex.getMessage());
						}
					}
					else
					{
						try
						{
							Define.REMEMBER_ME = false;
						}
						catch (Exception e)
						{
							Log.v("Sql injection", e.getMessage());
						}

					}
					// set logged in 
					Define.PHONE_NUMBER = phone;
					// The stored number is the normalised 263 form.
					Define.ISACTIVATIONOPEN = true;
					Intent intent = new Intent(Login.this, OneTimePassword.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}
				else
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(Login.this);

					alert.setTitle("Login Failed");

					// Literal "null" text and pipe characters are stripped before display, so
					// "null|Wrong pin" shows as "Wrong pin".
					String msg = response.toString().replace("null", "").replace("|", "");

					alert.setMessage(msg + ". Please contact our Call Center on 08600000000 for assistance.");
					alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					});

					alert.setCancelable(false);
					alert.show();
				}
			}
			else if (response == null)
			{
				// Reached when no reply was stored, such as after an IO or XML parse error in
				// sendLoginRequest.
				AlertDialog.Builder alert = new AlertDialog.Builder(Login.this);

				alert.setTitle("Login Failed");
				alert.setMessage("Please check that you have airtime or data, then try again.");
				alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				});

				alert.setCancelable(false);
				alert.show();
			}
		}
	}

	void sendLoginRequest()
	{
		// Cleared first so a failed call leaves null, which onPostExecute reports as a connection
		// problem.
		response = null;

		SoapObject request = new SoapObject(Define.NAMESPACE, METHOD_NAME);

		PropertyInfo clientPI = new PropertyInfo();
		// The phone goes in the accountholder property and the encoded pin in remoteref.
		clientPI.setName("accountholder");
		clientPI.setValue(phone);
		clientPI.setType(String.class);

		PropertyInfo pincodePI = new PropertyInfo();
		pincodePI.setName("remoteref");
		// The pin is wrapped in a fixed prefix and suffix, then Base64 encoded
		pincode = "<PIN_PREFIX>" + pincode + "<PIN_SUFFIX>";
		// pincode now holds the wrapped value; onClick reloads it from the text box before each
		// request, so the wrapping is never applied twice.
		String encoded = Base64.encodeToString(pincode.getBytes(), Base64.DEFAULT);
		pincodePI.setValue(encoded);
		pincodePI.setType(String.class);

		request.addProperty(clientPI);
		request.addProperty(pincodePI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// The 60000 ms timeout means a stalled call can keep the wait dialog up for about a
		// minute.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
		try
		{
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			// The SOAP 1.1 reply is read as one primitive value; only IO and XML parse errors are
			// caught, and those leave response null.
			response = (SoapPrimitive) envelope.getResponse();
			Log.v("response", response.toString());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}

	}

	class DBaccess extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			try
			{
				ntClient.open();
				int count = ntClient.countData();

				// A non-zero row count means details were saved earlier: they are copied into
				// Define and the user skips the login form entirely.
				if (count != 0)
				{
					Map<String, String> details = ntClient.getData();

					ntClient.close();

					Define.REMEMBER_ME = true;
					Define.PHONE_NUMBER = details.get("Phone_Number");
					Define.METER_NUMBER = details.get("Meter_Number");
					Define.SMARTDOVE_POLICY_NUMBER = details.get("SmartDove_Policy");
					Define.DSTV_REFERENCE = details.get("Dstv_Reference");

					Intent main_menu = new Intent(Login.this, Main.class);
					main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(main_menu);

					Login.this.finish();
				}
				else
				{
					ntClient.close();
				}

			}
			catch (SQLException e)
			{
				// A failure while opening or reading the store calls onUpgrade, and the login form
				// stays on screen.
				ntClient.onUpgrade();
			}
			catch (Exception e)
			{
				ntClient.onUpgrade();
			}

			return null;
		}
	}

	class UIinit extends AsyncTask<String, Void, Void>
	{
		@Override
		protected Void doInBackground(String... params)
		{
			initialize();
			return null;
		}
	}
}
