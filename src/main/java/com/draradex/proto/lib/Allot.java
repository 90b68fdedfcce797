package com.draradex.proto.lib;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Allot {
	/** Dates are stored as the digits of this format, so they parse as an int and compare in order. */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
}
