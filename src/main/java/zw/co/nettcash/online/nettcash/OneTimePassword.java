/*
 * Checks a five-character one-time code for the phone number in Define.PHONE_NUMBER and, if the
 * code is accepted, opens the main menu. A click on the login button starts AsyncOTP, whose
 * background step calls authenticateOTP. That method writes the server's reply into the shared
 * responseStr field, and onPostExecute reads it back on the UI thread to pick one of three
 * outcomes. Before the main menu opens, the local client store is rewritten or cleared according
 * to Define.REMEMBER_ME.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;

import javax.net.ssl.HttpsURLConnection;

public class OneTimePassword extends Activity implements View.OnClickListener{
	
	TextView txtOTP;
	Button btnLogin;
	ImageButton btnBack;
	ProgressDialog pleaseWait;
	/**
	 * Wraps the local client store; onPostExecute opens and closes it around each write.
	 */
	NettCashClient ntClient = new NettCashClient(this);
	String phone = "";
	Bundle data = null;
	/**
	 * Written by authenticateOTP on the worker thread and read by onPostExecute. AsyncTask runs
	 * onPostExecute only after doInBackground returns, so the read sees the finished reply.
	 */
	String responseStr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The phone is captured once, at creation, and later changes to Define.PHONE_NUMBER are
		// not seen by this screen.
		this.phone = Define.PHONE_NUMBER;
		setContentView(R.layout.activity_one_time_password);
		initialize();
	}

	private void initialize() {
		txtOTP = (TextView)findViewById(R.id.txtotp);
		btnBack = (ImageButton)findViewById(R.id.btnExit);
		btnLogin = (Button)findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Clears the field each time the screen returns, so a code typed earlier is not left
		// behind.
		txtOTP.setText("");
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent login;
		switch(v.getId()){
		case R.id.btnExit:
			//Send user back to the login screen
			Define.ISACTIVATIONOPEN = false;
			login = new Intent(OneTimePassword.this, Login.class);
			// This screen is not finished here. The login screen is started with NO_HISTORY, so it
			// is dropped from the back stack once the user leaves it.
			login.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(login);
			break;
		case R.id.btnLogin:
			// Only exactly five characters start a check; any other length is ignored without a
			// message.
			if(txtOTP.getText().toString().length() == 5){
				//Authenticate available details
				AsyncOTP task = new AsyncOTP();
				task.execute();
			}
			break;
		}
	}
	
	class AsyncOTP extends AsyncTask<String, Void, Void>{

		@Override
		protected Void doInBackground(String... params) {
			authenticateOTP();
			return null;
		}
		 @Override
		public void onPreExecute(){
			 super.onPreExecute();
			 pleaseWait = new ProgressDialog(OneTimePassword.this);
			 pleaseWait.setMessage("Please wait...");
			 pleaseWait.setIndeterminate(false);
			 pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			 pleaseWait.setCancelable(false);
			 pleaseWait.show();
		 }
		 @Override
		public void onPostExecute(Void result){
			 pleaseWait.dismiss();
			 //The response is built on a null string, so strip the "null" prefix
			 responseStr = String.valueOf(responseStr).replace("null", "");
			 if(responseStr.equals("true")){
				 if(Define.REMEMBER_ME){
				 //Code accepted, store this user on the local database
				 try{
					Define.REMEMBER_ME=true;
					ntClient.open();
					// emptyDatabase runs before createClient, so the phone is written into a
					// cleared store.
					ntClient.emptyDatabase();
					 ntClient.createClient(phone);				
					 ntClient.close();	
					 Log.v("Client created", "successful client creation");
				 }catch(SQLException e){
					 Log.v("Sql injection", e.getMessage());
				 }
			 }else{
				 try{
					 Define.REMEMBER_ME=false;
					 ntClient.open();
					 ntClient.emptyDatabase();
					 ntClient.close();
				 }catch(SQLException e){
					 Log.v("Sql injection", e.getMessage());
				 }
			 }
			 //Go to the main menu, and finish this one
			 Intent main_menu = new Intent(OneTimePassword.this, Main.class);
			 main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			 // CLEAR_TOP removes the activities above an existing Main, and finish() closes this
			 // screen so Back cannot return to code entry.
			 main_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			 startActivity(main_menu);
			 finish();
		 }else if(responseStr.equals("false")){
			 AlertDialog.Builder builder = new AlertDialog.Builder(OneTimePassword.this);
			 builder.setTitle("Login Failed");
			 builder.setMessage("Please check the code or request a new one");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
				}
			});
			builder.setCancelable(false);
			builder.show();
		 }else{
			 AlertDialog.Builder builder = new AlertDialog.Builder(OneTimePassword.this);
			 builder.setTitle("Login Failed");
			 builder.setMessage("Please check that you have airtime or data, then try again.");
			 builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			builder.setCancelable(false);
			builder.show();
		 }
		}
	}

	public void authenticateOTP() {

		responseStr = null;
		// Builds a GET query that carries the stored phone and the code as typed, read from txtOTP
		// on the worker thread.
		String httpsURL = Define.PHP_SERVER+"/otp/authenticateOTP.php?phone="+phone+"&code="+txtOTP.getText().toString();
        URL myurl;
        HttpsURLConnection con;
        InputStream ins;
        InputStreamReader isr;
        BufferedReader in;
        String inputLine;
        try {
            myurl = new URL(httpsURL);
            con = (HttpsURLConnection) myurl.openConnection();

            ins = con.getInputStream();
            isr = new InputStreamReader(ins);
            in = new BufferedReader(isr);

            // Lines are joined without separators, so a multi-line reply is compared as one
            // string.
            while ((inputLine = in.readLine()) != null) {
            	responseStr = responseStr+inputLine;
            }
            in.close();
            con.disconnect();
        } catch (Exception e) {
            Log.v("response", String.valueOf(e.getMessage()));
        }
        Log.v("response", String.valueOf(responseStr));
	}
}
