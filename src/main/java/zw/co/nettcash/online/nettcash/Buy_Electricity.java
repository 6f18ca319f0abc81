/*
 * Lets the user look up an electricity meter's customer details before paying, in one of three
 * modes taken from the "method" intent extra: new token, last token or token resend. The mode sets
 * the title, whether the amount field is shown, and how the amount is checked. On a valid request
 * the meter number is saved or cleared in the local client store, and AsyncElectricity calls the
 * HTTPS customer-information service off the UI thread. The worker leaves its results in shared
 * fields: responseStr, zetdcResponse and the client name, number and address fields. onPostExecute
 * then reads them and shows either a failure dialog or the Confirm_Electricity screen.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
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
import java.sql.SQLException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself as the click listener for both buttons, so onClick tells them apart by view id.
 */
public class Buy_Electricity extends Activity implements View.OnClickListener {
	
	//Initiate buttons
	ImageButton btnBack;
	Button btnRequestInfo;
	EditText txtMeterNumber, txtAmount;
	CheckBox chkBoxRememberMeter;
	TextView txtTitle;
	
	//Initiate ProgressDialog
	ProgressDialog pleaseWait;
	
	
	// Initiate variables and constants
	NettCashClient ntClient = new NettCashClient(this);
	boolean isBtnSendPressed = false;
	Bundle data = null;
	String METHODNAME = null;
	SoapPrimitive response = null;
	String responseStr = null;
	/**
	 * These fields are written by the background request and read by onPostExecute. acc_holder is
	 * never reassigned in this class, so it always goes to the next screen as an empty string.
	 */
	String acc_holder = "", meter_num = "", amt = "", request = "", retref = "", terminalId = "", castdata = "", getUrl = "", zetdcResponse = "", details="",
			clientAddress = "", clientNumber = "", clientName = "";
	
	//Labels
	String zetdc_label = "<medium> <font color='#FFFFFF'>New Electricity Token</font> </big>";
	String zetdcLastToken_label = "<medium> <font color='#FFFFFF'>Last Electricity Token</font> </medium>";
	String zetdcResend_label = "<medium> <font color='#FFFFFF'>Electricity Token Resend</font> </medium>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy__electricity);
		
		//get bundle information
		data = getIntent().getExtras();
		//check if bundle is not empty
		if(data != null)
		{
			// The screen needs the "method" extra, because initializeElements and
			// validateUserInput call equals on METHODNAME without a null check.
			METHODNAME = data.get("method").toString();
		}

