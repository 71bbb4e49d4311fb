/*
 * Turns an admin request into bencoded bytes. populate() bumps the "page" argument while hasMore()
 * is true. It then writes a signed "auth" dictionary when both the auth token and the cookie are
 * non-empty, and a plain one otherwise. Both forms carry the function name from getFunctionName(),
 * the per-instance random txid and, if mArguments is not empty, an "args" dictionary built from
 * it.
 */
package org.rennenix.meshnet.anet;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.googlecode.jbencode.composite.DictionaryType;
import com.googlecode.jbencode.composite.EntryType;
import com.googlecode.jbencode.primitive.IntegerType;
import com.googlecode.jbencode.primitive.StringType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Random;
import java.util.SortedSet;

/**
 * 网络服务的请求消息，请求消息的消息体分成两类：
 * 正常的消息或授权消息，两给消息结构大同小异。
 * 
 * @see RequestMessage.LiteralStringType
 * @see RequestMessage#populate()
 */
public abstract class RequestMessage extends Message {
	
	private static final long serialVersionUID = 1585301301081059887L;
	/**
	 * Must stay above mRandTxId: field initializers run in order and randStr() reads this
	 * generator, so moving it below causes a NullPointerException.
	 */
	private final Random mRND = new Random();
	protected final ContentValues mArguments = new ContentValues();
	protected String mCookie;
	protected String mAuthToken;
	/**
	 * Ten random alphanumeric characters, fixed per instance, so repeated populate() calls reuse
	 * one txid.
	 */
	private final String mRandTxId = randStr();
	protected int mPage;
	
	public RequestMessage(int messageType) {
		super(messageType);
		this.mTxId = mRandTxId;
		this.mPage = 0;
	}

	/**
	 * build bencode data to byte array.
	 */
	public byte[] populate() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {	
			// Pre-increments, so mPage 0 sends page 1 and the next call sends page 2. toString()
			// also calls populate(), so it advances the page too.
			if(hasMore()) {
				mArguments.put("page", ++mPage);
			}
			
			DictionaryType root;
			
			// With only one of the two set, the request goes out unsigned.
			if(!TextUtils.isEmpty(mAuthToken)
					&& !TextUtils.isEmpty(mCookie)) {
				root = buildAuth();
			} else {
				root = buildNormal();
			}
			
			root.write(output);
		} catch (Exception e) {
			// Errors, for example an unsupported argument type, are only printed, so the returned
			// bytes may be empty or partial.
			e.printStackTrace();
		}
		
		Log.d("Cjdns", "request: " + new String(output.toByteArray()));
		
