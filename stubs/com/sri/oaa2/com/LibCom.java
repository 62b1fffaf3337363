/*
 * Stand-in for OAA 2's communication library (com.sri.oaa2.com.LibCom): the agent's TCP connection
 * to the facilitator, one line a message (the lines are listed in
 * com.sri.oaa2.facilitator.Facilitator). A reader thread hands each line received to LibOaa, then
 * null when the connection ends; it keeps the program running while the agent is connected.
 */
package com.sri.oaa2.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStr;
import com.sri.oaa2.icl.IclTerm;

public class LibCom {

	private final LibComTcpProtocol protocol;
	private volatile Socket socket;
	private PrintWriter out;
	private Consumer<String> receiver = line -> { };

	public LibCom(LibComTcpProtocol protocol, IclList settings) {
		this.protocol = protocol;
	}

	/** Connects to the facilitator at tcp(Host,Port); false when it cannot be reached. */
	public boolean comConnect(String connectionId, IclTerm address, IclList params) {
		final BufferedReader in;
		try {
			socket = protocol.open(text(address.getTerm(0)), Integer.parseInt(text(address.getTerm(1))));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException | RuntimeException e) {
			System.err.println("No facilitator at " + address + ": " + e);
			socket = null;
			return false;
		}
		new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;) {
					receiver.accept(line);
				}
			} catch (IOException e) {
				// the connection ended
			}
			comDisconnect(connectionId);
			receiver.accept(null);
		}, "oaa-" + connectionId).start();
		return true;
	}

	public boolean comConnected(String connectionId) {
		return socket != null && !socket.isClosed();
	}

	public boolean comDisconnect(String connectionId) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/** Where the lines received go (LibOaa). */
	public void setReceiver(Consumer<String> receiver) {
		this.receiver = receiver;
	}

	/** Sends one line; false when not connected. */
	public synchronized boolean send(String line) {
		if (!comConnected(null)) {
			return false;
		}
		out.println(line);
		return !out.checkError();
	}

	private static String text(IclTerm term) {
		return term instanceof IclStr ? ((IclStr) term).toUnquotedString() : term.toString();
	}
}
