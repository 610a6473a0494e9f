// Stand-in for a MongoDB server's sign-in: the in-memory backend of mongo-java-server with
// SCRAM-SHA-1 (RFC 5802, saslStart/saslContinue as the 3.x Java driver speaks it) for the one user
// and password in the settings, valid against any database. A connection must sign in before any
// command other than the handshake ones.
package com.dortavik.stubs.server;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;

import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class ScramMongoBackend extends MemoryBackend {

  private static final List<String> OPEN_COMMANDS =
      Arrays.asList("ismaster", "hello", "buildinfo", "getlasterror", "getnonce", "ping", "whatsmyuri", "endsessions");

  private static final int ITERATIONS = 10000;

  private final SecureRandom random = new SecureRandom();

  private final String user;

  private final String password;

  /** Per connection in the middle of a conversation: user, client-first-bare, server-first, nonce, salt. */
  private final Map<Channel, String[]> conversations = new ConcurrentHashMap<>();

  private final Set<Channel> signedIn = ConcurrentHashMap.newKeySet();

  public ScramMongoBackend(String user, String password) {
    this.user = user;
    this.password = password;
  }

  @Override
  public Document handleCommand(Channel channel, String database, String command, Document query) {
    switch (command.toLowerCase()) {
      case "saslstart":
        return saslStart(channel, query);
      case "saslcontinue":
        return saslContinue(channel, query);
      default:
        if (!signedIn.contains(channel) && !OPEN_COMMANDS.contains(command.toLowerCase())) {
          throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
        }
        return super.handleCommand(channel, database, command, query);
    }
  }

  @Override
  public void handleClose(Channel channel) {
    conversations.remove(channel);
    signedIn.remove(channel);
    super.handleClose(channel);
  }

  private Document saslStart(Channel channel, Document query) {
    if (!"SCRAM-SHA-1".equals(query.get("mechanism"))) {
      throw new MongoServerError(334, "MechanismUnavailable", "Unsupported mechanism " + query.get("mechanism"));
    }
    String clientFirst = payload(query);
    // The GS2 header ("n,," for no channel binding) ends at the second comma.
    String clientFirstBare = clientFirst.substring(clientFirst.indexOf(',', clientFirst.indexOf(',') + 1) + 1);
    Map<String, String> attributes = attributes(clientFirstBare);
    // A fresh random salt is drawn on every saslStart, so the same user gets a different salt, and
    // a different salted password, at each sign-in; a MongoDB server instead keeps one salt per
    // user in its stored credentials and hands out that same salt every time.
    byte[] salt = new byte[16];
    random.nextBytes(salt);
    byte[] serverNonce = new byte[18];
    random.nextBytes(serverNonce);
    String nonce = attributes.get("r") + Base64.getEncoder().encodeToString(serverNonce);
    String saltText = Base64.getEncoder().encodeToString(salt);
    String serverFirst = "r=" + nonce + ",s=" + saltText + ",i=" + ITERATIONS;
    conversations.put(channel, new String[] {attributes.get("n"), clientFirstBare, serverFirst, nonce, saltText});
    return reply(serverFirst, false);
  }

  private Document saslContinue(Channel channel, Document query) {
    String[] conversation = conversations.remove(channel);
    if (conversation == null) {
      // The client's empty answer after it checked the server signature.
      if (!signedIn.contains(channel)) {
        throw authenticationFailed();
      }
      return reply("", true);
    }
    String clientFinal = payload(query);
    Map<String, String> attributes = attributes(clientFinal);
    String authMessage = conversation[1] + "," + conversation[2] + ","
        + clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
    // MongoDB's SCRAM-SHA-1 password is the hex MD5 of "user:mongo:password".
    byte[] saltedPassword = hi(hex(digest("MD5", (user + ":mongo:" + password).getBytes(StandardCharsets.UTF_8))),
        Base64.getDecoder().decode(conversation[4]));
    byte[] storedKey = digest("SHA-1", hmac(saltedPassword, "Client Key"));
    byte[] clientKey = Base64.getDecoder().decode(attributes.get("p"));
    byte[] clientSignature = hmac(storedKey, authMessage);
    for (int i = 0; i < clientKey.length && i < clientSignature.length; i++) {
      clientKey[i] ^= clientSignature[i];
    }
    // The user name taken from the n attribute is compared exactly as sent. RFC 5802 has clients
    // write a comma as =2C and an equals sign as =3D, and a MongoDB server decodes these before
    // looking the user up. This stub does not, so a configured user containing either character
    // never matches.
    if (!user.equals(conversation[0]) || !conversation[3].equals(attributes.get("r"))
        || !MessageDigest.isEqual(digest("SHA-1", clientKey), storedKey)) {
      throw authenticationFailed();
    }
    signedIn.add(channel);
    byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
    return reply("v=" + Base64.getEncoder().encodeToString(serverSignature), false);
  }

  private static MongoServerError authenticationFailed() {
    return new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
  }

  private static String payload(Document query) {
    Object payload = query.get("payload");
    return new String(payload instanceof BinData ? ((BinData) payload).getData() : (byte[]) payload,
        StandardCharsets.UTF_8);
  }

  private static Map<String, String> attributes(String message) {
    Map<String, String> attributes = new HashMap<>();
    for (String attribute : message.split(",")) {
      attributes.put(attribute.substring(0, 1), attribute.substring(2));
    }
    return attributes;
  }

  private static Document reply(String payload, boolean done) {
    Document reply = new Document("conversationId", 1);
    reply.put("done", done);
    reply.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
    reply.put("ok", 1.0);
    return reply;
  }

  private static byte[] hi(String password, byte[] salt) {
    try {
      return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
          .generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 160)).getEncoded();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] hmac(byte[] key, String message) {
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(key, "HmacSHA1"));
      return mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] digest(String algorithm, byte[] input) {
    try {
      return MessageDigest.getInstance(algorithm).digest(input);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String hex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b));
    }
    return hex.toString();
  }
}