		// Must run before checkMeterNumberInDB, which writes into the meter field and checkbox
		// that this method looks up.
		initializeElements();
		if(Define.REMEMBER_ME)
		{
			checkMeterNumberInDB();
		}
		else
		{
			chkBoxRememberMeter.setVisibility(View.GONE);
		}
	}
	/**
	 * Prefills the meter field and ticks the checkbox only when the store's map has a non-null
	 * "Meter_Number" entry; a SQLException is only printed.
	 */
	private void checkMeterNumberInDB()
	{
		try
		{
			ntClient.open();
			Map<String, String> data = ntClient.getData();
			
			if(data.get("Meter_Number") != null)
			{
				txtMeterNumber.setText(data.get("Meter_Number"));
				chkBoxRememberMeter.setChecked(true);
			}
			ntClient.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * The back button and the hardware back key both open Zetdc_Services the same way.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent zetdc_services = new Intent(Buy_Electricity.this, Zetdc_Services.class);
			zetdc_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(zetdc_services);
			break;
			
		// The checkbox state decides whether the entered meter is stored or the stored one is
		// cleared, by passing null. This happens before the request is sent.
		case R.id.btnElectricityCustInfoRequest:
			boolean valid = validateUserInput();
			if(valid)
			{
				if(chkBoxRememberMeter.isChecked())
				{
					updateDatabase();
				}
				else if(!chkBoxRememberMeter.isChecked())
				{
					try
					{
						ntClient.open();
						ntClient.updateClientZTDC(null);
						ntClient.close();
					}
					catch(SQLException e)
					{
						e.printStackTrace();
					}
				}

				//get device id
				TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
				// The device id is sent to the service as the terminal id query parameter.
				terminalId = telephonyManager.getDeviceId(); 
				//Initiate METER_NUMBER with the entered meter details
				Define.METER_NUMBER = txtMeterNumber.getText().toString();

				AsyncElectricity task = new AsyncElectricity();
				task.execute();
			}
			break;
			
		default:
			break;
		}
	}
	/**
	 * Builds a SOAP 1.1 request named after METHODNAME with terminalID and meterNumber properties,
	 * posts it to Define.URL, and parses the reply the same way as sendElectricityRequestHttp.
	 */
	public void sendElectricityRequestSoap()
	{
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo terminalPI= new PropertyInfo();
		terminalPI.setName("terminalID");
		terminalPI.setValue(terminalId);
		terminalPI.setType(String.class);

		PropertyInfo meterPI= new PropertyInfo();
		meterPI.setName("meterNumber");
		meterPI.setValue(txtMeterNumber.getText().toString());
		meterPI.setType(String.class);

		request.addProperty(terminalPI);
		request.addProperty(meterPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL);

		try
		{
			httpTransportSE.call(Define.SOAP_ACTION, envelope);

			// The cast expects the service to answer with a single simple string value.
			response = (SoapPrimitive) envelope.getResponse();

			responseStr = response.toString();
			// Reset first, because onPostExecute treats a null zetdcResponse as success.
			zetdcResponse = null;
			if(responseStr == null)
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("PPE00016"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("General Error"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("Merchant host system is not available"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("A timeout occurred"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else
			{
				//split the string into customer details an meter details
				String custDetails[] = responseStr.split("\\*", -1);

				// Reading index 3 needs at least three '*' separators in the reply. The limit of
				// -1 keeps trailing empty sections, so "a|b*w|x|y|z**" still yields four.
				String custNameNum = custDetails[0];
				String custAddresses = custDetails[1];
				String custDetail2 = custDetails[2];
				String custDetail3 = custDetails[3];

				if(custNameNum != null)
				{
					String cNameNum[] = custNameNum.split("\\|", -1);
					// The first section must hold at least one '|'. Both a missing value and the
					// literal text "null" become "". For example, "A|null" gives clientName "A"
					// and clientNumber "".
					for(int x=0; x < 2; x++)
					{
						if(cNameNum[x] == null || cNameNum[x].equalsIgnoreCase("null"))
						{
							cNameNum[x] = "";
						}
					}
					clientName = cNameNum[0];
					clientNumber = cNameNum[1];
				}

				if(custAddresses != null)
				{
					String cAddresses[] = custAddresses.split("\\|", -1);
					//change "null" values to empty values
					for(int x=0; x < 4; x++)
					{
						if(cAddresses[x] == null || cAddresses[x].equalsIgnoreCase("null"))
						{
							cAddresses[x] = "";
						}
					}

					// For example, the section "L1|null|L3|L4" becomes "L1\n\nL3\nL4\n", one line
					// per field with blanks kept.
					clientAddress = cAddresses[0] + "\n" + cAddresses[1] + "\n" + cAddresses[2] + "\n" + cAddresses[3] + "\n";
				}
				//amount requested
				amt = txtAmount.getText().toString();
				//meter number
				meter_num = txtMeterNumber.getText().toString();

			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (SoapFault soapFault)
		{
			soapFault.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the terminal id and meter number as query parameters over HTTPS and collects the whole
	 * body. Known error texts mark the service as unavailable, and so does any reply without
	 * "ZETDC". Any other reply is split into name, number and address as in the SOAP variant.
	 */
	public void sendElectricityRequestHttp()
	{	
		String httpsURL = Define.PHP_SERVER+"/zetdc/customerInformation_live.php" +
				"?terminalid="+terminalId +"&meterNumber="+ txtMeterNumber.getText().toString();
		// Each request reads its own reply; an empty one stays null
		responseStr = null;
		try
		{
			URL myurl = new URL(httpsURL);
			HttpsURLConnection con = (HttpsURLConnection) myurl.openConnection();
			InputStream ins = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(ins);
			BufferedReader in = new BufferedReader(isr);
			String inputLine;

			while ((inputLine = in.readLine()) != null)
			{
				// Lines are joined with no separator. If the body has no lines, responseStr stays
				// null, which onPostExecute reports as a connectivity problem.
				responseStr = (responseStr == null ? "" : responseStr) + inputLine;
			}
			in.close();
			con.disconnect();
			Log.v("Response string http", responseStr);
			zetdcResponse = null;
			if(responseStr == null)
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("PPE00118"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("General Error"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("Merchant host system is not available"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("Merchant host system is not available"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("SOAP-ERROR"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("A timeout occurred"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(responseStr.contains("Transaction has timed out"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else if(!responseStr.contains("ZETDC"))
			{
				zetdcResponse = "Service Unavailable";
			}
			else
			{
				Log.v("resoinse   ", responseStr);

				//split the string into customer details an meter details
				String custDetails[] = responseStr.split("\\*", -1);

				String custNameNum = custDetails[0];
				String custAddresses = custDetails[1];
				String custDetail2 = custDetails[2];
				String custDetail3 = custDetails[3];

				if(custNameNum != null)
				{
					String cNameNum[] = custNameNum.split("\\|", -1);
					for(int x=0; x < 2; x++)
					{
						if(cNameNum[x] == null || cNameNum[x].equalsIgnoreCase("null"))
						{
							cNameNum[x] = "";
						}
					}
					// This also strips "null" embedded inside the name. For example, "A null"
					// becomes "A ".
					clientName = cNameNum[0].replace("null", "");
					clientNumber = cNameNum[1];
				}

				if(custAddresses != null)
				{
					String cAddresses[] = custAddresses.split("\\|", -1);
					//change "null" values to empty values
					for(int x=0; x < 4; x++)
					{
						if(cAddresses[x] == null || cAddresses[x].equalsIgnoreCase("null"))
						{
							cAddresses[x] = "";
						}
					}

					clientAddress = cAddresses[0] + "\n" + cAddresses[1] + "\n" + cAddresses[2] + "\n" + cAddresses[3] + "\n";
				}
				//amount requested
				amt = txtAmount.getText().toString();
				//meter number
				meter_num = txtMeterNumber.getText().toString();
			}
		}
		catch(Exception e)
		{
			// a reply that could not be read or split is a failure, not empty customer details
			zetdcResponse = "Service Unavailable";
		}
	}
	/**
	 * Stores the meter number currently in the field; a SQLException is only printed.
	 */
	private void updateDatabase()
	{
		try
		{
			ntClient.open();
			ntClient.updateClientZTDC(txtMeterNumber.getText().toString());
			ntClient.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns true only when the meter number is exactly 11 characters and the amount is
	 * acceptable. Otherwise it shows a non-cancelable dialog whose message names the failing field
	 * or fields, and the OK button just closes it.
	 */
	private boolean validateUserInput()
	{
		boolean valid = true;
		boolean amountValid = true;
		boolean meterValid = true;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Invalid Details");

		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{

			}
		});

		String msg = "";
		// In last-token mode the amount field is hidden, so it is filled with "0.00" here to pass
		// the empty check below.
		if(METHODNAME.equals("zetdclasttoken"))
		{
			txtAmount.setText("0.00");
			amt = "0";
		}
		//check that meter number is not blank
		if(txtMeterNumber.getText().toString().isEmpty())
		{
			meterValid = false;
		}
		else if(txtMeterNumber.getText().toString().length() != 11)
		{
			meterValid = false;
		}
		
		if(txtAmount.getText().toString().isEmpty())
		{
			amountValid = false;
		}
		else if(!METHODNAME.equals("zetdclasttoken"))
		{
			try
			{
				// Both bounds are inclusive: "2" and "10000" pass, "1.99" and "10000.01" fail, and
				// non-numeric text fails through the catch.
				if(Double.parseDouble(txtAmount.getText().toString()) < 2 || Double.parseDouble(txtAmount.getText().toString()) > 10000)
				{
					amountValid = false;
				}
			}
			catch(NumberFormatException e)
			{
				amountValid = false;
			}
		}
		
		// When both fields fail, one combined message is shown instead of two dialogs.
		if(!meterValid && !amountValid)
		{
			valid = false;
			msg = "Please enter a valid meter number and amount between $2 and $10 000";
		}
		else if(!meterValid)
		{
			valid = false;
			msg = "Please enter a valid meter number.";
		}
		else if(!amountValid)
		{
			valid = false;
			msg = "Please enter a valid amount between $2 and $10 000.";
		}

		if(!valid)
		{
			builder.setMessage(msg);
			builder.setCancelable(false);
			builder.show();
		}

		return valid;
	}
	
	/**
	 * Binds the views and sets the title for the three known modes. For any other mode the title
	 * from the layout stays in place.
	 */
	private void initializeElements()
	{
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnRequestInfo = (Button) findViewById(R.id.btnElectricityCustInfoRequest);
		
		txtMeterNumber = (EditText) findViewById(R.id.txtMeterNumber);
		txtAmount = (EditText) findViewById(R.id.txtZetdcAmount);
		
		chkBoxRememberMeter = (CheckBox) findViewById(R.id.chckBoxRememberMeter);
		
		txtTitle = (TextView) findViewById(R.id.textView6);
		
		if(METHODNAME.equals("zetdclasttoken"))
		{
			TextView txt = (TextView) findViewById(R.id.textView10);
			txtAmount.setVisibility(View.INVISIBLE);
			txt.setVisibility(View.INVISIBLE);
		}
		
		if(METHODNAME.equals("zetdc"))
		{
			txtTitle.setText(Html.fromHtml(zetdc_label));
		}
		else if(METHODNAME.equals("zetdclasttoken"))
		{
			txtTitle.setText(Html.fromHtml(zetdcLastToken_label));	
		}
		else if(METHODNAME.equals("zetdctokenresend"))
		{
			txtTitle.setText(Html.fromHtml(zetdcResend_label));
		}
		
		btnBack.setOnClickListener(this);
		btnRequestInfo.setOnClickListener(this);
	}
	
	/**
	 * Returning true consumes the back key, so Zetdc_Services opens instead of the default back
	 * handling. This screen is then finished by onPause.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			Intent zetdc_services = new Intent(Buy_Electricity.this, Zetdc_Services.class);
			zetdc_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(zetdc_services);
			handled=true;
			break;

		default:
			handled=super.onKeyDown(keyCode,event);
			break;
		}
		return handled;
	}
	/**
	 * Any time the screen leaves the foreground it is finished, so coming back means starting it
	 * again with a fresh "method" extra.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		finish();
	}
	/**
	 * Runs sendElectricityRequestHttp on a worker thread. A modal spinner is shown before it
	 * starts and closed afterwards on the UI thread.
	 */
	class AsyncElectricity extends AsyncTask<String,Void,Void>
 {
 
	@Override
	protected Void doInBackground(String... params)
	{
		
			sendElectricityRequestHttp();
		return null;
	}
	
	@Override
	public void onPreExecute()
	{
		super.onPreExecute();
		pleaseWait = new ProgressDialog(Buy_Electricity.this);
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
			// dismiss can throw IllegalArgumentException when the dialog's window has already
			// gone; that case is ignored.
			pleaseWait.dismiss();
		}
		catch(IllegalArgumentException e)
		{
			
		}
		// onPause finished this screen while the request ran: it has no window left for a dialog
		if(isFinishing())
		{
			return;
		}
		
		// A non-null zetdcResponse means failure. With no reply at all, the dialog asks the user
		// to check airtime or data. A "SOAP-ERROR" reply gets a generic message. Otherwise the raw
		// reply is shown with "null" and "|" removed, so "null|Meter blocked" becomes "Meter
		// blocked".
		if(zetdcResponse != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Buy_Electricity.this);
			builder.setTitle("Payment Failed");
			
			if(responseStr == null)
			{
				builder.setMessage("Please check that you have airtime or data, then try again.");
			}
			else if(responseStr.contains("SOAP-ERROR"))
			{
				builder.setMessage("The requested service is currently unavailable. We apologise for any inconveniences caused.");
			}
			else
			{
				String msg = responseStr;
				msg = msg.replace("null", "");
				msg = msg.replace("|", "");
				builder.setMessage(msg + ". Please contact our Call Center on 08600000000 for assistance.");
			}
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// After a failure, OK goes to the main menu rather than back to this form.
					Intent main_menu = new Intent(Buy_Electricity.this, Main.class);
					main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(main_menu);		
				}
			});
			builder.show();
		}
		else
		{
			// Success path: the parsed customer details, amount, meter and mode go to the
			// confirmation screen.
			Intent elect_fin = new Intent(Buy_Electricity.this, Confirm_Electricity.class);
			
			elect_fin.putExtra("ZetdcClientName", clientName);
			elect_fin.putExtra("ZetdcClientNumber", clientNumber);
			elect_fin.putExtra("ZetdcClientAddress", clientAddress);
			// zetdcResponse is always null on this path, so this extra carries null.
			elect_fin.putExtra("ZetdcParams", zetdcResponse);
			elect_fin.putExtra("ZetdcAmount", amt);
			elect_fin.putExtra("ZetdcMeter", meter_num);
			elect_fin.putExtra("ZetdcAccountHolder", acc_holder);
			elect_fin.putExtra("method", METHODNAME);
			
			elect_fin.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(elect_fin);
		}
		
		
		
	}
	
}
}
