/*
 * Sells one of three Wi-Fi voucher bundles from the account over a SOAP call. A bundle button
 * records the bundle code in pack and opens a confirmation dialog, then a PIN dialog whose
 * Continue stores the PIN in pincode and starts AsyncTeloneWifi. Its background step builds the
 * request from pack, pincode and shared Define values and leaves the reply in response.
 * onPostExecute then turns that reply into a success dialog showing the voucher, or into a failure
 * dialog. The fields carry data between the UI thread and the worker thread, so pack and pincode
 * must be set before the task is executed.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class TeloneWifiPacks extends Activity implements View.OnClickListener {

		ImageButton btnBack;
		Button btnBundle1, btnBundle2, btnBundle3;
		ProgressDialog pleaseWait;
		/**
		 * Written by the background request and read by onPostExecute. It is null when no reply
		 * arrived, because the request clears it before each call and a caught exception leaves it
		 * unset.
		 */
		SoapPrimitive response = null;
		/**
		 * SOAP operation name, also used as the request element name in sendTelonePaymentRequest.
		 */
		String METHODNAME = "telone_wifi";
		/**
		 * pack and pincode are set on the UI thread before the task starts and are read by
		 * sendTelonePaymentRequest on the worker thread. responseStr holds the reply as text.
		 */
		String pincode = null, responseStr = null, pack = null;
		/**
		 * HTML labels that init renders through Html.fromHtml, so each button shows a coloured
		 * price line above a smaller size line.
		 */
		String btnBundle1Label = "<medium> <font color='#FF0000'>US$ 1.00 Bundle</font> </medium><br /><small><font align='right'>100 Mega Bytes.</font></small>";
		String btnBundle2Label = "<medium> <font color='#FF0000'>US$ 2.00 Bundle</font> </medium><br /><small><font align='right'>240 Mega Bytes</font></small>";
		String btnBundle3Label = "<medium> <font color='#FF0000'>US$ 5.00 Bundle</font> </medium><br /><small><font align='right'>600 Mega Bytes</font></small>";

		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_telone_wifi_packs);
			init();
		}

		/**
		 * Looks up the back button and the three bundle buttons, labels them and routes all four
		 * clicks to onClick. It must run after setContentView, or findViewById has no layout to
		 * search.
		 */
		private void init() {
			btnBack = (ImageButton) findViewById(R.id.btnBack);
			btnBundle1 = (Button) findViewById(R.id.btnTeloneWifi1);
			btnBundle2 = (Button) findViewById(R.id.btnTeloneWifi2);
			btnBundle3 = (Button) findViewById(R.id.btnTeloneWifi3);

			btnBundle1.setText(Html.fromHtml(btnBundle1Label));
			btnBundle2.setText(Html.fromHtml(btnBundle2Label));
			btnBundle3.setText(Html.fromHtml(btnBundle3Label));

			btnBack.setOnClickListener(this);
			btnBundle1.setOnClickListener(this);
			btnBundle2.setOnClickListener(this);
			btnBundle3.setOnClickListener(this);

		}

		/**
		 * Handles the hardware Back key by opening the bundle-category screen with
		 * FLAG_ACTIVITY_CLEAR_TOP. Returning true stops the default Back handling from also
		 * running; other keys fall through to Activity.
		 */
		@Override
		public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			boolean result;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				final Intent telone_packs = new Intent(TeloneWifiPacks.this, TelonePacks.class);
				telone_packs.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(telone_packs);
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
			return result;
		}

		/**
		 * Any pause ends this screen, so coming back to the flow always starts from a fresh
		 * instance.
		 */
		@Override
		protected void onPause() {
			super.onPause();
			finish();
		}

		/**
		 * Each bundle button sets the pack code that goes to the server, and passes the dollar
		 * amount only for the confirmation text. For example, the third button sends pack wifi3
		 * and shows $ US 5.00.
		 */
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btnBack:
				final Intent telone_packs = new Intent(TeloneWifiPacks.this, TelonePacks.class);
				telone_packs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(telone_packs);
				break;
			case R.id.btnTeloneWifi1:
				pack = "wifi1";
				makeSubscription("1");
				break;
			case R.id.btnTeloneWifi2:
				pack = "wifi2";
				makeSubscription("2");
				break;
			case R.id.btnTeloneWifi3:
				pack = "wifi3";
				makeSubscription("5");
				break;
			}

		}

		/**
		 * Shows a two-step prompt: a confirmation dialog, then, on Continue, a PIN dialog inflated
		 * from activity_password__prompt. Both dialogs are non-cancelable, so Back and outside
		 * touches do not close them, and only the PIN dialog's Continue starts the request.
		 */
		void makeSubscription(final String amount) {

			final AlertDialog.Builder builder = new AlertDialog.Builder(TeloneWifiPacks.this);
			builder.setTitle("Please Confirm");
			builder.setMessage("You want to buy Telone Wifi Voucher worth $ US "
					+ amount + ".00 ?");
			builder.setPositiveButton("Continue",
					new DialogInterface.OnClickListener() {

						public void onClick(final DialogInterface arg0, final int arg1) {
							final View passcode_prompt = LayoutInflater.from(
									TeloneWifiPacks.this).inflate(
									R.layout.activity_password__prompt, null);
							final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									TeloneWifiPacks.this);
							alertDialogBuilder.setView(passcode_prompt);
							final EditText pin = (EditText) passcode_prompt.findViewById(R.id.txtpincode);

							alertDialogBuilder.setCancelable(false);
							alertDialogBuilder.setPositiveButton(
									"Continue",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											// The PIN is captured before the task starts, because
											// the background request reads this field and not the
											// dialog.
											pincode = pin.getText().toString();
											final AsyncTeloneWifi task = new AsyncTeloneWifi();
											task.execute();
										}
									});
							alertDialogBuilder.setNegativeButton(
									"Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											// Drops any PIN left from an earlier attempt; nothing
											// is sent.
											pincode = null;

										}
									});
							final AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog
									.setOnShowListener(new DialogInterface.OnShowListener() {

										@Override
										public void onShow(
												final DialogInterface dialog) {
											// Continue stays disabled until a 4-digit PIN is entered
											((AlertDialog) dialog)
													.getButton(
															AlertDialog.BUTTON_POSITIVE)
													.setEnabled(false);
											// The watcher is added on show so it can reach the
											// created dialog's button. It checks only the length
											// of the text.
											pin.addTextChangedListener(new TextWatcher() {

												public void afterTextChanged(
														final Editable arg0) {
													if (pin.getText()
															.toString()
															.length() == 4) {
														((AlertDialog) dialog)
																.getButton(
																		AlertDialog.BUTTON_POSITIVE)
																.setEnabled(
																		true);
													} else {
														((AlertDialog) dialog)
																.getButton(
																		AlertDialog.BUTTON_POSITIVE)
																.setEnabled(
																		false);
													}

												}

												public void beforeTextChanged(
														final CharSequence arg0,
														final int arg1,
														final int arg2,
														final int arg3) {

												}

												public void onTextChanged(
														final CharSequence arg0,
														final int arg1,
														final int arg2,
														final int arg3) {

												}
											});
										}
									});
							alertDialog.show();

						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface arg0, final int arg1) {

						}
					});
			builder.setCancelable(false);
			builder.show();
		}

		/**
		 * Runs on the worker thread. Clearing the previous reply first means a failed call leaves
		 * response null, which onPostExecute reports as a failure. The request carries the account
		 * holder from Define.PHONE_NUMBER, the reference Define.TELONE_PHONE, the chosen pack, and
		 * the encoded PIN as remoteref.
		 */
		private void sendTelonePaymentRequest() {
			response = null;
			responseStr = null;

			final SoapObject request = new SoapObject(Define.NAMESPACE, METHODNAME);
			final PropertyInfo accountHolderPI = new PropertyInfo();
			accountHolderPI.setName("accountholder");
			accountHolderPI.setValue(Define.PHONE_NUMBER);
			accountHolderPI.setType(String.class);

			final PropertyInfo referencePI = new PropertyInfo();
			referencePI.setName("reference");
			referencePI.setValue(Define.TELONE_PHONE);
			referencePI.setType(String.class);

			final PropertyInfo packPI = new PropertyInfo();
			packPI.setName("pack");
			packPI.setValue(pack);
			packPI.setType(String.class);

			final PropertyInfo pinPI = new PropertyInfo();
			pinPI.setName("remoteref");
			// The PIN is padded and Base64-encoded before it is sent
			pincode = "290191" + pincode + "08082004";
			// Base64.DEFAULT output ends with a newline, and that exact string is what goes into
			// remoteref.
			final String encoded = Base64.encodeToString(pincode.getBytes(),
					Base64.DEFAULT);
			pinPI.setValue(encoded);
			pinPI.setType(String.class);

			request.addProperty(accountHolderPI);
			request.addProperty(pinPI);
			request.addProperty(referencePI);
			request.addProperty(packPI);

			final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.setOutputSoapObject(request);
			// The timeout is 60000 ms, so the spinner can stay up for about a minute on a stalled
			// connection.
			final HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL, 60000);
			try {
				httpTransportSE.call(Define.SOAP_ACTION, envelope);
				// The reply is read as one primitive value, and its text is what onPostExecute
				// parses.
				response = (SoapPrimitive) envelope.getResponse();
				Log.v("response", response.toString());
			} catch (final IOException e) {
				e.printStackTrace();
			} catch (final XmlPullParserException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs the purchase off the UI thread. Inputs and the reply travel through the enclosing
		 * activity's fields, so the task takes no parameters and returns nothing.
		 */
		class AsyncTeloneWifi extends
				AsyncTask<String, Void, Void> {

			@Override
			protected Void doInBackground(final String... params) {
				sendTelonePaymentRequest();
				return null;
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
				// A non-cancelable spinner covers the screen while the call runs; onPostExecute
				// dismisses it.
				pleaseWait = new ProgressDialog(TeloneWifiPacks.this);
				pleaseWait.setMessage("Please wait...");
				pleaseWait.setIndeterminate(false);
				pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pleaseWait.setCancelable(false);
				pleaseWait.show();
			}

			@Override
			public void onPostExecute(final Void result) {
				// onPause finished this screen while the request ran: it has no window left for a dialog
				if (isFinishing()) {
					return;
				}

				pleaseWait.dismiss();

				// responseStr was cleared by the request, so it stays null unless a reply arrived.
				if (response != null) {
					responseStr = response.toString();
				}
				if (responseStr == null) {
					final AlertDialog.Builder builder = new AlertDialog.Builder(
							TeloneWifiPacks.this);
					builder.setTitle("Payment Failed");
					builder.setMessage("Please check that you have airtime or data, then try again.");
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface arg0, final int arg1) {
									final Intent main = new Intent(
											TeloneWifiPacks.this, Main.class);
									main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(main);
								}
							});

					builder.setCancelable(false);
					builder.show();
				} else {
					// Any reply containing success counts as paid. The voucher is the third
					// pipe-separated field, so a|b|c gives c.
					if (responseStr.contains("success")) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								TeloneWifiPacks.this);
						builder.setTitle("Payment Successful");
						String voucher = responseStr.split("\\|")[2];
						builder.setMessage("Your Telone Wifi payment was successful. Your voucher is "+voucher+". Thank you for using NettCash");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface arg0, final int arg1) {
										final Intent main = new Intent(
												TeloneWifiPacks.this, Main.class);
										main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(main);
									}

								});

						builder.setCancelable(false);
						builder.show();
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(
								TeloneWifiPacks.this);
						builder.setTitle("Payment Failed");
						// Removes every null substring and every pipe so the server's message
						// reads as plain text; null|Insufficient funds becomes Insufficient funds.
						final String msg = responseStr
								.replace("null", "").replace("|", "");
						builder.setMessage(msg+ ". Please contact our Call Center on 08600000000 for assistance.");
						builder.setPositiveButton("Cancel",
								new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface arg0, final int arg1) {
								final Intent main_menu = new Intent(TeloneWifiPacks.this, Main.class);
								main_menu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(main_menu);
							}
								});
						// Retry only closes the dialog, leaving the bundle buttons on screen so a
						// new attempt can begin.
						builder.setNegativeButton("Retry",
								new DialogInterface.OnClickListener() {

									public void onClick(final DialogInterface arg0, final int arg1) {
									}
								});

						builder.setCancelable(false);
						builder.show();
					}
				}
			}
		}
	}
