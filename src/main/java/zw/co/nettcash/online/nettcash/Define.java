package zw.co.nettcash.online.nettcash;

/**
 * Static fields shared by every activity. Their values last only as long as the app process.
 */
public class Define {
	//Web Configuration
	public static String NAMESPACE = "http://services.wallet.example/";
	/**
	 * SOAP service endpoint. NAMESPACE and SOAP_ACTION belong to the same service.
	 */
	public static String URL = "https://hub.wallet.example:8443/wallet_live/Services?WSDL";
	public static String SOAP_ACTION = "http://services.wallet.example/Services/";
	public static String PHP_SERVER = "https://hub.wallet.example:8444/wallet/live";

	//Global variables
	public static String TRACKINGREF;
	
	//Remembered account, policy and meter numbers
	public static String METER_NUMBER;
	public static String ZIMNATPOLICY;
	public static String DSTV_REFERENCE;
	public static String TELONE_PHONE;
	public static String TELONE_ADSL;
	public static String POWERTEL_ACCOUNT;
	public static String POWERTEL_MOBILE;
	public static String SMARTDOVE_POLICY_NUMBER;
	public static String PHONE_NUMBER;
	
	//Remember me check box state
	public static boolean REMEMBER_ME = false;
	
	//Check the activation window if it is (not) open
	public static boolean ISOPEN = false;
	
	//Activation global variable whether it is open
	public static boolean ISACTIVATIONOPEN = false;
}
