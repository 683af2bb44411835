// Part of the replacement backend (stand-in for the app's server).
package com.dorlerix.server;

/** A refused request: the server answers {"manageResults":false,"errorMessage":message}. */
public class Refused extends Exception {
	public Refused(String message) {
		super(message);
	}
}
