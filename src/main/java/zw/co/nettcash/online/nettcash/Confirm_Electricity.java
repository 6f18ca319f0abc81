/*
 * Shows the meter, client and amount details passed in by the previous screen and, on
 * confirmation, sends a SOAP request whose operation name comes from the "method" extra. For
 * "zetdclasttoken" the request goes out at once with a zero amount; for any other method, a dialog
 * first collects a four-digit PIN. AsyncBuyZetdcTask shows a spinner and runs sendBuyZetdcRequest
 * off the UI thread. On completion it reads the shared response field and opens the receipt, shows
 * the server's failure text, or reports no reply. METHODNAME, amount, pincode and response are
 * fields shared by the click handlers, the background call and the result handler.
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
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class Confirm_Electricity extends Activity implements View.OnClickListener{
    ImageButton btnBack;
    Button btnCancel;
    Button btnConfirm;
    TextView txtMeterNumber, txtAddress, txtamount, txtName, txtPhone, txtPin;
    boolean validData = false;
    String btnConfirm_label = "<big> <font color='#FF0000'>Continue</font> </big>";

    ProgressDialog pleaseWait;
    Bundle data = null;
    /**
     * Holds the typed PIN, and after sendBuyZetdcRequest holds its wrapped form; the dialog's
     * Cancel button sets it to null.
     */
    String pincode ="";
    String terminalID = "";
    /**
     * Amount in dollars as received in the extras, e.g. "12.50"; it is converted to cents only
     * when the request is built.
     */
    String amount = "";
    /**
     * Written on the background thread and read in onPostExecute; null means no usable reply.
     */
    SoapPrimitive response = null;
    /**
     * SOAP operation name from the "method" extra; it also decides whether a PIN is asked for and
     * whether the amount is zero.
     */
    String METHODNAME = null;
    /**
     * The pattern "#.00" prints two decimals with no forced leading zero, so 5 shows as "5.00" and
     * 0.5 as ".50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm__electricity);
        initializeElements();

        data = getIntent().getExtras();
        // Without extras the labels stay empty and METHODNAME stays null.
        if (data != null){
            validData = true;
            METHODNAME = data.get("method").toString();
            txtName.setText(data.get("ZetdcClientName").toString());
            txtPhone.setText(data.get("ZetdcClientNumber").toString());
            txtMeterNumber.setText(data.get("ZetdcMeter").toString());
            txtAddress.setText(data.get("ZetdcClientAddress").toString());
            // The last-token method shows and stores a zero amount whatever ZetdcAmount holds;
            // every other method needs that extra to parse as a double.
            if (METHODNAME.equals("zetdclasttoken")){
                txtamount.setText("US $ 0.00");
                amount = "0.00";
            }else{
                txtamount.setText("US $ " +
                        df.format(Double.parseDouble(data.get("ZetdcAmount").toString())));
                amount =  data.get("ZetdcAmount").toString();
            }
        }
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.btnBack:
                Intent zetdc_services = new Intent(this, Zetdc_Services.class);
                zetdc_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(zetdc_services);
                break;
            case R.id.btnZetdcConfirm:
                // The last-token method skips the PIN dialog and starts the request immediately.
                if (METHODNAME.equalsIgnoreCase("zetdclasttoken")){
                    // no PIN is asked here, so the last wrapped one must not be wrapped again
                    pincode = "";
                    AsyncBuyZetdcTask task = new AsyncBuyZetdcTask();
                    task.execute();
                }else{
                    // Otherwise the PIN prompt layout is inflated into a dialog; Continue copies
                    // the typed digits into pincode and starts the task.
                    LayoutInflater inflater = LayoutInflater.from(Confirm_Electricity.this);
                    View passcode_prompt = inflater.inflate(R.layout.activity_password__prompt, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Confirm_Electricity.this);

                    alertDialogBuilder.setView(passcode_prompt);
                    final EditText pin = (EditText)passcode_prompt.findViewById(R.id.txtpincode);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Continue", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    pincode = pin.getText().toString();
                                    AsyncBuyZetdcTask task = new AsyncBuyZetdcTask();
                                    task.execute();
                                }
                            }
                    );
                    alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int id){
                                    pincode = null;
                                }
                            }
                    );
                    // create alert dialog; the positive button stays disabled until a 4-digit PIN is entered
                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    // The positive button exists only once the dialog is shown, so disabling it
                    // and attaching the watcher happen in onShow; getButton before show returns
                    // null.
                    alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                        @Override
                        public void onShow(final DialogInterface dialog){
                            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

                            pin.addTextChangedListener(new TextWatcher(){

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after){}

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count){}

                                @Override
                                public void afterTextChanged(Editable s)
                                {
                                    // Runs after every edit, so exactly four characters enable
                                    // Continue and deleting back to three disables it again.
                                    if(pin.getText().toString().length() == 4) // check the edit text length here !
                                        ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                    else
                                        ((AlertDialog)dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                }
                            });
                        }
                    });

                    // show alert dialog
                    alertDialog.show();
                }
                default:
                    break;
            }
    }

    public void sendBuyZetdcRequest(){
        // Cleared first so that a reply from an earlier attempt is not mistaken for this one's if
        // this call fails.
        response = null;
        // The operation name doubles as the SOAP method; the account holder and meter number come
        // from Define, not from the extras shown on screen.
        SoapObject request = new SoapObject(Define.NAMESPACE,METHODNAME);
        PropertyInfo phoneNumber = new PropertyInfo();
        phoneNumber.setName("accountholder");
        phoneNumber.setValue(Define.PHONE_NUMBER);
        phoneNumber.setType(String.class);

        PropertyInfo meterNumber = new PropertyInfo();
        meterNumber.setName("meterNumber");
        meterNumber.setValue(Define.METER_NUMBER);
        meterNumber.setType(String.class);

        PropertyInfo amountPI = new PropertyInfo();
        amountPI.setName("amount");
        // Amounts travel as whole cents in a string: "12.50" becomes 1250. Math.round absorbs
        // floating-point error, since 0.29*100 evaluates to 28.999999999999996 but rounds to 29.
        if (METHODNAME.equals("zetdclasttoken")){
            amountPI.setValue("0");
        }else{
            amountPI.setValue(""+ Math.round(Double.parseDouble(amount) * 100));
        }
        amountPI.setType(String.class);

        PropertyInfo pincodePI = new PropertyInfo();
        pincodePI.setName("remoteref");
        // The PIN is wrapped in fixed digits and Base64 encoded for the remoteref field
        pincode = "290191" + pincode +"08082004";
        String encodedPin = Base64.encodeToString(pincode.getBytes(),Base64.DEFAULT);
        pincodePI.setValue(encodedPin);
        pincodePI.setType(String.class);

        // Properties are added in this order, which is the order they appear in the request body.
        request.addProperty(phoneNumber);
        request.addProperty(pincodePI);
        request.addProperty(meterNumber);
        request.addProperty(amountPI);

        // SOAP 1.1 envelope; the transport waits up to 120000 ms, two minutes, for the server.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        HttpTransportSE httpTransportSE = new HttpTransportSE(Define.URL,120000);
        try{
            httpTransportSE.call(Define.SOAP_ACTION,envelope);
            // The cast expects a primitive reply; a complex reply throws ClassCastException before
            // the assignment, which the last catch absorbs, leaving response null.
            response = (SoapPrimitive) envelope.getResponse();
            Log.v("response",response.toString());
        }catch(IOException e){
            e.printStackTrace();
        }catch(XmlPullParserException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initializeElements(){
        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnConfirm = (Button)findViewById(R.id.btnZetdcConfirm);
        txtMeterNumber = (TextView)findViewById(R.id.txtZetdcMeterNumber);
        txtName = (TextView)findViewById(R.id.txtZetdcName);
        txtPhone = (TextView)findViewById(R.id.txtZetdcPhone);
        txtAddress = (TextView)findViewById(R.id.txtZetdcAddress);
        txtamount  = (TextView)findViewById(R.id.txtZetdcAmount);
        txtPin = (TextView)findViewById(R.id.txtpincode);
        btnConfirm.setText(Html.fromHtml(btnConfirm_label));
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }
    /**
     * Hardware back goes to Zetdc_Services, the same as the on-screen back button.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent zetdc_services = new Intent(this, Zetdc_Services.class);
                zetdc_services.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(zetdc_services);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // This screen is discarded whenever it loses the foreground, including when the receipt or
        // main screen opens.
        finish();
    }

    /**
     * Takes no parameters and returns nothing; its only output is the response field set by
     * sendBuyZetdcRequest.
     */
    class AsyncBuyZetdcTask extends AsyncTask<String, Void, Void>{
        @Override
        protected Void doInBackground(String... params){
            sendBuyZetdcRequest();
            return null;
        }

        /**
         * Runs on the UI thread before doInBackground; the spinner is not cancelable, so the user
         * cannot act until onPostExecute dismisses it.
         */
        public void onPreExecute(){
            super.onPreExecute();
            pleaseWait = new ProgressDialog(Confirm_Electricity.this);
            pleaseWait.setMessage("Please wait...");
            pleaseWait.setIndeterminate(false);
            pleaseWait.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pleaseWait.setCancelable(false);
            pleaseWait.show();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPostExecute(Void result){
            // onPause finished this screen while the request ran: it has no window left for a dialog
            if (isFinishing()) {
                return;
            }
            pleaseWait.dismiss();
            // Success means the text "0: success" appears anywhere in the reply; the whole reply,
            // the method and the dollar amount go to the receipt screen.
            if(response != null && response.toString().contains("0: success")){
                Intent reciept = new Intent(Confirm_Electricity.this, ZetdcBillerReceipt.class);
                reciept.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                reciept.putExtra("data", response.toString());
                reciept.putExtra("method", METHODNAME);
                reciept.putExtra("amount", amount);
                startActivity(reciept);
            }
            // If the transaction was not successful.
            else if(response != null && !response.toString().contains("0: success")){
                AlertDialog.Builder builder = new AlertDialog.Builder(Confirm_Electricity.this);
                builder.setTitle("Payment Failed");
                String msg = response.toString();
                msg = msg.replace("null", "");
                msg = msg.replace("|", "");
                builder.setMessage(msg + ". Please contact our Call Center on 08600000000 for assistance.");
                builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface arg0, int arg1){
                                Intent main_menu = new Intent(Confirm_Electricity.this, Main.class);
                                main_menu.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                startActivity(main_menu);
                            }
                        }
                );
                // Retry only closes the dialog, leaving this screen up so the user can press
                // Continue and enter the PIN again.
                builder.setNegativeButton("Retry", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface arg0, int arg1){
                            }
                        }
                );
                builder.setCancelable(false);
                builder.show();
            }
            // If there was no response at all.
            else if(response == null){
                AlertDialog.Builder builder = new AlertDialog.Builder(Confirm_Electricity.this);
                builder.setTitle("Payment Failed");
                builder.setMessage("Please check that you have airtime or data, then try again.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface arg0, int arg1){
                        Intent main = new Intent(Confirm_Electricity.this, Main.class);
                        main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(main);
                    }
                });
                builder.setCancelable(true);
                builder.show();
            }
        }
    }
}