		return output.toByteArray();
	}
	
	/**
	 * build authentication data structure.
	 * @return authentication data
	 * @throws IOException
	 */
	private DictionaryType buildAuth() throws IOException {
		// Signs in two passes. The first dictionary holds sha256(authToken + cookie) as "hash".
		// Its whole encoding is hashed again, and that digest replaces "hash" in an otherwise
		// identical second dictionary, so both must build the same other entries.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		DictionaryType before = new DictionaryType() {
			@Override
			protected void populate(SortedSet<EntryType<?>> v)
					throws IOException {
				v.add(new EntryType<>(new LiteralStringType("q"), new LiteralStringType("auth")));
				v.add(new EntryType<>(new LiteralStringType("aq"), new LiteralStringType(
						getFunctionName())));
				v.add(new EntryType<>(new LiteralStringType("hash"), new LiteralStringType(
						sha256HexStr(mAuthToken + mCookie))));
				v.add(new EntryType<>(new LiteralStringType("cookie"), new LiteralStringType(mCookie)));
				v.add(new EntryType<>(new LiteralStringType("txid"), new LiteralStringType(mTxId)));
				buildArgs(v);
			}
		};
		before.write(out);
		
		// out.toString() decodes with the default charset and sha256HexStr re-encodes it, so the
		// hashed bytes match the written ones for ASCII content.
		String beforeHash = sha256HexStr(out.toString());
		
		return new DictionaryType() {
			@Override
			protected void populate(SortedSet<EntryType<?>> v)
					throws IOException {
				v.add(new EntryType<>(new LiteralStringType("q"), new LiteralStringType("auth")));
				v.add(new EntryType<>(new LiteralStringType("aq"), new LiteralStringType(
						getFunctionName())));
				v.add(new EntryType<>(new LiteralStringType("hash"), new LiteralStringType(beforeHash)));
				v.add(new EntryType<>(new LiteralStringType("cookie"), new LiteralStringType(mCookie)));
				v.add(new EntryType<>(new LiteralStringType("txid"), new LiteralStringType(mTxId)));
				buildArgs(v);
			}
		};
	}
	
	/**
	 * bytes to hex string.
	 * @param b bytes data.
	 * @return hex string.
	 */
	private String bytesToHexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		String tmp = "";
		for (int i = 0; i < b.length; i++) {
			// Masking drops sign extension: byte -1 gives "ff", not "ffffffff".
			tmp = Integer.toHexString(0xFF & b[i]);
			// Pads one-digit values, for example 0x0a to "0a", so a SHA-256 digest becomes exactly
			// 64 characters.
			if (tmp.length() == 1) {
				sb.append('0');
			}
			sb.append(tmp);
		}
		
		return sb.toString();
	}
	
	/**
	 * create sha-256 digest
	 * @param str the pre-string
	 * @return sha-256 digest
	 */
	private String sha256HexStr(String str) {
		MessageDigest md;
		String digest = null;
		try {
			md = MessageDigest.getInstance("SHA-256");
			md.update(str.getBytes());
			digest = bytesToHexString(md.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// Null only when no SHA-256 provider exists.
		return digest;
	}
	
	/**
	 * create random alphanumeric string.
	 * @return random string.
	 */
	private String randStr() {
		final String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
		final StringBuilder sb = new StringBuilder();
		for(int i=0;i<10;i++){
			sb.append(chars.charAt(mRND.nextInt(chars.length())));
		}
		
		return sb.toString();
	}
	
	/**
	 * create normal dictionary data.
	 * @return dictionary data.
	 * @throws IOException
	 */
	private DictionaryType buildNormal() throws IOException {
		return new DictionaryType() {
			@Override
			protected void populate(SortedSet<EntryType<?>> v) {
				v.add(new EntryType<>(new LiteralStringType("q"), 
						new LiteralStringType(getFunctionName())));
				v.add(new EntryType<>(new LiteralStringType("txid"), 
						new LiteralStringType(mTxId)));
				buildArgs(v);
			}
		};
	}
	
	/**
	 * build arguments data structure.
	 * @param v dictionary entry set.
	 */
	private void buildArgs(final SortedSet<EntryType<?>> v) {
		
		// The inner parameter v hides the outer one, so entries go into this nested dictionary,
		// which later becomes the "args" value.
		DictionaryType dic = new DictionaryType() {
			
			@Override
			protected void populate(SortedSet<EntryType<?>> v)
					throws IOException {
				
				for(Map.Entry<String, Object> entry : mArguments.valueSet()) {
					
					// A Long goes through intValue(), so a value beyond int range keeps only its
					// low 32 bits; for example, 4294967297 becomes 1.
					if(entry.getValue() instanceof Integer
							|| entry.getValue() instanceof Long) {
						v.add(new EntryType<>(new LiteralStringType(entry.getKey()),
								new IntegerType(((Number)entry.getValue()).intValue()))
						);
					} else if(entry.getValue() instanceof String) {
						v.add(new EntryType<>(new LiteralStringType(entry.getKey()),
								new LiteralStringType((String) entry.getValue()))
						);
					} else {
						// Any other value, null included, fails the whole encoding, and populate()
						// catches the exception.
						throw new IOException("Unknown args " + entry.getKey() 
								+ "for " + getFunctionName());
					}
				}
			}
		};
			
		// An empty mArguments omits "args" instead of writing an empty dictionary.
		if(mArguments.size() > 0) {
			v.add(new EntryType<>(new LiteralStringType("args"), dic));
		}
	}
	
	/**
	 * Never called in this class; populate() only reads whatever mArguments already holds.
	 */
	protected abstract void buildArguments();
	
	protected abstract String getFunctionName();
	public abstract int getResponseType();

	/**
	 * create literal string type.
	 */
	public static class LiteralStringType extends StringType implements Comparable<LiteralStringType> {
		/**
		 * The length prefix is value.length(), which equals the written byte count for ASCII text.
		 */
		private final String value;
		
		public LiteralStringType(String value) {
			this.value = value;
		}
		
		@Override
		protected long getLength() {
			return value.length();
		}

		@Override
		protected void writeValue(OutputStream out) throws IOException {
			out.write(value.getBytes("US-ASCII"));
		}

		@Override
		public int compareTo(LiteralStringType another) {
			// Reverses String order: "txid" sorts before "q".
			return another.value.compareTo(value);
		}
	}
	
	@Override
	public String toString() {
		final byte[] data = populate();
		return (data != null) ? new String(data) : null;
	}
	
	public void setAuth(String authtoken) {
		mAuthToken = authtoken;
	}
	
	public void setCookie(String cookie) {
		mCookie = cookie;
	}
	
	public String getCookie() {
		return mCookie;
	}
	
	public void setPage(int page) {
		mPage = page;
	}
	
	public void nextPage() {
		mPage++;
	}
}
