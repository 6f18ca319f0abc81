/*
 * Resolves a contact chosen on the Contacts screen to one local phone number and passes it on to
 * the transfer or recharge screen. onCreate queries the phone numbers stored for the contact id in
 * the "cid" extra. If there are none, a dialog returns to Contacts. If there is one, it is
 * normalized and forwarded at once. If there are several, they are listed raw and the one tapped
 * is normalized. The "Root" extra picks the destination, and the Name, RecipientType and Amount
 * extras are carried through so the next screen keeps the user's earlier input.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Every exit starts a new activity with FLAG_ACTIVITY_NO_HISTORY, and onPause finishes this one,
 * so it never stays on the back stack.
 */
public class CInfo extends Activity{
    ImageButton btnBack;
    Button btnCall;
    TextView lblName;
    String number;
    /**
     * Starts true and is set to false when the contact lookup throws.
     */
    boolean valid = true;
    /**
     * Cursor over the contact's phone numbers; it is opened in onCreate and closed there once the
     * chosen branch has read from it.
     */
    Cursor c = null;
    /**
     * Raw numbers as stored, backing the list shown when the contact has more than one; each is
     * normalized only when tapped.
     */
    ArrayList<String> numbers = new ArrayList<String>();
    /**
     * Extras of the starting intent; the click handlers read it after onCreate returns, so it is
     * kept in a field rather than a local.
     */
    Bundle data = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinfo);

        data = getIntent().getExtras();
        // The intent must carry a "cid" extra: Bundle.get returns null for a missing key, and
        // toString on it would throw before any view is set up.
        final String cid = data.get("cid").toString();

        btnBack = (ImageButton)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns to Contacts with all five extras echoed back, so the caller's route and
                // amount survive the round trip; each key must be present or toString throws.
                Intent root = new Intent(CInfo.this, Contacts.class);
                root.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                root.putExtra("cid" ,data.get("cid").toString());
                root.putExtra("Name" , data.get("Name").toString());
                root.putExtra("Root" , data.get("Root").toString());
                root.putExtra("RecipientType", data.get("RecipientType").toString());
                root.putExtra("Amount",data.get("Amount").toString());
                startActivity(root);
            }
        });

        ContentResolver cr = getContentResolver();
        // Projects only the NUMBER column of rows whose CONTACT_ID matches cid, bound as a
        // selection argument; a contact with three numbers yields three rows.
        c = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ cid }, null);

        try{
            if(c.getCount() == 0){
                // With zero rows the dialog is not cancelable, so its OK button is the only way
                // out, and it goes back to Contacts with the extras intact.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Invalid contact.");
                builder.setMessage("The contact selected does not have any valid phone numbers. ");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface arg0, int arg1){
                        Intent contacts = new Intent(CInfo.this, Contacts.class);
                        contacts.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        contacts.putExtra("cid" ,data.get("cid").toString());
                        contacts.putExtra("Name" , data.get("Name").toString());
                        contacts.putExtra("Root" , data.get("Root").toString());
                        contacts.putExtra("RecipientType", data.get("RecipientType").toString());
                        contacts.putExtra("Amount",data.get("Amount").toString());
                        startActivity(contacts);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
            else if(c.getCount() == 1){
                // With exactly one row the number is normalized and forwarded without showing the
                // list.
                c.moveToFirst();
                number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Separators are stripped before the country prefixes are removed, so spaced forms
                // still match; "+263 (77) 123-4567" becomes "+263771234567" and then "771234567".
                number = number.replace("(", "");
                number = number.replace(")", "");
                number = number.replace("-", "");
                number = number.replace(" ", "");
                number = number.replace("00263", "");
                number = number.replace("+263", "");
                number = number.replaceAll("\\p{C}", ""); // Removes Non-Visible Characters.
                // A remaining trunk zero is dropped, so "077 123 4567" ends as "771234567", the
                // same form the prefix removal gives.
                if(number.startsWith("0"))
                    number = number.substring(1);

                // Root is compared case-insensitively; any other value starts nothing, and the
                // screen stays up with no list filled.
                if(data.get("Root").toString().equalsIgnoreCase("Transfer_Money")){
                    Intent transfer_money = new Intent(this, Transfer_Money.class);
                    transfer_money.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    transfer_money.putExtra("Name", data.get("Name").toString());
                    transfer_money.putExtra("Number", number);
                    transfer_money.putExtra("RecipientType", data.get("RecipientType").toString());
                    transfer_money.putExtra("Amount",data.get("Amount").toString());
                    startActivity(transfer_money);
                }
                else if(data.get("Root").toString().equalsIgnoreCase("Hot_Recharge")){
                    Intent hot_recharge = new Intent(this, Hot_Recharge.class);
                    hot_recharge.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    hot_recharge.putExtra("Name" ,data.get("Name").toString());
                    hot_recharge.putExtra("Number" , number);
                    hot_recharge.putExtra("RecipientType", data.get("RecipientType").toString());
                    hot_recharge.putExtra("Amount",data.get("Amount").toString());
                    startActivity(hot_recharge);
                }
            }else{
                // With several rows, each raw number goes into numbers in cursor order and is
                // shown under the contact's name.
                ListView lv = (ListView)findViewById(R.id.lvContacts);
                c.moveToFirst();
                number = null;

                // Loops exactly getCount times, calling moveToNext after each read, so every row
                // is read once.
                for(int x = 0; x < c.getCount(); x++){
                    number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numbers.add(number);
                    c.moveToNext();
                }

                lblName = (TextView)findViewById(R.id.txtContactName);
                lblName.setText(data.get("Name").toString());
                // The adapter holds the strings rather than the cursor, which is why closing the
                // cursor below leaves the list intact.
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, numbers);
                lv.setAdapter(arrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id){
                        // Applies the same normalization and Root routing as the single-number
                        // branch to the tapped entry; the two copies must be changed together.
                        number = (String)adapter.getItemAtPosition(position);
                        number = number.replace("(", "");
                        number = number.replace(")", "");
                        number = number.replace("-", "");
                        number = number.replace(" ", "");
                        number = number.replace("00263", "");
                        number = number.replace("+263", "");
                        number = number.replaceAll("\\p{C}", ""); // Removes Non-Visible Characters.
                        if(number.startsWith("0"))
                            number = number.substring(1);

                        if(data.get("Root").toString().equalsIgnoreCase("Transfer_Money")){
                            Intent transfer_money = new Intent(CInfo.this, Transfer_Money.class);
                            transfer_money.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            transfer_money.putExtra("Name", data.get("Name").toString());
                            transfer_money.putExtra("Number", number);
                            transfer_money.putExtra("RecipientType", data.get("RecipientType").toString());
                            transfer_money.putExtra("Amount",data.get("Amount").toString());
                            startActivity(transfer_money);
                        }
                        else if(data.get("Root").toString().equalsIgnoreCase("Hot_Recharge")){
                            Intent hot_recharge = new Intent(CInfo.this, Hot_Recharge.class);
                            hot_recharge.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            hot_recharge.putExtra("Name" , data.get("Name").toString());
                            hot_recharge.putExtra("Number" , number);
                            hot_recharge.putExtra("RecipientType", data.get("RecipientType").toString());
                            hot_recharge.putExtra("Amount",data.get("Amount").toString());
                            startActivity(hot_recharge);
                        }

                    }
                });
            }
            // Reached after each of the three branches; the dialog and list listeners run later
            // but read only data and the adapter's strings, not the cursor.
            c.close();
        }catch(Exception e){
            // An exception while reading, such as a missing extra, marks the lookup invalid and
            // closes the cursor; no message is shown.
            valid = false;
            c.close();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back opens the screen named by Root, falling back to Main, and unlike the on-screen back
        // button it passes no extras; returning true stops the default back handling.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent root;
                if(data.get("Root").toString().equalsIgnoreCase("Transfer_Money"))
                    root = new Intent(this, Transfer_Money.class);
                else if(data.get("Root").equals("Hot_Recharge"))
                    root = new Intent(this, Hot_Recharge.class);
                else
                    root = new Intent(this, Main.class);
                root.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(root);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause discards this screen whenever it is left, including via the
        // home key, so a return runs a fresh lookup.
        finish();
    }
}
