/*
 * Stand-in for OAA 2's TCP transport (com.sri.oaa2.com.LibComTcpProtocol): opens the connection to
 * the facilitator for LibCom.
 */
package com.sri.oaa2.com;

import java.io.IOException;
import java.net.Socket;

public class LibComTcpProtocol {

	public LibComTcpProtocol() {
	}

	Socket open(String host, int port) throws IOException {
		return new Socket(host, port);
	}
}
