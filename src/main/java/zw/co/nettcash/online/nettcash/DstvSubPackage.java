/*
 * Shows one screen per DStv package, offering four bill options: Normal, PVR, PVR HD and XtraView.
 * onCreate binds the views and then reads the package key from the "methodname" extra.
 * initializeTitle uses that key to set the title and the charge and fee text on each button. A
 * bill button opens Dstv_Details with the same key plus a variant suffix. The on-screen back
 * button and the hardware back key both open Dstv_Services. onPause finishes the activity, so
 * every navigation away ends this screen.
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
import android.widget.TextView;

public class DstvSubPackage extends Activity implements View.OnClickListener {

    ImageButton btnBack;
    Button btnDstvNormalBill,btnDstvPVRBill,btnDstvPVRHDBill,btnDstvExtraViewBill;
    TextView txtDstvPackage;
    /**
     * Placeholder HTML labels that initializeElements shows first; initializeTitle replaces them
     * only when the key matches one of its cases, so an unknown or empty key leaves these plain
     * labels on screen.
     */
    String btnDstvNormalBill_label = "<medium> <font color='#FF0000'>Normal</font> </medium>";
    String btnDstvPVRBill_label = "<medium> <font color='#FF0000'>PVR</font> </medium>";
	String btnDstvPVRHDBill_label = "<medium> <font color='#FF0000'>PVR HD</font> </medium>";
	String btnDstvExtraViewBill_label = "<medium> <font color='#FF0000'>XtraView</font> </medium>";
	/**
	 * Extras of the launching Intent, kept after onCreate reads the package key out of them.
	 */
	Bundle data = null;
	/**
	 * Package key, such as "compact", that becomes the prefix of the key passed on by onClick; it
	 * stays empty when no extras arrived.
	 */
	String dstvPackage = "";
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dstv_sub_package);
        
        // Must run before initializeTitle, because that method writes to the views this call looks
        // up; without it the setText calls would hit null fields.
        initializeElements();
        
        data = getIntent().getExtras();
		 
        // Without extras the Main screen is started, but onCreate does not return here; it goes on
        // to initializeTitle with the empty key, which only reaches the default case.
        if(data != null){
        	dstvPackage = data.get("methodname").toString();
        }
        else{
        	Intent main = new Intent(DstvSubPackage.this, Main.class);
			main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(main);
        }
		// Runs on both branches; after the Main redirect the empty key falls through to the
		// default case and the placeholder labels stay.
		initializeTitle(dstvPackage);	//initialize title

    }
	
	/**
	 * Maps the package key to a display name and to the four button texts, each giving a charge
	 * and a fee. In every case except boxoffice, Normal and PVR share one price and PVR HD and
	 * XtraView share a higher one. For "family" that is $21.00 (fee $0.41) and $32.00 (fee $0.53).
	 * Keys are compared exactly and case-sensitively, so "Compact" would not match "compact".
	 */
	private void initializeTitle(String packageKey) {
		switch (packageKey) {
	    
	        case "asiaku":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Indian</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Indian Normal</font> </medium><br /><small><font align='right'>DStv charge $23.00 (fee $0.44)</font></small>"));
	        	btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Indian PVR</font> </medium><br /><small><font align='right'>DStv charge $23.00 (fee $0.44)</font></small>"));
	        	btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Indian PVR HD</font> </medium><br /><small><font align='right'>DStv charge $34.00 (fee $0.56)</font></small>"));
	        	btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Indian XtraView</font> </medium><br /><small><font align='right'>DStv charge $34.00 (fee $0.56)</font></small>"));
	            break;
	
	        case "access":
	            txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Access</font></big>"));
	            btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Access Normal</font> </medium><br /><small><font align='right'>DStv charge $11.00 (fee $0.30)</font></small>"));
	        	btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Access PVR</font> </medium><br /><small><font align='right'>DStv charge $11.00 (fee $0.30)</font></small>"));
	        	btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Access PVR HD</font> </medium><br /><small><font align='right'>DStv charge $22.00 (fee $0.43)</font></small>"));
	        	btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Access XtraView</font> </medium><br /><small><font align='right'>DStv charge $22.00 (fee $0.43)</font></small>"));   
	            break;
	        
	        case "premium":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Premium</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Premium Normal</font> </medium><br /><small><font align='right'>DStv charge $81.00 (fee $1.06)</font></small>"));
		        btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Premium PVR</font> </medium><br /><small><font align='right'>DStv charge $81.00 (fee $1.06)</font></small>"));
		        btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Premium PVR HD</font> </medium><br /><small><font align='right'>DStv charge $92.00 (fee $1.18)</font></small>"));
		        btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Premium XtraView</font> </medium><br /><small><font align='right'>DStv charge $92.00 (fee $1.18)</font></small>"));
	        	break;
	        	
	        case "compact":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact Normal</font> </medium><br /><small><font align='right'>DStv charge $32.00 (fee $0.53)</font></small>"));
		        btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact PVR</font> </medium><br /><small><font align='right'>DStv charge $32.00 (fee $0.53)</font></small>"));
		        btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact PVR HD</font> </medium><br /><small><font align='right'>DStv charge $43.00 (fee $0.67)</font></small>"));
		        btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact XtraView</font> </medium><br /><small><font align='right'>DStv charge $43.00 (fee $0.67)</font></small>"));
	        	break;
	        	
	        case "compactplus":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Compact Plus</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact Plus Normal</font> </medium><br /><small><font align='right'>DStv charge $55.00 (fee $0.80)</font></small>"));
		        btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact Plus PVR</font> </medium><br /><small><font align='right'>DStv charge $55.00 (fee $0.80)</font></small>"));
		        btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact Plus PVR HD</font> </medium><br /><small><font align='right'>DStv charge $66.00 (fee $0.93)</font></small>"));
		        btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Compact Plus XtraView</font> </medium><br /><small><font align='right'>DStv charge $66.00 (fee $0.93)</font></small>"));
	        	
	        	break;
	        	
	        case "family":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv Family</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Family Normal</font> </medium><br /><small><font align='right'>DStv charge $21.00 (fee $0.41)</font></small>"));
		        btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Family PVR</font> </medium><br /><small><font align='right'>DStv charge $21.00 (fee $0.41)</font></small>"));
		        btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Family PVR HD</font> </medium><br /><small><font align='right'>DStv charge $32.00 (fee $0.53)</font></small>"));
		        btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>Family XtraView</font> </medium><br /><small><font align='right'>DStv charge $32.00 (fee $0.53)</font></small>"));
	        	
	        	break;
	        	
	        // boxoffice is the only case where all four buttons show the same $2.50 charge and
	        // $0.20 fee.
	        case "boxoffice":
	        	txtDstvPackage.setText(Html.fromHtml("<big><font color=\"#FFFFFF\">DStv BoxOffice</font></big>"));
	        	btnDstvNormalBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>BoxOffice Normal</font> </medium><br /><small><font align='right'>DStv charge $2.50 (fee $0.20)</font></small>"));
		        btnDstvPVRBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>BoxOffice PVR</font> </medium><br /><small><font align='right'>DStv charge $2.50 (fee $0.20)</font></small>"));
		        btnDstvPVRHDBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>BoxOffice PVR HD</font> </medium><br /><small><font align='right'>DStv charge $2.50 (fee $0.20)</font></small>"));
		        btnDstvExtraViewBill.setText(Html.fromHtml("<medium> <font color='#FF0000'>BoxOffice XtraView</font> </medium><br /><small><font align='right'>DStv charge $2.50 (fee $0.20)</font></small>"));
	        	break;
	        	
	        // Unmatched keys change nothing, so the title keeps its layout text and the buttons
	        // keep the placeholder labels.
	        default:
	        	break;
	    }
		
	}

	/**
	 * Looks up the title and the five buttons and registers this activity as the click listener
	 * for each one. All clicks then arrive in onClick, which tells them apart by view id.
	 */
	private void initializeElements() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnDstvNormalBill = (Button) findViewById(R.id.btnDstvNormalBill);
		btnDstvPVRBill = (Button) findViewById(R.id.btnDstvPVRBill);
		btnDstvPVRHDBill = (Button) findViewById(R.id.btnDstvPVRHDBill);
		btnDstvExtraViewBill = (Button) findViewById(R.id.btnDstvExtraViewBill);
		// The title TextView uses the layout id txtTitle, not an id named after the field.
		txtDstvPackage = (TextView) findViewById(R.id.txtTitle);
		
		btnDstvNormalBill.setText(Html.fromHtml(btnDstvNormalBill_label));
		btnDstvPVRBill.setText(Html.fromHtml(btnDstvPVRBill_label));
		btnDstvPVRHDBill.setText(Html.fromHtml(btnDstvPVRHDBill_label));
		btnDstvExtraViewBill.setText(Html.fromHtml(btnDstvExtraViewBill_label));
		
		btnBack.setOnClickListener(this);
		btnDstvNormalBill.setOnClickListener(this);
		btnDstvPVRBill.setOnClickListener(this);
		btnDstvPVRHDBill.setOnClickListener(this);
		btnDstvExtraViewBill.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Built for every click but only started by the four bill cases; the back case uses its
		// own Intent.
		Intent dstv_details = new Intent(DstvSubPackage.this, Dstv_Details.class);
		switch (v.getId()) {
		    // Does the same as the hardware back key in onKeyDown, so the two paths should be
		    // changed together.
		    case R.id.btnBack :
		    	Intent dstv_services = new Intent(DstvSubPackage.this, Dstv_Services.class);
            	// FLAG_ACTIVITY_NO_HISTORY keeps the started screen out of the back stack once the
            	// user leaves it.
            	dstv_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	        startActivity(dstv_services);
		    	break;
		    	
		    case R.id.btnDstvNormalBill:
				dstv_details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
				// The detail key is the package key plus a variant suffix. For example, "compact"
				// gives "compactnormal" here, and the other buttons give "compactpvr",
				// "compactpvrhd" and "compactextraview". If the key is empty, only the bare suffix
				// is sent.
				dstv_details.putExtra("methodname", dstvPackage+"normal");
				startActivity(dstv_details);
		    	break;
		    	
		    case R.id.btnDstvPVRBill:
				dstv_details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
				dstv_details.putExtra("methodname", dstvPackage+"pvr");
				startActivity(dstv_details);
		    	break;
		    	
		    case R.id.btnDstvPVRHDBill:
				dstv_details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
				dstv_details.putExtra("methodname", dstvPackage+"pvrhd");
				startActivity(dstv_details);
		    	break;
		    	
		    case R.id.btnDstvExtraViewBill:
				dstv_details.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY); 
				dstv_details.putExtra("methodname", dstvPackage+"extraview");
				startActivity(dstv_details);
		    	break;
		    	
		    default:
		    	break;
		}
	}
	
    /**
     * Replaces the default back behaviour with explicit navigation to Dstv_Services and returns
     * true so the system does not also handle the key; every other key goes to the superclass and
     * its result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch(keyCode) {
            
            case KeyEvent.KEYCODE_BACK:
            	Intent dstv_services = new Intent(DstvSubPackage.this, Dstv_Services.class);
            	dstv_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    	        startActivity(dstv_services);
                break;
                
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
    
    /**
     * Calling finish whenever the activity pauses means any move away, whether to details, to
     * services or to another app, destroys this screen. Returning here therefore always runs
     * onCreate again with fresh extras.
     */
    @Override
	protected void onPause() {
		super.onPause();
		finish();
	}

}
