package zw.co.nettcash.online.nettcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start: installs it under Robolectric, points it at the wallet stand-in, launches the
 * manifest's launcher activity and prints what its screen shows. Not one of the tests: run it
 * with mvn -q test -Dtest=StartApp
 * The user's steps, if any, come in -Dsteps="step; step; ...", each one of: type ID TEXT, tap ID,
 * pin DIGITS (into the PIN prompt, then Continue), ok, cancel (the dialog's buttons), code PHONE
 * (types the code that the wallet last sent by SMS to PHONE into the code field), pick TEXT (taps
 * the row of the screen's list that shows TEXT), launch (opens the app again from its launcher
 * icon, in the same install). The screen is printed after each step, once the list filter's
 * thread is done; what the app hands on to another app (an email) is printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.install();
		System.out.println("Wallet stand-in at " + Define.URL);
		Activity screen = Device.launch();
		screen = follow(screen);
		show(screen);
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] word = step.trim().split(" ", 3);
			if (word[0].isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			switch (word[0]) {
			case "type": Device.type(screen, id(screen, word[1]), word.length > 2 ? word[2] : ""); break;
			case "tap": Device.click(screen, id(screen, word[1])); break;
			case "pin": Device.enterPin(word[1]); break;
			case "ok": Device.press(AlertDialog.BUTTON_POSITIVE); break;
			case "cancel": Device.press(AlertDialog.BUTTON_NEGATIVE); break;
			case "code": Device.type(screen, R.id.txtotp, Device.smsCode(word[1])); break;
			case "pick": pick(screen, step.trim().substring(5)); break;
			case "launch": screen = Device.launch(); break;
			default: System.out.println("Unknown step: " + word[0]);
			}
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				shadowOf(looper).idle();
			}
			Device.settle();
			screen = follow(screen);
			show(screen);
		}
	}

	private static Activity follow(Activity screen) throws Exception {
		while (true) {
			Intent out = shadowOf(screen).peekNextStartedActivity();
			if (out != null && out.getComponent() == null) {
				shadowOf(screen).getNextStartedActivity();
				System.out.println("Handed on: " + out.getAction() + " to " + String.join(", ", out.getStringArrayExtra(Intent.EXTRA_EMAIL))
						+ ", subject: " + out.getStringExtra(Intent.EXTRA_SUBJECT) + ", text: " + out.getStringExtra(Intent.EXTRA_TEXT));
				return screen;
			}
			Activity next = Device.next(screen);
			if (next == null) {
				return screen;
			}
			screen = next;
		}
	}

	private static void pick(Activity screen, String text) throws Exception {
		ListView list = screen.findViewById(R.id.lvContacts);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.performItemClick(null, i, i);
				Device.settle();
				return;
			}
		}
		System.out.println("No row shows " + text);
	}

	private static int id(Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}

	private static void show(Activity screen) {
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() >>> 24 == 0x7f ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			System.out.println("  " + text.getClass().getSimpleName() + id + ": "
					+ (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
		} else if (view.getContentDescription() != null) {
			System.out.println("  " + view.getClass().getSimpleName() + id + ": " + view.getContentDescription());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
