/*
 * Shows one styled menu button that opens the TracKing screen, and sends both the on-screen back
 * button and the hardware back key to Pay_Bills. The activity is the click listener for both
 * buttons and finishes on pause, so it is never left on the back stack.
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

public class CarTracking extends Activity implements android.view.View.OnClickListener {
    ImageButton btnBack;
    Button btnTracKing;
    /**
     * Markup rendered by Html.fromHtml in init, so the label shows as a red title over a smaller
     * caption instead of literal tags.
     */
    String btnCarTrackingLabel = "<medium> <font color='#FF0000'>Trac-King</font> </medium><br /><small><font align='right'>Have a peace of mind knowing your vehicles are safe.</font></small>";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_tracking);
        init();
    }
    private void init(){
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnTracKing= (Button)findViewById(R.id.btnTrackKing);
        btnTracKing.setText(Html.fromHtml(btnCarTrackingLabel));
        btnBack.setOnClickListener(this);
        btnTracKing.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Both buttons share this listener and are told apart by view id; any other id does
        // nothing.
        switch(v.getId()){
            case R.id.btnBack:
                Intent pay_bills = new Intent(this, Pay_Bills.class);
                pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(pay_bills);
                break;
            case R.id.btnTrackKing:
                Intent tracking = new Intent(this, TracKing.class);
                tracking.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(tracking);
                break;

        }
    }

    /**
     * Mirrors the on-screen back button; returning true keeps the system from also running its
     * default back handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent pay_bills = new Intent(this, Pay_Bills.class);
                pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(pay_bills);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Finishing here is why each navigation path starts a fresh screen instead of relying on
        // the back stack.
        finish();
    }
}
