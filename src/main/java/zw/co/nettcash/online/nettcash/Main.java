/*
 * Shows the main menu and sends the user to other screens, or runs a SOAP request for the
 * transaction history. Each button tap goes through onClick, which either starts another activity
 * with FLAG_ACTIVITY_NO_HISTORY or runs a request on a background AsyncTask. The request methods
 * store the server reply in the shared response field. Each task's onPostExecute then reads that
 * field to choose a success or failure dialog. The exit and logout dialogs clear the local client
 * store through NettCashClient. onPause finishes the activity, so leaving this screen always
 * destroys it.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.IOException;
import java.sql.SQLException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Main extends Activity implements View.OnClickListener {
	
	ImageButton btnBack;
	Button  btnTransfer, btnAirtime, btnBills, 
	btnAccountInfo, btnTransactions, btnAgents,
	btnTnC, btnContactUs, btnLogout;
	
	/**
	 * Result of the last SOAP call, written by the request methods on the worker thread and read
	 * by onPostExecute on the UI thread; null counts as no reply. A failed call leaves the old
	 * value in place, so callers clear it before a request.
	 */
	SoapPrimitive response;
	
	/**
	 * Built during field setup with this activity as context; NettCashClient only keeps the
	 * context, and each use below opens and closes the database around one operation.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	
	boolean isBackPressed = false;
	
	// Set menu button text
	String transfer_money = "<medium> <font color='#FF0000'>Transfer Money</font> </medium>"
			+ "<br /><small><font align='right'>Send money to anyone across all networks.</font></small>";
	String buy_airtime = "<medium> <font color='#FF0000'>Buy Airtime</font> </medium>"
			+ "<br /><small><font align='right'>Buy airtime for any phone on any network.</font></small>";
	String pay_bills = "<medium> <font color='#FF0000'>Pay Bills</font> </medium>"
			+ "<br /><small><font align='right'>Pay your bills conveniently with NettCash.</font></small>";
	String account_balance = "<medium> <font color='#FF0000'>My Account</font> </medium>"
			+ "<br /><small><font align='right'>View account balance, history and change PIN</font></small>";
	String account_history = "<medium> <font color='#FF0000'>Statement</font> </medium>"
			+ "<br /><small><font align='right'>Get your NettCash Wallet transaction history.</font></small>";
	String terms_conditions = "<medium> <font color='#FF0000'>Terms &amp; Conditions</font> </medium>"
			+ "<br /><small><font align='right'>NettCash terms and conditions that apply to you.</font></small>";
	String contact_us = "<medium> <font color='#FF0000'>Contact Us</font> </medium>"
			+ "<br /><small><font align='right'>Your feedback is important to us.</font></small>";
	String logout = "<medium> <font color='#FF0000'>Logout</font> </medium>";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.initializeElements();
		Define.ISACTIVATIONOPEN = false;
	}

	@Override
	public void onClick(View view) {
		// Dispatches on the id of the tapped view. Every screen started here carries
		// FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the back stack once the user leaves it.
		// Since onPause also finishes this menu, neither screen remains to return to.
		switch(view.getId()){
			case R.id.btnBack:
				this.btnBackPressed();
				break;
				
			case R.id.btnTransferMoney:
				Intent transfer_money = new Intent(this, Transfer_Money.class);
				transfer_money.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(transfer_money);
				break;
				
			case R.id.btnBuyAirtime:
				Intent buy_airtime = new Intent(this, Hot_Recharge.class);
				buy_airtime.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(buy_airtime);
				break;
				
			case R.id.btnPayBills:
				Intent pay_bills = new Intent(this, Pay_Bills.class);
				pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(pay_bills);
				break;
				
			case R.id.btnAccountInformation:
				response = null;
				Intent account_info = new Intent(this, Account_Information.class);
				account_info.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(account_info);
				
				break;
				
			case R.id.btnTransactionHistory:
				// HistoryAsync reports success for any non-null response, and sendHistoryRequest
				// leaves the field untouched when the call fails, so it is cleared first;
				// otherwise an earlier reply would pass as success.
				response = null;
				HistoryAsync taskhist = new HistoryAsync();
				taskhist.execute();
				response = null;
				
				break;
				
			case R.id.btnTermsConditions:
				Intent tnc = new Intent(this, Term_Conditions.class);
				tnc.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(tnc);
				break;
				
			case R.id.btnContactUs:
				Intent contactUs = new Intent(this, Contact_Us.class);
				contactUs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(contactUs);
				break;
				
			case R.id.btnLogOut:
				this.btnLogoutPressed();
				break;
		}
		
	}
	
	/**
	 * Runs on the AsyncTask worker thread. It builds a SOAP 1.1 call to the history operation with
	 * the phone number as the single accountholder string, posts it to Define.URL with the
	 * transport's default timeout, and stores the reply in response. IO and parse errors are only
	 * printed, which leaves response as it was.
	 */
	private void sendHistoryRequest(){
		String METHODNAME = "history";
	 
		SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);

		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);
		request.addProperty(accountHolderPI);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL);

		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			
			response = (SoapPrimitive) envelope.getResponse();
			
			Log.v("Response", response.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}
	
	// Balance update request
	private void sendBalanceRequest(){
		// Same call shape as the history request, aimed at the balance operation and run by
		// BalanceAsync.
		String METHOD_NAME = "balance";
		
		SoapObject request = new SoapObject(Define.NAMESPACE, METHOD_NAME);
		
		PropertyInfo accountHolderPI = new PropertyInfo();
		accountHolderPI.setName("accountholder");
		accountHolderPI.setValue(Define.PHONE_NUMBER);
		accountHolderPI.setType(String.class);
		request.addProperty(accountHolderPI);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		
		// Unlike the history call, this one sets a 60000 ms timeout, so a silent server gives up
		// after 60 seconds with response unchanged.
		HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
		
		try {
			httpTransportSE.call(Define.SOAP_ACTION, envelope);
			
			response = (SoapPrimitive) envelope.getResponse();
			
			Log.v("Response", response.toString());
			
		} catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
		}
		
	}
	
	/*
	 * Handle Back Pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key closes the menu at once, without the confirmation dialog that the
		// on-screen back button shows. Returning true marks the key as handled, while every other
		// key gets the default handling.
		boolean result = true;
		switch (keyCode) { case KeyEvent.KEYCODE_BACK:
			isBackPressed = true;
			super.onPause(); 
			this.finish(); 
			break;
			default: 
				result = super.onKeyDown(keyCode, event);
			break; 
		} 
		
		return result; 
	}
	
	@Override 
	protected void onPause() {
		// Finishing on every pause means that starting any other screen from here destroys this
		// menu. The menu is then rebuilt only by starting it again, as the dialog OK handlers
		// below do.
		super.onPause();
		this.finish(); 
	}
	
	/**
	 * Must run after setContentView, because findViewById searches that layout. Html.fromHtml
	 * turns each label into a red title over a smaller description line, and every button's clicks
	 * are routed to onClick.
	 */
	private void initializeElements(){
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		
		btnTransfer = (Button) findViewById(R.id.btnTransferMoney);
		btnAirtime = (Button) findViewById(R.id.btnBuyAirtime);
		btnBills = (Button) findViewById(R.id.btnPayBills);
		btnAccountInfo = (Button) findViewById(R.id.btnAccountInformation);
		btnTransactions = (Button) findViewById(R.id.btnTransactionHistory);
		btnAgents = (Button) findViewById(R.id.btnAgentList);
		btnTnC = (Button) findViewById(R.id.btnTermsConditions);
		btnContactUs = (Button) findViewById(R.id.btnContactUs);
		btnLogout = (Button) findViewById(R.id.btnLogOut);
		
		btnTransfer.setText(Html.fromHtml(transfer_money));
		btnAirtime.setText(Html.fromHtml(buy_airtime));
		btnBills.setText(Html.fromHtml(pay_bills));
		btnAccountInfo.setText(Html.fromHtml(account_balance));
		btnTransactions.setText(Html.fromHtml(account_history));
		btnTnC.setText(Html.fromHtml(terms_conditions));
		btnContactUs.setText(Html.fromHtml(contact_us));
		btnLogout.setText(Html.fromHtml(logout));
		
		btnBack.setOnClickListener(this);
		btnTransfer.setOnClickListener(this);
		btnAirtime.setOnClickListener(this);
		btnBills.setOnClickListener(this);
		btnAccountInfo.setOnClickListener(this);
		btnTransactions.setOnClickListener(this);
		btnAgents.setOnClickListener(this);
		btnTnC.setOnClickListener(this);
		btnContactUs.setOnClickListener(this);
		btnLogout.setOnClickListener(this);
		
	}
	
	/**
	 * Asks before exiting. On OK, the stored client data is wiped unless Define.REMEMBER_ME is
	 * set, and then the whole process ends.
	 */
	public void btnBackPressed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do you really want to exit?");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1){
				if(Define.REMEMBER_ME == false){
					try{
						// open must come first, since NettCashClient has no database until then. A
						// SQLException is ignored so that the exit still happens.
						ntClient.open();
						ntClient.emptyDatabase();
						ntClient.close();
					}
					catch(SQLException e){
					}
				}
				
				// System.exit ends the whole process, not only this screen.
				finish(); System.exit(0);
			}
		}); 
		
		// Cancel does nothing beyond the dialog closing itself.
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override 
			public void onClick(DialogInterface dialog, int which){
			} 
		}); 
		
		builder.show(); 
	}
	
	/* ****************
	 * Log out the user
	 * ****************
	 */
	public void btnLogoutPressed(){
		// Unlike exit, logout always wipes the stored client data, whatever the remember setting,
		// and then opens Login; onPause finishes this menu as Login comes up.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Do you really want to logout?"); 
		builder.setMessage("All your personal data will be deleted."); 
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface arg0, int arg1){
				try{
					ntClient.open();
					ntClient.emptyDatabase();
					ntClient.close();
				}
				catch(SQLException e){
					
				}
				
				Intent login = new Intent(Main.this, Login.class);
				login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(login);
			}
		});
		
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override 
			public void onClick(DialogInterface dialog, int which){
			} 
		}); 
		
		builder.show(); 
	}
	
	/* ***************************
	 * Execute balance request 
	 * asynchronously from doInBackground() 
	 * and onPostExecute()
	 * ***************************
	 */
	class BalanceAsync extends AsyncTask<String, Void, Void> {
		/**
		 * Progress dialog created and shown in onPreExecute and dismissed in onPostExecute, both
		 * on the UI thread.
		 */
		Dialog d;

		 @Override 
		protected Void doInBackground(String... params) {
			 // Kept off the UI thread, because Android refuses network calls on the main thread.
			 sendBalanceRequest();
			 return null; 
		} 
		
		
		@Override 
	    public void onPreExecute() {
	    	
		 	d = new Dialog(Main.this);
	        d.setTitle("Sending Request");
	         
	        TextView tv = new TextView(Main.this); 
	        tv.setText("This application will result in the use of your airtime or data."); 
	        // Not cancelable, so the user cannot close it while the request is still running.
	        d.setCancelable(false); 
	        d.setContentView(tv);
	         
	        d.show();
	    } 
		
		
		@Override 
		public void onPostExecute(Void result){
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			d.dismiss();
			// Any non-null reply counts as success whatever its content; the message says the
			// balance arrives by text message, not on this screen.
			if(response != null){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this); 
				builder.setTitle("Please wait");
				builder.setMessage("A text message reflecting your account balance has been sent to you."); 
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						
						// Starting a new menu pauses and so finishes this one, leaving a fresh
						// menu on screen.
						Intent main = new Intent(Main.this, Main.class); 
						
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				}); 
				builder.setCancelable(false);
				builder.show();
				 
			} else if (response == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this); 
				builder.setTitle("Balance request failed");
				builder.setMessage("Please check that you have airtime or data, then try again."); 
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						Intent main = new Intent(Main.this, Main.class);
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				});
				
				builder.setCancelable(false);
				builder.show();
			}
		}
	}
	
	/* ***************************
	 * Execute history request 
	 * asynchronously from doInBackground() 
	 * and onPostExecute()
	 * ***************************
	 */
	class HistoryAsync extends AsyncTask<String, Void, Void> {
		Dialog d;

		 @Override 
		protected Void doInBackground(String... params) {
			 // Same flow as BalanceAsync, applied to the history request.
			 sendHistoryRequest();
			 return null; 
		} 
		
		@Override 
	    public void onPreExecute() {
	    	
		 	d = new Dialog(Main.this);
	        d.setTitle("Sending Request");
	         
	        TextView tv = new TextView(Main.this); 
	        tv.setText("This application will result in the use of your airtime or data."); 
	        d.setCancelable(false); 
	        d.setContentView(tv);
	         
	        d.show();
	    } 
		
		
		@Override 
		public void onPostExecute(Void result){
			// onPause finished this screen while the request ran: it has no window left for a dialog
			if (isFinishing()) {
				return;
			}
			d.dismiss();
			// onClick cleared response before execute, so only a reply from this request counts as
			// success here.
			if(response != null){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this); 
				builder.setTitle("Please wait");
				builder.setMessage("A text message reflecting your account history has been sent to you."); 
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						
						Intent main = new Intent(Main.this, Main.class); 
						
						main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
						startActivity(main);
					}
				}); 
				builder.setCancelable(false);
				builder.show();
				 
			} else if (response == null){
				AlertDialog.Builder builder = new AlertDialog.Builder(Main.this); 
				builder.setTitle("History request failed");
				builder.setMessage("Please check that you have airtime or data, then try again."); 
				builder.setPositiveButton("OK",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						Intent main = new Intent(Main.this, Main.class);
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
