/*
 * Stand-in for the broker's registration server: answers the account request of a request code
 * (GET <path>?site=&cacc=&code=) for the accounts given at start, encrypted the way
 * app.token.view.CryptoUtil.decrypt decrypts. Wrong request code: 403; unknown account: 404.
 * Alone: java stubs/RegistrationServer.java PORT cacc,name,totpSecret,bioAccount,requestCode ...
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class RegistrationServer {

	/** AppConfig.decryptionKey */
	public static final String DECRYPTION_KEY = "token-registration";

	public final Map<String, String[]> accounts = new HashMap<>();
	public final HttpServer server;

	public RegistrationServer(int port, String... accounts) throws Exception {
		for (String account : accounts) {
			String[] fields = account.split(",");
			this.accounts.put(fields[0], fields);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String[] account = accounts.get(query.get("cacc"));
		int status = account == null ? 404 : !account[4].equals(query.get("code")) ? 403 : 200;
		byte[] body = new byte[0];
		if (status == 200) {
			String cacc = account[0], name = account[1], site = query.get("site");
			String key = encrypt(account[2], name + " " + cacc + " " + query.get("code"));
			body = String.format("{\"clientAccount\":\"%s\",\"accountKey\":\"%s\",\"accountLabel\":\"%s\","
					+ "\"accountType\":\"%s\",\"accountInfo\":\"%s\",\"encryptedAccountData\":\"%s\","
					+ "\"encryptedBioAccount\":\"%s\"}", cacc, site + cacc, name, site, name,
					encrypt(name + "," + key, DECRYPTION_KEY), encrypt(account[3], DECRYPTION_KEY))
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Base64 of a random IV and the AES/CBC/PKCS5Padding cipher text under the SHA-256 of the key text */
	static String encrypt(String text, String key) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256")
					.digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[16 + data.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(data, 0, out, 16, data.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		String[] accounts = java.util.Arrays.copyOfRange(args, 1, args.length);
		System.out.println("Registration server on port " + new RegistrationServer(Integer.parseInt(args[0]), accounts).port());
	}
}
