/*
 * Runs an HTTPS server on the loopback address that answers SOAP POSTs to /wallet_live/Services
 * and GET lookups under /wallet/live/ from in-memory accounts and biller customers loaded from
 * /standin/wallet-data.txt. start loads that data, opens the PKCS12 keystore, then starts the
 * server on a pool of 8 threads. handle routes each exchange to soap or lookup, and call
 * dispatches on the SOAP element's local name. lookup, call and the public readers are
 * synchronized on the server, so the account, bill, code and token maps change under one lock. A
 * Fail raised inside a call becomes the reply text; unknown methods and runtime errors become SOAP
 * faults. SMS texts are only printed and kept as the last one per phone, which lastSms returns.
 */
package standin;

/*
 * A stand-in for the wallet's server (which can't be had here), listening on loopback over HTTPS.
 * It answers the screens' SOAP calls (POST /wallet_live/Services) and their text lookups
 * (GET /wallet/live/...) from real state seeded by wallet-data.txt: accounts with PINs, balances
 * and transactions, and biller customers. Every reply is computed from the request. An SMS is
 * "sent" by printing it and keeping the last one per phone.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class WalletServer {
	/** The (prefix, suffix) pairs the screens wrap the PIN in before Base64-encoding it as remoteref. */
	private static final String[][] PIN_WRAPS = {
			{"<PIN_PREFIX>", "<PIN_SUFFIX>"}, {"PIN_PREFIX_PLACEHOLDER", "PIN_SUFFIX_PLACEHOLDER"},
			{"290191", "08082004"}, {"REMOTEREF_PREFIX", "REMOTEREF_SUFFIX"}};
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?><S:Envelope xmlns:S=\"" + ENV + "\"><S:Body>";
	private static final String XML_TAIL = "</S:Body></S:Envelope>";
	/** Electricity price used to turn a ZETDC payment into units: US cents per kWh. */
	private static final double CENTS_PER_KWH = 10.0;

	/** A failed call; its message is the reply text. */
	private static final class Fail extends Exception {
		private static final long serialVersionUID = 1L;
		Fail(String message) { super(message); }
	}

	private static final class Account {
		final String phone, first, last, id;
		String pin;
		long cents;
		final List<String> tx = new ArrayList<>();

		Account(String phone, String first, String last, String id, String pin, long cents) {
			this.phone = phone; this.first = first; this.last = last; this.id = id; this.pin = pin; this.cents = cents;
		}
		String who() { return first + " " + last + " (" + phone + ")"; }
	}

	/** A biller customer: its seed line's fields and, except for meters, the balance or amount due in cents. */
	private static final class Bill {
		final String[] f;
		long cents;
		Bill(String[] f, long cents) { this.f = f; this.cents = cents; }
	}

	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Map<String, Bill>> bills = new HashMap<>(); // kind -> reference -> customer
	private final Map<String, String> sms = new HashMap<>();       // phone -> last SMS text
	private final Map<String, String> otps = new HashMap<>();      // phone -> login code not used yet
	private final Map<String, String> tokens = new HashMap<>();    // meter -> reply carrying its last token
	private final Map<String, String> collections = new HashMap<>(); // code -> "phone|cents" sent to an unregistered number
	private final SecureRandom random = new SecureRandom();
	private long seq;
	private HttpsServer server;
	private ExecutorService pool;

	private WalletServer() {}

	public static WalletServer start(int port) throws Exception {
		WalletServer w = new WalletServer();
		w.load();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = "changeit".toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("wallet.keystore", "target/wallet.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		w.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		w.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		w.server.createContext("/", w::handle);
		w.pool = Executors.newFixedThreadPool(8);
		w.server.setExecutor(w.pool);
		w.server.start();
		return w;
	}

	public String soapUrl() { return "https://localhost:" + server.getAddress().getPort() + "/wallet_live/Services?WSDL"; }

	public String phpUrl() { return "https://localhost:" + server.getAddress().getPort() + "/wallet/live"; }

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public synchronized String lastSms(String phone) {
		String c = canon(phone);
		return sms.get(c == null ? phone : c);
	}

	public synchronized long balance(String phone) {
		Account a = accounts.get(canon(phone));
		return a == null ? -1 : a.cents;
	}

	public synchronized long dstvDue(String reference) {
		Bill b = bills.getOrDefault("dstv", Map.of()).get(reference);
		return b == null ? -1 : b.cents;
	}

	public static void main(String[] args) throws Exception {
		WalletServer w = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("SOAP service: " + w.soapUrl());
		System.out.println("Lookups:      " + w.phpUrl());
		Thread.currentThread().join();
	}

	// ---- seed data ----

	private void load() throws IOException {
		try (InputStream in = WalletServer.class.getResourceAsStream("/standin/wallet-data.txt")) {
			if (in == null) throw new IOException("/standin/wallet-data.txt not on the classpath");
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null; ) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				switch (f[0]) {
					case "account":
						accounts.put(canon(f[1]), new Account(canon(f[1]), f[2], f[3], f[4], f[5], dollars(f[6])));
						break;
					case "meter":
						bills.computeIfAbsent("meter", k -> new HashMap<>()).put(f[1], new Bill(f, 0));
						break;
					case "dstv": case "telone_phone": case "telone_adsl": case "powertel_account": case "powertel_mobile":
						bills.computeIfAbsent(f[0], k -> new HashMap<>()).put(f[1], new Bill(f, dollars(f[f.length - 1])));
						break;
					default: // contact lines and anything else belong to other stand-ins
				}
			}
		}
	}

	private static long dollars(String s) { return Math.round(Double.parseDouble(s.trim()) * 100); }

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("POST".equals(method) && "/wallet_live/Services".equals(path)) {
				soap(ex);
			} else if ("GET".equals(method) && path.startsWith("/wallet/live/")) {
				String reply = lookup(path.substring("/wallet/live".length()), query(ex.getRequestURI().getRawQuery()));
				if (reply == null) send(ex, 404, "text/plain;charset=utf-8", "Not found");
				else send(ex, 200, "text/plain;charset=utf-8", reply);
			} else {
				send(ex, 404, "text/plain;charset=utf-8", "Not found");
			}
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		Element call = null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			javax.xml.parsers.DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()); // no printing; fatal errors still throw
			Element env = db.parse(ex.getRequestBody()).getDocumentElement();
			Node body = env.getElementsByTagNameNS(ENV, "Body").item(0);
			call = body == null ? null : firstElement(body.getFirstChild());
		} catch (Exception e) {
			// answered below as a bad request
		}
		if (call == null) {
			fault(ex, "S:Client", "Bad SOAP request");
			return;
		}
		Map<String, String> p = new HashMap<>();
		for (Element e = firstElement(call.getFirstChild()); e != null; e = firstElement(e.getNextSibling())) {
			p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent().trim());
		}
		String name = call.getLocalName(), reply;
		try {
			reply = call(name, p);
		} catch (RuntimeException e) {
			fault(ex, "S:Server", "Server error: " + e);
			return;
		}
		if (reply == null) {
			fault(ex, "S:Client", "Unknown method " + name);
			return;
		}
		String ns = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
		send(ex, 200, "text/xml;charset=utf-8", XML_HEAD + "<ns2:" + name + "Response xmlns:ns2=\"" + esc(ns) + "\"><return>"
				+ esc(reply) + "</return></ns2:" + name + "Response>" + XML_TAIL);
	}

	private static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
		return (Element) n;
	}

	private static void fault(HttpExchange ex, String code, String text) throws IOException {
		send(ex, 500, "text/xml;charset=utf-8", XML_HEAD + "<S:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ esc(text) + "</faultstring></S:Fault>" + XML_TAIL);
	}

	private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- the lookups ----

	/** Answers GET /wallet/live{path}; null when the path is not a lookup. */
	private synchronized String lookup(String path, Map<String, String> q) {
		switch (path) {
			case "/otp/authenticateOTP.php": {
				String phone = canon(q.get("phone")), code = otps.get(phone);
				if (code == null || !code.equals(q.get("code"))) return "false";
				otps.remove(phone);
				return "true";
			}
			case "/zetdc/customerInformation_live.php": {
				Bill b = find("meter", q.get("meterNumber"));
				if (b == null) return "General Error: meter not found";
				String[] f = b.f; // meter|number|name|phone|addr1..addr4|tariff
				return f[2] + "|" + f[3] + "*" + f[4] + "|" + f[5] + "|" + f[6] + "|" + f[7] + "*ZETDC*" + f[8];
			}
			case "/dstv/dstv_customerinformation.php": {
				Bill b = find("dstv", q.get("referencenumber"));
				return b == null ? "" : b.f[2] + "|" + money(b.cents) + "|" + b.f[3];
			}
			case "/telone/customerinformation_phone.php":
			case "/telone/customerinformation_adsl.php": {
				Bill b = find(path.contains("phone") ? "telone_phone" : "telone_adsl", q.get("reference"));
				return b == null ? "||" : b.f[2] + "|" + b.f[3] + "|" + money(b.cents);
			}
			default:
				return null;
		}
	}

	// ---- the SOAP calls ----

	/** Answers one SOAP call; null when the method is unknown. */
	private synchronized String call(String m, Map<String, String> p) {
		try {
			switch (m) {
				case "register": return register(p);
				case "login": {
					Account a = auth(p);
					String code = digits(5);
					otps.put(a.phone, code);
					sms(a.phone, "Your one time password is " + code);
					return "success";
				}
				case "accountstatus": return "success|" + auth(p).cents;
				case "history": {
					Account a = account(p.get("accountholder"));
					int n = a.tx.size();
					sms(a.phone, n == 0 ? "You have no transactions yet"
							: "Your last transactions: " + String.join("; ", a.tx.subList(Math.max(0, n - 5), n)));
					return "success";
				}
				case "changepincode": {
					Account a = auth(p);
					String pin = p.get("newref");
					if (pin == null || !pin.matches("\\d{4}")) throw new Fail("The new PIN must be 4 digits");
					a.pin = pin;
					return "success";
				}
				case "tpgift": return transfer(p);
				case "hotrecharge": {
					Account a = auth(p);
					String to = phone(p.get("recipient"));
					long c = amount(p.get("amount"));
					String ref = debit(a, c, "airtime for", to);
					sms(to, "You have received US$" + money(c) + " airtime from " + a.who() + ". Ref " + ref);
					return "success|" + ref;
				}
				case "zetdc": case "zetdclasttoken": case "zetdctokenresend": return zetdc(m, p);
				case "dstvpayment": {
					Account a = auth(p);
					String r = p.get("dstvReference");
					Bill b = bill("dstv", r, "DStv reference not found");
					long c = amount(p.get("amount"));
					String ref = debit(a, c, "DStv " + p.get("methodName"), r);
					b.cents = Math.max(0, b.cents - c);
					return "success|" + ref;
				}
				case "telone_phone": case "telone_adsl_subscribe": case "telone_adsl": {
					Account a = auth(p);
					String r = p.get("reference");
					Bill b = bill(m.equals("telone_phone") ? "telone_phone" : "telone_adsl", r, "Telone reference not found");
					long c = amount(p.get("amount"));
					String ref = debit(a, c, "Telone " + m.substring(7), r);
					b.cents = Math.max(0, b.cents - c);
					return m.equals("telone_phone") ? "success" : "success|" + ref + "|" + code(m + r + c + ref, 16);
				}
				case "telone_wifi": {
					Account a = auth(p);
					String pack = String.valueOf(p.get("pack"));
					long c = pack.equals("wifi1") ? 100 : pack.equals("wifi2") ? 200 : pack.equals("wifi3") ? 500 : 0;
					if (c == 0) throw new Fail("Unknown WiFi pack");
					String ref = debit(a, c, "Telone WiFi " + pack, String.valueOf(p.get("reference")));
					return "success|" + ref + "|" + code(m + pack + ref, 16);
				}
				case "smartdovepayment": return policy(p, "policyNumber", "Smart Dove");
				case "zimnatpayment": return policy(p, "policy", "Zimnat");
				case "trackingpayment": return policy(p, "reference", "Tracking");
				case "powertelaccount": case "powertelmobile": {
					Account a = auth(p);
					boolean acc = m.equals("powertelaccount");
					String r = p.get(acc ? "accountNum" : "mobileNum");
					Bill b = bill(acc ? "powertel_account" : "powertel_mobile", r, "Powertel account not found");
					long c = amount(p.get("amount"));
					String ref = debit(a, c, "Powertel", r);
					b.cents += c;
					return "success|" + ref;
				}
				case "powertelaccountbalance": case "powertelmobilebalance": {
					Bill b = find(m.equals("powertelaccountbalance") ? "powertel_account" : "powertel_mobile", p.get("reference"));
					return b == null ? "SOAP-ERROR: account not found" : "Your Powertel balance is US$ " + money(b.cents);
				}
				default:
					return null;
			}
		} catch (Fail f) {
			return f.getMessage();
		}
	}

	private String register(Map<String, String> p) throws Fail {
		String phone = phone(p.get("client"));
		if (accounts.containsKey(phone)) return "client already exists";
		String first = p.get("firstname"), last = p.get("lastname"), id = p.get("id_number");
		if (blank(first) || blank(last) || blank(id)) throw new Fail("Please give your names and ID number");
		String pin = digits(4);
		accounts.put(phone, new Account(phone, first.trim(), last.trim(), id.trim(), pin, 0));
		sms(phone, "Welcome " + first.trim() + ". Your temporary PIN is " + pin + ". Please change it after you log in");
		return "success";
	}

	private String transfer(Map<String, String> p) throws Fail {
		Account a = auth(p);
		String to = phone(p.get("recipient"));
		long c = amount(p.get("amount"));
		if (to.equals(a.phone)) throw new Fail("You cannot send money to yourself");
		String ref = debit(a, c, "transfer to", to);
		Account r = accounts.get(to);
		if (r != null) {
			r.cents += c;
			record(r, ref, "transfer from", a.phone, c);
			sms(to, "You have received US$" + money(c) + " from " + a.who() + ". Ref " + ref);
		} else {
			String code = digits(6);
			collections.put(code, to + "|" + c);
			sms(to, a.who() + " sent you US$" + money(c) + ". Collect it with code " + code + ". Ref " + ref);
		}
		return "success|" + ref;
	}

	private String zetdc(String m, Map<String, String> p) throws Fail {
		// The last-token screen asks for no PIN (Confirm_Electricity sends an empty one): no PIN check there.
		Account a = m.equals("zetdclasttoken") ? account(p.get("accountholder")) : auth(p);
		String meter = p.get("meterNumber");
		bill("meter", meter, "Meter not found");
		if (m.equals("zetdc")) {
			long c = amount(p.get("amount"));
			String ref = debit(a, c, "ZETDC meter", meter);
			String units = String.format(Locale.ROOT, "%.1f", c / CENTS_PER_KWH);
			tokens.put(meter, "0: success|" + ref + "|" + code(meter + "|" + c + "|" + seq, 20) + "|" + units + "|null");
		}
		String reply = tokens.get(meter);
		if (reply == null) throw new Fail("No token found for this meter");
		if (!m.equals("zetdclasttoken")) {
			String[] r = reply.split("\\|");
			sms(a.phone, "ZETDC token for meter " + meter + ": " + r[2] + ", " + r[3] + " kWh. Ref " + r[1]);
		}
		return reply;
	}

	private String policy(Map<String, String> p, String param, String biller) throws Fail {
		Account a = auth(p);
		String r = p.get(param);
		if (blank(r)) throw new Fail("Invalid " + biller + " reference");
		return "success|" + debit(a, amount(p.get("amount")), biller, r.trim());
	}

	// ---- helpers ----

	/** 07XXXXXXXX for the three forms of a phone number, else null. */
	static String canon(String s) {
		if (s == null) return null;
		s = s.trim();
		if (s.matches("07\\d{8}")) return s;
		if (s.matches("7\\d{8}")) return "0" + s;
		if (s.matches("2637\\d{8}")) return "0" + s.substring(3);
		return null;
	}

	private static String phone(String s) throws Fail {
		String c = canon(s);
		if (c == null) throw new Fail("Bad phone number");
		return c;
	}

	private Account account(String phone) throws Fail {
		Account a = accounts.get(phone(phone));
		if (a == null) throw new Fail("Account not found");
		return a;
	}

	/** The account holder, once the PIN wrapped in remoteref is his. */
	private Account auth(Map<String, String> p) throws Fail {
		Account a = account(p.get("accountholder"));
		if (!a.pin.equals(unwrap(p.get("remoteref")))) throw new Fail("Invalid PIN");
		return a;
	}

	private static String unwrap(String remoteref) {
		if (remoteref == null) return null;
		String s;
		try {
			s = new String(java.util.Base64.getMimeDecoder().decode(remoteref.trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		for (String[] w : PIN_WRAPS) {
			if (s.length() == w[0].length() + 4 + w[1].length() && s.startsWith(w[0]) && s.endsWith(w[1])) {
				return s.substring(w[0].length(), w[0].length() + 4);
			}
		}
		return null;
	}

	/** Whole cents, as the screens send them ("1550"); a fraction of a cent is no amount. */
	private static long amount(String s) throws Fail {
		try {
			long c = Long.parseLong(s.trim());
			if (c > 0) return c;
		} catch (RuntimeException e) {
			// not a number
		}
		throw new Fail("Invalid amount");
	}

	private Bill find(String kind, String reference) {
		return reference == null ? null : bills.getOrDefault(kind, Map.of()).get(reference.trim());
	}

	private Bill bill(String kind, String reference, String missing) throws Fail {
		Bill b = find(kind, reference);
		if (b == null) throw new Fail(missing);
		return b;
	}

	/** Takes the money from the wallet and records it; returns the new transaction's reference number. */
	private String debit(Account a, long cents, String kind, String reference) throws Fail {
		if (cents > a.cents) throw new Fail("Insufficient funds");
		a.cents -= cents;
		String ref = String.format("NC%08d", ++seq);
		record(a, ref, kind, reference, -cents);
		return ref;
	}

	private static void record(Account a, String ref, String kind, String reference, long delta) {
		a.tx.add(ref + " " + kind + " " + reference + " " + (delta < 0 ? "-" : "+") + "US$" + money(Math.abs(delta))
				+ " balance US$" + money(a.cents));
	}

	private void sms(String phone, String text) {
		sms.put(phone, text);
		System.out.println("SMS to " + phone + ": " + text);
	}

	private String digits(int n) {
		StringBuilder b = new StringBuilder();
		while (b.length() < n) b.append(random.nextInt(10));
		return b.toString();
	}

	/** An n-digit code computed from the seed text (tokens and vouchers). */
	private static String code(String seed, int n) {
		try {
			byte[] h = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
			String d = new BigInteger(1, h).mod(BigInteger.TEN.pow(n)).toString();
			return "0".repeat(n - d.length()) + d;
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String money(long cents) { return String.format(Locale.ROOT, "%.2f", cents / 100.0); }

	private static boolean blank(String s) { return s == null || s.trim().isEmpty(); }
}
