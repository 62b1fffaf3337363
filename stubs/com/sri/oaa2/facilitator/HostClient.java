/*
 * A small command-line OAA agent that plays, for a run, the part of a program that is not in this
 * repository (the game, the wizard's window): it registers the solvables given as arguments, prints
 * each goal the facilitator hands it and answers it with the goal itself, and posts each goal typed
 * on its standard input, waiting for the answers and printing them ("nowait Goal": block(false)).
 */
package com.sri.oaa2.facilitator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import com.sri.oaa2.com.LibCom;
import com.sri.oaa2.com.LibComTcpProtocol;
import com.sri.oaa2.icl.IclList;
import com.sri.oaa2.icl.IclStruct;
import com.sri.oaa2.icl.IclTerm;
import com.sri.oaa2.lib.LibOaa;

import fr.dalnonex.emospeech.util.config.GeneralConfig;

public class HostClient {

	static final String USAGE = "usage: HostClient [-oaa_connect tcp(Host,Port)] [Solvable ...]"
			+ "  (stdin: \"Goal\" posts and prints the answers, \"nowait Goal\" posts with block(false))";

	public static void main(String[] args) throws IOException {
		String address = new GeneralConfig(false).getFacilitatorConnectionString();
		IclList solvables = new IclList();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-oaa_connect") && i + 1 < args.length) {
				address = args[++i];
			} else if (args[i].startsWith("-")) {
				System.err.println(USAGE);
				return;
			} else {
				solvables.add(IclTerm.fromString(args[i]));
			}
		}
		LibOaa oaa = new LibOaa(new LibCom(new LibComTcpProtocol(), null));
		oaa.oaaRegisterCallback("app_do_event", (goal, params, answers) -> {
			System.out.println("goal: " + goal);
			answers.add(goal);
			return true;
		});
		if (!oaa.getComLib().comConnect("parent", IclTerm.fromString(address), new IclList())) {
			return;
		}
		oaa.oaaRegister("parent", "HostClient", solvables, new IclList());
		oaa.oaaReady(true);
		System.out.println("registered " + solvables + "; " + USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			boolean wait = !line.startsWith("nowait ");
			try {
				IclList params = (IclList) IclTerm.fromString(wait ? "[]" : "[block(false)]");
				IclList answers = new IclList();
				oaa.oaaInterpret(new IclStruct("oaa_Solve", IclTerm.fromString(wait ? line : line.substring(7)), params), new IclList(), answers);
				System.out.println(wait ? "answers: " + answers : "posted");
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			}
		}
		if (solvables.isEmptyList()) {
			oaa.oaaDisconnect(new IclList());
		}
	}
}
