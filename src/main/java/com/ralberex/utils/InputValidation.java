package com.ralberex.utils;

import java.util.regex.Pattern;

/**
 * @desc Checks e-mail addresses and passwords typed by the user.
 */
public class InputValidation {

	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static boolean checkEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/** Length between 6 and 20 characters, no spaces. */
	public static boolean validatePassword(String password) {
		// Only the space character is rejected; tabs and other whitespace pass.
		return password != null && password.length() >= 6 && password.length() <= 20 && !password.contains(" ");
	}

	/** At least one letter and one digit. */
	public static boolean isPasswordValid(String password) {
		// matches() must cover the whole string, hence the .* on both sides.
		return password != null && password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*");
	}

	public static boolean isPasswordMatches(String password, String confirmPassword) {
		// A null password never matches, even when the confirmation is null too.
		return password != null && password.equals(confirmPassword);
	}
}
