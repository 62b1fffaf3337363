package fr.dalnonex.emospeech.util.config;

import fr.dalnonex.emospeech.util.dbconnection.ConnectionManager;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;
import fr.dalnonex.emospeech.util.exception.XMLErrorMessages;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * General Configuration File Management class 
 * The values in the config are the default ones, they are substituted by the 
 * values found in config file, in case properties file is found
 * The class also builds the arguments to connect to the facilitator agent
 */
public class GeneralConfig {

    /**
     * Every field is set by the load methods, with the ESConstants defaults standing in for
     * missing keys; the database fields have none and stay null when their keys are missing.
     */
    private String parserDir; // parser files dir
    private String treetaggerDir; // treetagger files dir
    private String svmmods; // svmmod configuration files
    private int serverPort; // port where the httpServer will listen for requests 
    private int httpMsgType; // message template for the httpServer response (see const)
    private String interprDir; // interpreter files dir
    private String interprConf; // interpreter configuration
    private String runtimeRes; // dynamic files (templates for messages between other)
    private String simuserDir; // dir where files for simuser reside
    /* Database Configuration*/
    private String esDBHost; // database host
    private String esDBPort; // database port
    private String esDBInst; // database instance name
    private String esDBUser; // database user
    private String esDBPass; // database password
    /* OAA Configuration */
    private String facHost; // host where facilitator agent can be found
    private String facPort; // port where facilitator agent can be found

    /**
    * Constructor: initializes the properties variable with the values found in the config file
    */
    public GeneralConfig() {
    	
      	// Errors are loaded after the properties; if loading fails, the stack trace is printed and
      	// construction still finishes.
      	this.loadProperties();
      	this.loadErrorList();
      	this.loadMidikiProperties();
    }
    
    /** loads the properties without loading the error list */
    public GeneralConfig(boolean blLoadError) {
    	
      	this.loadProperties();
      	this.loadMidikiProperties();
    }
    
    /** loads the values defined in the properties file */
    public void loadProperties() {

        Properties properties = new Properties();

        // A missing or unreadable file is skipped, leaving properties empty so every value below
        // falls back to its default.
        try {
            properties.load(new FileInputStream(ESConstants.PROPERTIES_FILE));
        }
        catch(FileNotFoundException e) { //if the config file is not found
        }
        catch(IOException e) {
        }

        /* Load file configuration */
        parserDir = properties.getProperty(ESConstants.PROP_PARSERDIR, ESConstants.DEFAULT_PARSERDIR);
        treetaggerDir = properties.getProperty(ESConstants.PROP_TREETAGGERDIR, ESConstants.DEFAULT_TREETAGGER);
        svmmods = properties.getProperty(ESConstants.PROP_MALTMODEL, ESConstants.DEFAULT_MALTMODEL);
        /* Load server configuration */
        serverPort = Integer.parseInt(properties.getProperty(ESConstants.PROP_SERVER_PORT, ESConstants.DEFAULT_SERVERPORT));
        httpMsgType = Integer.parseInt(properties.getProperty(ESConstants.PROP_MSGTYPE, ESConstants.DEFAULT_MSGTYPE));
        /* Load interpretation module configuration */
        interprDir = properties.getProperty(ESConstants.PROP_INTERPRDIR, ESConstants.DEFAULT_INTERDIR);
        interprConf = properties.getProperty(ESConstants.PROP_INTERCONF, ESConstants.DEFAULT_INTERCONF);
        /* load simulate user configuration */
        simuserDir = properties.getProperty(ESConstants.PROP_SIMUSERDIR, ESConstants.DEFAULT_SIMUSRDIR);
        /* Load database configuration */
        esDBHost = properties.getProperty(ESConstants.PROP_DBHOST);
        esDBPort = properties.getProperty(ESConstants.PROP_DBPORT);
        esDBInst = properties.getProperty(ESConstants.PROP_DBINST);
        esDBUser = properties.getProperty(ESConstants.PROP_DBUSER);
        esDBPass = properties.getProperty(ESConstants.PROP_DBPASS);
        runtimeRes = ESConstants.DEFAULT_INTRES;
    }
    
    /** loads the values defined in the midiki properties file */
    public void loadMidikiProperties() {

        Properties properties = new Properties();

        // A missing midiki file is ignored, and the facilitator defaults localhost and 3378 are
        // used.
        try {
            properties.load(new FileInputStream(ESConstants.MDKPROPERTIES_FILE));
        }
        catch(FileNotFoundException e) { //if the config file is not found
        }
        catch(IOException e) {
        }
        facHost = properties.getProperty(ESConstants.PROP_FAC_HOST, ESConstants.DEFAULT_FAC_HOST);
        facPort = properties.getProperty(ESConstants.PROP_FAC_PORT, ESConstants.DEFAULT_FAC_PORT);
    }

    /** returns current file separator for the OS used (/ or \)*/
    public String getFileSeparator(){
        // Returns null if the JVM does not define file.separator.
        return System.getProperty(ESConstants.PROP_FILE_SEP);
    }
    
    /** loads the values of the errors with ids and messages from file */	
    private void loadErrorList() {

    	try {
			XMLErrorMessages xmlErrorMessage = new XMLErrorMessages();
			ErrorManager.setXMLErrorMessages(xmlErrorMessage);
		}
		catch(ESException ex) {
			ex.printStackTrace();
		}
    }

    /** Set parameters to the connection manager */	
    public void setDatabaseParameters() {
	
		ConnectionManager.setConnectionParameters(this.esDBHost, this.esDBPort, 
					this.esDBInst, this.esDBUser, this.esDBPass);
    }

    public int getServerPort() {

	return this.serverPort;
    }

    public String getParserDir() {

	return this.parserDir;
    }

    public String getParserModel() {

	return this.svmmods;
    }

    public String getTaggerPath() {

	return this.treetaggerDir;
    }

    public String getRuntimeResourcesDir() {

	return this.runtimeRes;
    }

    public int getMsgType() {

	return this.httpMsgType;
    }

  	public String getFacHost() {

		return this.facHost;
    }

  	public String getFacPort() {

		return this.facPort;
        }

    public String[] getFacilitatorConnectionArgs() {

	// Builds tcp('host',port); with the defaults this gives tcp('localhost',3378), and the listen
	// port is always 9999.
	String args[] = {
	    "-oaa_connect", "tcp('"+this.facHost+"',"+this.facPort+")",
	    "-oaa_listen", "tcp(localhost,9999)"
	    };

	return args;
    }

    public String getFacilitatorConnectionString() {

	// Same connect term as in getFacilitatorConnectionArgs, without the listen option.
	return "tcp('"+this.facHost+"',"+this.facPort+")";
    }

    public String getInterpreterDir() {

		return this.interprDir;
    }
    
  	public String getInterpreterConf() {

		return this.interprConf;
    }
	
	/** get the directory where simulate user files are located */
	public String getSimulateUserDir() {
	
		return this.simuserDir;
	}
}
