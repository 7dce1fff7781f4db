package com.app.client.core.data.common.codes;

import static com.ads.sdk.core.util.codec.StringDecoder.decode;

import com.app.client.core.util.annotation.Marker;
import java.util.HashMap;
import java.util.Map;

/**
 * Tables of decoded key/value strings.
 */
@Marker
public class CodeMap {

	public static final Map<String, String> defaults = new HashMap<>();

	public static final Map<String, String> secondSet;

	public static final Map<String, String> thirdSet;

	public static final Map<String, String> fourthSet;

	public static final Map<String, String> fifthSet;

	public static final Map<String, String> sixthSet;

	public static final Map<String, String> seventhSet;

	static {
		defaults.put(decode("", ""), decode("", ""));
		defaults.put(decode("", ""), decode("", ""));
		defaults.put(decode("", ""), decode("", ""));
		defaults.put(decode("", ""), decode("", ""));

		secondSet = new HashMap<>();
		secondSet.put(decode("", ""), decode("", ""));
		secondSet.put(decode("", ""), decode("", ""));
		secondSet.put(decode("", ""), decode("", ""));
		secondSet.put(decode("", ""), decode("", ""));
		secondSet.put(decode("", ""), decode("", ""));

		thirdSet = new HashMap<>();
		thirdSet.put(decode("", ""), decode("", ""));
		thirdSet.put(decode("", ""), decode("", ""));
		thirdSet.put(decode("", ""), decode("", ""));
		thirdSet.put(decode("", ""), decode("", ""));
		thirdSet.put(decode("", ""), decode("", ""));
		thirdSet.put(decode("", ""), decode("", ""));

		fourthSet = new HashMap<>();
		fourthSet.put(decode("", ""), decode("", ""));
		fourthSet.put(decode("", ""), decode("", ""));
		fourthSet.put(decode("", ""), decode("", ""));
		fourthSet.put(decode("", ""), decode("", ""));
		fourthSet.put(decode("", ""), decode("", ""));
		fourthSet.put(decode("", ""), decode("", ""));

		fifthSet = new HashMap<>();
		fifthSet.put(decode("", ""), decode("", ""));
		fifthSet.put(decode("", ""), decode("", ""));
		fifthSet.put(decode("", ""), decode("", ""));
		fifthSet.put(decode("", ""), decode("", ""));
		fifthSet.put(decode("", ""), decode("", ""));
		fifthSet.put(decode("", ""), decode("", ""));

		sixthSet = new HashMap<>();
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));
		sixthSet.put(decode("", ""), decode("", ""));

		seventhSet = new HashMap<>();
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
		seventhSet.put(decode("", ""), decode("", ""));
	}

	public static final boolean matchesIgnoreCase() {
		return decode("", "").equalsIgnoreCase(decode("", ""));
	}
}
