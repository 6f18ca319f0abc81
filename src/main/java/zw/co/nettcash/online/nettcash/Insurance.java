/*
 * Shows the insurance menu, where a single styled button leads to the ZimNat services screen. Both
 * the back key and the on-screen back button open the bill payments screen instead of returning
 * through the back stack. Every screen launched here carries FLAG_ACTIVITY_NO_HISTORY, and onPause
 * finishes this activity, so it does not stay under what it opens.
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

public class Insurance extends Activity implements View.OnClickListener
{
	ImageButton btnBack;
	Button btnZimnat;
	/**
	 * Html.fromHtml in initComponents turns this markup into the button's styled two-line text.
	 */
	String btnZimnatLabel = "<medium> <font color='#FF0000'>ZimNat</font> </medium><br /><small><font align='right'>Pay your monthly ZimNat cover..</font></small>";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insurance);

		initComponents();
	}

	private void initComponents()
	{
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnZimnat = (Button) findViewById(R.id.btnZimnat);

		btnZimnat.setText(Html.fromHtml(btnZimnatLabel));

		btnZimnat.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// NO_HISTORY keeps the bill payments screen out of the stack once the user leaves
				// it.
				Intent pay_bills = new Intent(Insurance.this, Pay_Bills.class);
				pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(pay_bills);

				// Reporting the key as handled stops the default back handling from running as
				// well.
				consumed = true;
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
		// Finishing on every pause means coming back here always builds a fresh instance through
		// onCreate.
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnBack:
				Intent pay_bills = new Intent(Insurance.this, Pay_Bills.class);
				pay_bills.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(pay_bills);
				break;

			case R.id.btnZimnat:
				Intent zimnat_packs = new Intent(Insurance.this, Zimnat_services.class);
				zimnat_packs.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(zimnat_packs);
				break;
		}
	}
}
