/*
 * Shows the terms screen and returns to Main from either its back button or the device's Back key.
 * Because the activity finishes itself on every pause, it never stays behind another screen,
 * including the Main it opens.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows the terms and conditions, held in the terms_conditions string resource.
 */
public class Term_Conditions extends Activity implements View.OnClickListener {

	ImageButton btnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_term__conditions);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
	}

	/**
	 * Only the back button is wired to this listener; any other id falls through the switch and
	 * does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			backToMain();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the default finish is replaced by opening Main.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMain();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backToMain() {
		Intent main_menu = new Intent(Term_Conditions.this, Main.class);
		// FLAG_ACTIVITY_NO_HISTORY keeps this Main out of the activity history, so it is finished
		// as soon as the user leaves it.
		main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivity(main_menu);
	}

	protected void onPause() {
		// Finishing here means any exit destroys the terms screen, whether through backToMain,
		// Home or another app.
		super.onPause();
		this.finish();
	}
}
