package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: installs it under Robolectric, points it at the wallet stand-in, launches the
 * manifest's launcher activity and prints what its screen shows. Not one of the tests: run it
 * with mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.install();
		System.out.println("Wallet stand-in at " + Define.URL);
		Activity screen = Device.launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getClass().getSimpleName() + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
