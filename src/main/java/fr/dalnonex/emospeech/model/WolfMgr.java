/*
 * Loads a lexicon XML file at a fixed absolute path into an XMLParser, builds its DOM before
 * processing nodes, then queries the parser for POS and SYNONYM tags.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.xmlParser.XMLParser;

public class WolfMgr {


		public void parseFile()throws ESException{
			
			XMLParser xmlParser = new XMLParser("/home/jdoe/development/emospeech/analysis/lexicon/wolf-0.1.5.xml");
			
			xmlParser.setDocumentDOM();
			xmlParser.fullNodesProcessing();
			if( xmlParser.isTagInChildrenMAP("POS") ){
			
			}
			if( xmlParser.isTagInChildrenMAP("SYNONYM") ){
			
			}
		}
}
