/*
 * Lists the device contacts that have a phone number and lets the user pick one to pass on to
 * CInfo. onCreate queries the contacts provider once and keeps display names and IDs in two
 * parallel lists, then copies them into parallel arrays that back an ArrayAdapter. Typing in the
 * search box filters the adapter and rebuilds the two lists from the arrays with a word-prefix
 * match. The item click reads the chosen name and ID from those lists by position. The Root,
 * RecipientType and Amount extras from the launching intent are forwarded to CInfo, and Root also
 * decides which screen Back returns to.
 */
package zw.co.nettcash.online.nettcash;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

public class Contacts extends Activity implements View.OnClickListener{

	EditText inputSearch;
	ImageButton btnBack;
	SimpleCursorAdapter adapter;
	ListView lvContacts;
	/**
	 * conId and conName stay index-aligned: entry i of each belongs to the same contact, and the
	 * click handler depends on that.
	 */
	List<String> conId = new ArrayList<String>();
	List<String> conName = new ArrayList<String>();
	/**
	 * Extras of the launching intent; Root, RecipientType and Amount are read from it when a
	 * contact is picked, and Root is read again on Back.
	 */
	Bundle data;
	/**
	 * Full list of contacts that have a phone number. The search handler rebuilds conId and
	 * conName from these arrays on each keystroke, so the arrays themselves are never cleared.
	 */
	String[] contactsListID;
	String[] contactsList;
	ArrayAdapter<String> strAdapter;
	String name = null;
	String contactID = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		data = getIntent().getExtras();

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		btnBack.setOnClickListener(this);

		lvContacts = (ListView) findViewById(R.id.lvContacts);

		// get contact info

		ContentResolver cr = getContentResolver();

		// Only three columns are fetched, with no selection and no sort order, so rows come back
		// in the provider's default order.
		@SuppressWarnings("deprecation")
		Cursor contacts = cr
		.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.Contacts.HAS_PHONE_NUMBER}, //Which columns to return.   
			null,       // Which rows to return (all rows)
			null,       // Selection arguments (none)
			null);     // Ordering

		
		conName = new ArrayList<String>();
		conId = new ArrayList<String>();
		// On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
		// and the list stays empty.
		contacts.moveToFirst();
		while(contacts.isAfterLast() == false){					
			name = contacts.getString(contacts.getColumnIndex
					(ContactsContract.Contacts.DISPLAY_NAME));    	
			
			contactID = contacts.getString(contacts.getColumnIndex(
					ContactsContract.Contacts._ID));
			
			// Must check if phone exists first before adding the name to the list view
			String hasPhone = contacts.getString(contacts.getColumnIndex(
					ContactsContract.Contacts.HAS_PHONE_NUMBER));
			// HAS_PHONE_NUMBER is read as a string and only "1" is accepted, so contacts without a
			// number never reach the list.
			if(hasPhone.equals("1") ){
				conName.add(name);
				conId.add(contactID);
			}
			
			contacts.moveToNext();
		}
	   	// Arrays are sized from the lists; for example, three contacts with phones give arrays of
	   	// length 3, where index x holds the name and ID of the same contact.
	   	contactsList = new String[conName.size()];
	   	contactsListID = new String[conId.size()];

	 	 for (int x = 0; x < conId.size(); x++){
	  		  contactsList[x] = conName.get(x);
	  		  contactsListID[x] = conId.get(x);
	 	 } 
	 	 
	 	 contacts.close();
	 	 
			// Each row inflates activity_my_phone_book and puts the name into its lblName
			// TextView.
			strAdapter = new ArrayAdapter<String>(this,
				R.layout.activity_my_phone_book, R.id.lblName, contactsList);

			lvContacts.setAdapter(strAdapter);
		
		lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> strAdapter, View v, int position, long id){					
						// position indexes the parallel lists, which after a search hold only the
						// matching contacts in array order.
						String cid = conId.get(position);
						String name = conName.get(position);
	
						Intent iCInfo = new Intent(Contacts.this, CInfo.class);
						iCInfo.putExtra("cid", cid);
						iCInfo.putExtra("Name", name);
						// Each forwarded extra is converted with toString, so the launching intent
						// has to carry all three keys.
						iCInfo.putExtra("Root", data.get("Root").toString());
						iCInfo.putExtra("RecipientType", data.get("RecipientType").toString());
						iCInfo.putExtra("Amount", data.get("Amount").toString());
						startActivity(iCInfo);
					}
		});
		
		inputSearch.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
				
				// The adapter's own filter updates the visible rows, while the loop below rebuilds
				// the parallel lists that the click handler reads.
				strAdapter.getFilter().filter(cs);
				conId.clear();
				conName.clear();
				
				for(int x=0;x<contactsList.length;x++ ){					
					if(!contactsListID[x].isEmpty() ){						
						//If contactsList[x] (or one of its words) starts with the typed characters, add it as a possible recipient
						if(contactsList[x].contains(" ") ){
						 	// Splits on single whitespace characters. For example, "Mary Jane Doe"
						 	// with input "ja" matches on "Jane", and the break adds the contact
						 	// only once.
						 	String [] contactArray = contactsList[x].split("\\s");
						 	for(int y=0;y<contactArray.length;y++){
						 		if(contactArray[y].toLowerCase().startsWith(cs.toString().toLowerCase() )){
				 					conId.add(contactsListID[x]);
		                            conName.add(contactsList[x]);
		                            break;
						 		}
						 	}						 	
						}
						else{							
							// A single-word name must itself start with the input, ignoring case;
							// for example, "Tendai" matches "TEN".
							if(contactsList[x].toLowerCase().startsWith(cs.toString().toLowerCase() )){
	 							conId.add(contactsListID[x]);
			                    conName.add(contactsList[x]);
							}						
						}							
					}
				}            
			}
			
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			public void afterTextChanged(Editable arg0) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnBack:
			Intent root = null;
			// Root chooses the return screen: Transfer_Money, Hot_Recharge, or Main for any other
			// value.
			if(data.get("Root").equals("Transfer_Money")){
				root = new Intent(this, Transfer_Money.class);
			}else if(data.get("Root").equals("Hot_Recharge")){
				root = new Intent(this, Hot_Recharge.class);
			}else{
				root = new Intent(this, Main.class);
			}  
			root.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(root);
			break;
		default:
			break;
		}
	}	
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	        // Mirrors the back button's routing and returns true, so the default Back handling
	        // does not also run.
	        case KeyEvent.KEYCODE_BACK:      	
					Intent root = null;
					if(data.get("Root").equals("Transfer_Money")){
						root = new Intent(this, Transfer_Money.class);
					}else if(data.get("Root").equals("Hot_Recharge")){
						root = new Intent(this, Hot_Recharge.class);
					}else{
						root = new Intent(this, Main.class);
					}  
					root.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(root);
	        		return true;     		
	        	
	    }
	
	        return super.onKeyDown(keyCode, event);
	}


	protected void onPause(){
		super.onPause();
		// Finishing on pause drops this screen once CInfo or the previous screen opens.
		this.finish();
	}
	
}
