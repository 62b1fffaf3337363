/*
 * Console agent that registers with the OAA facilitator under the name T2TAgent and serves
 * recognize goals through a Recognize solver. Each recognize goal makes it read one line from the
 * console, which Recognize then fetches through getInput.
 */
package fr.dalnonex.emospeech.agents;

import jline.ConsoleReader;

import se.gu.ling.trindikit.oaa.common.OAAAgent;

public class T2TAgent extends OAAAgent implements Runnable {
	
    static final String name = "T2TAgent";
    static final int RUNNING = 0;
    private String readedInput;
    private long startTime;
    private long timeout_ms = 5000; //5s
    public T2TAgent(String[] args) {

        super(RUNNING, 1);     	
        addSolver(RUNNING, new Recognize(this));
        register(name, args); //register with facilitator being used
    }
    
    public String readingText () {
    	String line="";
    	startTime = System.currentTimeMillis();

        
        try {

            // A new reader is made for each goal. On any exception the line stays empty, so
            // recognize answers with an empty string.
            ConsoleReader reader = new ConsoleReader();
            line = reader.readLine("> ");
           
        }
        catch (Exception e) {
        	System.out.println("IO Exception");
        } 
        
        // Stored so that getInput returns this latest line, including the empty one after a
        // failure.
        this.readedInput = line;
        return line;
    }
    
    public String getInput() {
    	return this.readedInput;
    }
    
	public void run() {
		System.out.println("Welcome to Emospeech");
        System.out.println("Please say something");
		
       
        // The console is read by Recognize, one line for each recognize goal.
	}
	
	public static void main(String[] args) {
		
		T2TAgent agent = new T2TAgent(args);
		Thread listener = new Thread(agent);
	    listener.start();
	}
}
