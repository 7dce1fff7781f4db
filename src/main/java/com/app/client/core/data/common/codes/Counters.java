package com.app.client.core.data.common.codes;

public class Counters {

	public static int count = 0;

	public static long[][] table;
}
