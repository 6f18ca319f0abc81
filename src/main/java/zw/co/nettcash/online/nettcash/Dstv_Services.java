/*
 * Shows a menu of seven subscription packages, each button carrying an HTML-styled label, and
 * forwards the chosen package to the DstvSubPackage screen as a "methodname" extra. onCreate loads
 * the layout and then calls initialize. initialize must run before any click, because it looks up
 * the buttons, sets their labels and registers this activity as their one click listener. Both the
 * on-screen back button and the hardware back key open the Pay_Bills screen instead of returning.
 * onPause finishes the activity, so leaving it by any route ends this screen.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class Dstv_Services extends Activity implements View.OnClickListener {

	ImageButton btnBack; 
	/**
	 * One button per package; onClick tells them apart by view id, not by these references.
	 */
	Button btnAccess,
	btnFamily, 
	btnCompact,
	btnExtra, 
	btnPremium, 
	btnAsiaku, 
	btnBoxOffice;
	
	String METHODNAME = null;
	
	//for html formatting
	String btnAccess_label = "<medium> <font color='#FF0000'>Access</font> </medium><br /><small><font align='right'>Opens up a whole new viewing experience.</font></small>";
	/**
	 * Each label is a red package name over a smaller tagline; Html.fromHtml in initialize turns
	 * it into styled text and drops tags it does not recognise, such as medium.
	 */
	String btnFamily_label = "<medium> <font color='#FF0000'>Family</font> </medium><br /><small><font align='right'>The perfect selection of hot and happening channels.</font></small>";
	String btnCompact_label = "<medium> <font color='#FF0000'>Compact</font> </medium><br /><small><font align='right'>Access  hundreds of shows and thousands of stars.</font></small>";
	String btnExtra_label = "<medium> <font color='#FF0000'>Compact Plus</font> </medium><br /><small><font align='right'>Great entertainment and more variety. </font></small>";
	String btnPremium_label = "<medium> <font color='#FF0000'>Premium</font> </medium><br /><small><font align='right'>A combination of the best entertainment worldwide.</font></small>";
	String btnAsiaku_label = "<medium> <font color='#FF0000'>Indian</font> </medium><br /><small><font align='right'>Enjoy great entertainment from Asia</font></small>";
	String btnBoxOffice_label = "<medium> <font color='#FF0000'>BoxOffice</font> </medium><br /><small><font align='right'>The perfect excuse for a big family night.</font></small>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initialize, since findViewById finds nothing until the
		// views are inflated.
		setContentView(R.layout.activity_dstv__services);

		initialize();
	}

	public void initialize() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnAccess = (Button) findViewById(R.id.btnDstvAccessBill);
		btnFamily = (Button) findViewById(R.id.btnDstvFamilyBill);
		btnCompact = (Button) findViewById(R.id.btnDstvCompactBill);
		btnExtra = (Button) findViewById(R.id.btnDstvCompactPlusBill);
		btnPremium = (Button) findViewById(R.id.btnDstvPremiumtBill);
		btnAsiaku = (Button) findViewById(R.id.btnDstvAsiakuBill);
		btnBoxOffice = (Button) findViewById(R.id.btnDstvBoxOfficeBill);
		
		//set text to button
		btnAccess.setText(Html.fromHtml(btnAccess_label));
		btnFamily.setText(Html.fromHtml(btnFamily_label));
		btnCompact.setText(Html.fromHtml(btnCompact_label));
		btnExtra.setText(Html.fromHtml(btnExtra_label));
		btnPremium.setText(Html.fromHtml(btnPremium_label));
		btnAsiaku.setText(Html.fromHtml(btnAsiaku_label));
		btnBoxOffice.setText(Html.fromHtml(btnBoxOffice_label));
		
		// All eight buttons share this activity as listener, so every click arrives in onClick and
		// is routed by view id.
		btnBack.setOnClickListener(this);
		btnAccess.setOnClickListener(this);
		btnFamily.setOnClickListener(this);
		btnCompact.setOnClickListener(this);
		btnExtra.setOnClickListener(this);
		btnPremium.setOnClickListener(this);
		btnAsiaku.setOnClickListener(this);
		btnBoxOffice.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Built once before the switch so each package case only adds its flag and extra; the back
		// case never uses it.
		Intent dstv_subpackages = new Intent(Dstv_Services.this, DstvSubPackage.class);
		
		switch (v.getId()) {
		case R.id.btnBack:
			Intent pay_bills = new Intent(Dstv_Services.this, Pay_Bills.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps the started screen out of the back stack, so it is
			// gone once the user leaves it.
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);
			
			break;
		
		case R.id.btnDstvAccessBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			// The "methodname" extra tells the sub-package screen which package was picked; each
			// case sends its own lowercase value, e.g. "compactplus" for the Compact Plus button.
			dstv_subpackages.putExtra("methodname","access");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvFamilyBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","family");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvCompactBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","compact");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvCompactPlusBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","compactplus");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvAsiakuBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","asiaku");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvPremiumtBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","premium");
			startActivity(dstv_subpackages);
			
			break;
			
		case R.id.btnDstvBoxOfficeBill:
			dstv_subpackages.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			dstv_subpackages.putExtra("methodname","boxoffice");
			startActivity(dstv_subpackages);
			
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;

		switch (keyCode) {

		// Back repeats the back button's navigation and returns true, so the system's default back
		// handling does not also run.
		case KeyEvent.KEYCODE_BACK:
			//before activity closes

			Intent pay_bills = new Intent(Dstv_Services.this, Pay_Bills.class);
			pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(pay_bills);

			handled=true;
			break;
		default:
			// Any other key keeps its default handling and result.
			handled=super.onKeyDown(keyCode, event);
			break;

		};

		return handled;

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    // Finishing on every pause means no instance lingers behind the screen it launched, and
	    // each visit starts a new one through onCreate.
	    finish();
	}

}
