/*
 * Reads the error catalogue from etc/error/applicationErrors.xml, relative to the working
 * directory, with JAXB when constructed, and indexes its entries by id. ErrorManager reads entries
 * through getError once an instance is passed to its setXMLErrorMessages. Any load failure is
 * recorded in ErrorManager and wrapped in ESException, so no instance is returned in that case.
 */
package fr.dalnonex.emospeech.util.exception;

import fr.dalnonex.emospeech.util.exception.jaxb.ApplErrors;
import fr.dalnonex.emospeech.util.exception.jaxb.Error;

import java.io.File;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.transform.stream.StreamSource;

@XmlRegistry
public class XMLErrorMessages {

	private ApplErrors applErrors;
	private HashMap<Integer, Error> errMap = new HashMap<Integer, Error>();

	public XMLErrorMessages()throws ESException {
		super();
		try {
			File file = new File("etc/error/applicationErrors.xml");
			JAXBContext jaxbContext = JAXBContext
					.newInstance("fr.dalnonex.emospeech.util.exception.jaxb",
							ClassLoader.getSystemClassLoader());
			Unmarshaller unMarshaller = jaxbContext.createUnmarshaller();
			JAXBElement<ApplErrors> root = unMarshaller
					.unmarshal(new StreamSource(file), ApplErrors.class);
			applErrors = root.getValue();
			setMap();		
		} catch (Exception e) {
			ErrorManager.setError(e);
			throw new ESException(e);
		}
	}

	/**
	 * When two entries share an id, the later entry in the file replaces the earlier one.
	 */
	private void setMap() {
		if (applErrors != null) {
			for (Error error : applErrors.getErrors()) {
				errMap.put(error.getId(), error);
			}
		}

	}

	/**
	 * Returns null for a code with no entry, which ErrorManager turns into its "does not exist"
	 * message.
	 */
	public Error getError(int errorCode) {
		return errMap.get(errorCode);

	}

	public void printErrors(ApplErrors errors) {
		for (Error error : errors.getErrors()) {
			System.out.println("Error " + error.getId());
		}
	}

	public static void main(String[] args) {
		try {
			XMLErrorMessages errMsges = new XMLErrorMessages();
		} catch (ESException ex) {
			ex.printStackTrace();
		}
	}
}
