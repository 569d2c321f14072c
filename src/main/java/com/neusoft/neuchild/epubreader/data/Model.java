/*
 * Holds the status code and error text shared by server reply classes; the code starts at -999
 * until a value is set.
 */
package com.neusoft.neuchild.epubreader.data;

/**
 * Base of the engine server's replies: a status code (0 = success) and an error text. A reply
 * that never arrives keeps the connection-error code, so it never reads as success.
 */
public class Model {
	private int statuscode = -999;
	private String error;

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}
}
