package zw.co.nettcash.online.nettcash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.PhoneContacts;
import standin.WalletServer;

/**
 * Uses the app under Robolectric as a person on the phone would: installs it (its manifest's
 * permissions granted), points it at the wallet stand-in, opens screens as the app starts them,
 * types, taps and reads dialogs.
 */
public final class Device {
	private static WalletServer wallet;
	/** The app's AsyncTasks not yet done with their background work. */
	private static final AtomicInteger tasks = new AtomicInteger();
	/** While set, the app's background work waits for it: the server's reply is still on its way. */
	private static volatile CountDownLatch held;

	private Device() {
	}

	public static synchronized WalletServer wallet() throws Exception {
		if (wallet == null) {
			wallet = WalletServer.start(0);
		}
		return wallet;
	}

	/** A fresh start of the app's process, pointed at the wallet stand-in on this machine. */
	public static void install() throws Exception {
		Define.URL = wallet().soapUrl();
		Define.PHP_SERVER = wallet().phpUrl();
		Define.TRACKINGREF = null;
		Define.METER_NUMBER = null;
		Define.ZIMNATPOLICY = null;
		Define.DSTV_REFERENCE = null;
		Define.TELONE_PHONE = null;
		Define.TELONE_ADSL = null;
		Define.POWERTEL_ACCOUNT = null;
		Define.POWERTEL_MOBILE = null;
		Define.SMARTDOVE_POLICY_NUMBER = null;
		Define.PHONE_NUMBER = null;
		Define.REMEMBER_ME = false;
		Define.ISOPEN = false;
		Define.ISACTIVATIONOPEN = false;
		Application app = RuntimeEnvironment.getApplication();
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		AsyncTask.setDefaultExecutor(task -> {
			tasks.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					CountDownLatch reply = held;
					if (reply != null) {
						reply.await();
					}
					task.run();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					tasks.decrementAndGet();
				}
			});
		});
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	/** Starts the manifest's launcher activity, as the phone's home screen does. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = start(intent);
		settle();
		return activity;
	}

	/** Opens a screen directly, as the app would with a plain intent. */
	public static <T extends Activity> T open(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the given one started last, or null when it started none. */
	public static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		from.finish();
		Activity activity = start(intent);
		settle();
		return activity;
	}

	/** Taps the buttons in turn, each on the screen that the one before opened; returns the last screen opened. */
	public static Activity tap(Activity from, int... buttons) throws Exception {
		for (int button : buttons) {
			click(from, button);
			from = next(from);
		}
		return from;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in through Login and the SMS code screen, and returns the Main menu. */
	public static Activity login(String phone, String pin, boolean rememberMe) throws Exception {
		Activity otp = next(activate(phone, pin, rememberMe));
		type(otp, R.id.txtotp, smsCode(phone));
		click(otp, R.id.btnLogin);
		return next(otp);
	}

	/** Starts the app and taps Login's Activate with this phone and PIN; returns Login. */
	public static Activity activate(String phone, String pin, boolean rememberMe) throws Exception {
		Activity login = launch();
		type(login, R.id.loginPhoneNum, phone);
		type(login, R.id.txtpincode, pin);
		if (rememberMe) {
			click(login, R.id.loginrememberme);
		}
		click(login, R.id.btnLogin);
		return login;
	}

	/** The 5-digit code in the last SMS the wallet sent to this phone. */
	public static String smsCode(String phone) throws Exception {
		return wallet().lastSms(phone).replaceAll(".*?(\\d{5}).*", "$1");
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Waits for the app's background tasks and runs what they post to the main thread. */
	public static void settle() throws Exception {
		long end = System.currentTimeMillis() + 90000;
		boolean busy;
		do {
			busy = tasks.get() > 0;
			shadowOf(Looper.getMainLooper()).idle();
			if (busy) {
				Thread.sleep(10);
			}
		} while ((busy || tasks.get() > 0) && System.currentTimeMillis() < end);
	}

	public static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static String title() {
		return String.valueOf(shadowOf(dialog()).getTitle());
	}

	public static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	/** Taps a button of the latest dialog (AlertDialog.BUTTON_POSITIVE and so on). */
	public static void press(int which) throws Exception {
		dialog().getButton(which).performClick();
		settle();
	}

	/**
	 * Taps the view, and the user leaves the screen (home, another app) before the request it sent
	 * is answered, so the screen pauses. True when the screen then showed no more dialogs.
	 */
	public static boolean tapAndLeave(Activity screen, View view) throws Exception {
		CountDownLatch reply = held = new CountDownLatch(1);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog shown = ShadowDialog.getLatestDialog();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		held = null;
		reply.countDown();
		settle();
		return ShadowDialog.getLatestDialog() == shown;
	}

	/** Types the PIN into the latest PIN prompt, continues and leaves the screen at once (see tapAndLeave). */
	public static boolean pinAndLeave(Activity screen, String pin) throws Exception {
		((TextView) dialog().findViewById(R.id.txtpincode)).setText(pin);
		return tapAndLeave(screen, dialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Types the PIN into the latest PIN prompt and continues. */
	public static void enterPin(String pin) throws Exception {
		((TextView) dialog().findViewById(R.id.txtpincode)).setText(pin);
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
