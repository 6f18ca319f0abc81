/*
 * Shows a contact form with subject and message fields. On send it checks that both fields are
 * non-empty and hands them to whatever app handles ACTION_SEND, as a plain-text message to one
 * fixed recipient. If either field is empty it shows a dialog asking the user to complete them.
 * The back button and the hardware Back key both start Main with NO_HISTORY, and onPause finishes
 * the activity so it is not kept on the back stack.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class Contact_Us extends Activity implements View.OnClickListener {

	ImageButton btnBack;
	Button btnSendEmail;
	EditText txtSubject,txtMessage;
	/**
	 * HTML markup that intializeElements renders into the send button label through Html.fromHtml,
	 * giving large red text.
	 */
	String send_email = "<big> <font color='#FF0000'>Send Email</font> </big>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact__us);
		intializeElements();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Intent main_menu = new Intent(Contact_Us.this,Main.class);
			main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main_menu);
			break;
		case R.id.btnSendEmail:
			boolean valid = validateUserInput();		
			if(valid){
				// EXTRA_EMAIL takes a String array of recipients, so even a single address goes in
				// a one-element array.
				String[] emailAddrees = { "support@wallet.example" };
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, emailAddrees);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT,txtSubject.getText().toString());
				// The MIME type decides which installed apps offer to handle the intent;
				// text/plain lets mail and other text-sharing apps respond.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_TEXT, txtMessage.getText().toString());
				this.startActivity(emailIntent);
			}
			else{
				// The dialog is built in code with a bare TextView as its content, so it needs no
				// layout resource.
				Dialog d = new Dialog(Contact_Us.this);
				d.setTitle("Incomplete");
				TextView tv = new TextView(Contact_Us.this);
				tv.setText("Please complete all the email details.");
				d.setContentView(tv);
    			d.show();
			}
			break;
		default:
			break;
		}
	}
	
	private boolean validateUserInput() {
		// Only emptiness is tested, so whitespace counts as content; a subject of " " passes.
		if(txtSubject.getText().toString().isEmpty() || txtMessage.getText().toString().isEmpty()){
			return false;
		}
		else{
			return true;
		}	
	}

	private void intializeElements() {
		// Must run after setContentView in onCreate, or findViewById finds no views.
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnSendEmail = (Button) findViewById(R.id.btnSendEmail);
		txtSubject = (EditText) findViewById(R.id.txtEmailSubject);
		txtMessage = (EditText) findViewById(R.id.txtEmailMessage);
		btnSendEmail.setText(Html.fromHtml(send_email));
		btnBack.setOnClickListener(this);
		btnSendEmail.setOnClickListener(this);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        // Back is replaced by an explicit start of Main; returning true consumes the key so
	        // the default Back handling does not also run.
	        case KeyEvent.KEYCODE_BACK:
	        	Intent main_menu = new Intent(Contact_Us.this,Main.class);
	        	main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	        	startActivity(main_menu);
	        	return true;
	    }
	
	        return super.onKeyDown(keyCode, event);
    
	}
	
	protected void onPause(){
		super.onPause();
		// Finishing on every pause means that switching to the mail app or to Main drops this
		// screen, and coming back needs a new launch.
		this.finish();
	}
}
