/*
 * Parses an XML file, validated against a .dtd named after it, or an XML string into a DOM, then
 * flattens the element tree into childrenMap under keys built from tag names and occurrence
 * counters, while internalTagsMap keeps the last counter used per key. The file path needs the
 * file-name constructor, then setDocumentDOM(), then fullNodesProcessing(), before any map query;
 * only the file variant creates the two maps.
 */
package fr.dalnonex.emospeech.util.xmlParser;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.socialchange.doctype.Doctype;
import net.socialchange.doctype.DoctypeChangerStream;
import net.socialchange.doctype.DoctypeGenerator;
import net.socialchange.doctype.DoctypeImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLParser
{
	private String          xmlFileName = null;
    private String          dialogDTD = null;
	private DocumentBuilderFactory factory = null;
	private DocumentBuilder builder = null;
	private Document document = null;
	private Node rootNode = null;
	private NodeList childNodeList = null;
	private HashMap childrenMap = null;
	private HashMap internalTagsMap = null;
	
	public XMLParser(String xmlFileName)
	{
		this.xmlFileName = xmlFileName;
		// Swaps a trailing .xml for .dtd or appends .dtd: "dialog.xml" gives "dialog.dtd" and
		// "dialog" gives "dialog.dtd"; the match is case-sensitive, so "a.XML" gives "a.XML.dtd".
		this.dialogDTD = xmlFileName.replaceFirst("(\\.xml)?$", ".dtd");
		
		factory = DocumentBuilderFactory.newInstance();
	}	
    
    public XMLParser()
	{
	}
	
	public void setDocumentDOM() throws ESException
	{
		try
		{
			factory.setCoalescing(true);
			factory.setNamespaceAware(false);
            factory.setValidating(true);
			// Ignoring element-content whitespace works only with a validating parser; coalescing
			// folds CDATA sections into the adjoining text node.
			factory.setIgnoringElementContentWhitespace(true);
			// Must run before newDocumentBuilder, because a builder takes the factory's settings
			// when it is created.
			disableExternalEntities();
			FileInputStream xmlFile = new FileInputStream(xmlFileName);
			builder = factory.newDocumentBuilder();	
			//ErrorHandler is needed to get errors during parsing XML file
			builder.setErrorHandler(new XMLErrorHandler());
            
            // Rewrites the DOCTYPE while streaming and discards the file's own, so validation
            // always uses root SYNSET and dialogDTD.
            DoctypeChangerStream  changer = new DoctypeChangerStream(xmlFile);
			changer.setGenerator(new DoctypeGenerator() {
				public Doctype generate(Doctype old)
				{
					return new DoctypeImpl("SYNSET", "SYNSET", dialogDTD, null);
			        
			    }            
            });
			
			// Validation errors are only recorded through XMLErrorHandler; a fatal error surfaces
			// as the SAXException caught below.
			document = builder.parse(changer);
			rootNode = document.getDocumentElement();
			childNodeList = rootNode.getChildNodes();
			childrenMap = new HashMap();
			internalTagsMap = new HashMap();
		}
		catch (SAXException sxe) {
			Exception e = sxe;
			ErrorManager.setError(e);
	    	throw new ESException(e);
 		} 
		catch (Exception e)
 		{
 			ErrorManager.setError(e);
	    	throw new ESException(e);
 		}		
	}
	
	/**
	 * Parses in-memory text with the factory's current settings and no DOCTYPE rewrite;
	 * childrenMap and internalTagsMap are left untouched.
	 */
	public void setDocumentDOM(String xmlText) throws ESException
	{
		try
		{
			disableExternalEntities();
			builder = factory.newDocumentBuilder();	
			InputStream xmlInputStream = new ByteArrayInputStream(xmlText.getBytes()); 
			document = builder.parse(xmlInputStream);
			rootNode = document.getDocumentElement();
			childNodeList = rootNode.getChildNodes();
		}
		catch (SAXException sxe) {
			Exception e = sxe;
			ErrorManager.setError(e);
	    	throw new ESException(e);
 		} 
		catch (Exception e)
 		{
 			ErrorManager.setError(e);
	    	throw new ESException(e);
 		}		
	}
	
	private void disableExternalEntities() throws ParserConfigurationException
	{
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
	}
	
	public void fullNodesProcessing()
	{
		processRoot(childNodeList, rootNode.getNodeName());	        
	}
	
	/**
	 * Depth-first walk. An element's attributes go in as name_attr under its parent, and a text
	 * node as parentName_text under its grandparent. An element with children is registered under
	 * its own name with its NodeList before recursing, and a childless element without attributes
	 * is stored as "empty". For <SYNSET><entry><word>hi</word></entry></SYNSET> this gives
	 * entry_0, word_0 and entry_0_word_text_0.
	 */
	private void processRoot(NodeList nodeList, String root){		
		String key="";
		String parentKey ="";
		for (int i = 0; i < nodeList.getLength(); i++){
			Node nodo = (Node) nodeList.item(i);
			// Attributes are stored before the element registers itself, so they are keyed by the
			// parent's current counter, not by the element's own.
			if (nodo.hasAttributes()){
				key=nodo.getNodeName()+"_attr";
				parentKey=nodo.getParentNode().getNodeName();
				setChildMap(parentKey, key, nodo.getAttributes());				
			}
			if (nodo.getNodeType() == Node.TEXT_NODE){
				key=nodo.getParentNode().getNodeName()+"_text";
				parentKey = nodo.getParentNode().getParentNode().getNodeName();
				setChildMap(parentKey, key, nodo.getNodeValue());				
			}
			if (nodo.getNodeType() == Node.ELEMENT_NODE && nodo.hasChildNodes()){
				NodeList nl = nodo.getChildNodes();
				key=nodo.getNodeName();
				setChildMap(key, nl);	
				processRoot(nl, nodo.getNodeName());
			} else if(nodo.getNodeType() == Node.ELEMENT_NODE && !nodo.hasAttributes()){
                key=nodo.getNodeName();
                parentKey = nodo.getParentNode().getNodeName();
                setChildMap(parentKey, key, "empty");
            }
		}
	}
	
	/**
	 * A key's first value is stored as key_0 and each repeat raises the counter: three item tags
	 * give item_0, item_1 and item_2, and leave item=2 in internalTagsMap.
	 */
	private void setChildMap(String key, Object value){
		int counter=0;
		String newKey="";
		if(key!=null && value!=null){			
			if(internalTagsMap.containsKey(key)){ 				
				counter = ((Integer)internalTagsMap.get(key)).intValue();
				counter++;
				newKey = key+"_"+counter;
				childrenMap.put(newKey, value);
				internalTagsMap.put(key, new Integer(counter));				
			} else {				
				counter = 0;
				newKey = key+"_"+counter;
				childrenMap.put(newKey, value);
				internalTagsMap.put(key, new Integer(counter));
			}
		}			
	}
	
	/**
	 * Uses the parent's latest counter, so the value attaches to the most recent occurrence of
	 * that parent name, which the depth-first walk registered just before visiting its children.
	 * An unregistered parent, such as the document root, falls back to the flat key.
	 */
	private void setChildMap(String parentKey, String key, Object value){
		int counter=0;
		int parentCounter=0;
		String newKey="";
		String tmpKey="";
		if(key!=null && value!=null){
			if(internalTagsMap.containsKey(parentKey)){
				parentCounter = ((Integer)internalTagsMap.get(parentKey)).intValue();
				tmpKey = parentKey+"_"+parentCounter+"_"+key;
				if(internalTagsMap.containsKey(tmpKey)){ 				
					counter = ((Integer)internalTagsMap.get(tmpKey)).intValue();
					counter++;
					newKey = tmpKey+"_"+counter;
					childrenMap.put(newKey, value);
					internalTagsMap.put(tmpKey, new Integer(counter));				
				} else {				
					counter = 0;
					newKey = tmpKey+"_"+counter;
					childrenMap.put(newKey, value);
					internalTagsMap.put(tmpKey, new Integer(counter));
				}
			} else {
				setChildMap(key,value);
			}
		}			
	}
	
	/**
	 * Looks in internalTagsMap, so it expects unsuffixed keys such as item or entry_0_word_text,
	 * not the _N keys stored in childrenMap.
	 */
	public boolean isTagInChildrenMAP(String targetTag){
		if(internalTagsMap.containsKey(targetTag)){
			return true;	
		} 
		return false;
	}
	
	public String getStringMapValue(HashMap hashMap, String key){
		if(hashMap.containsKey(key)){
			return hashMap.get(key).toString();
		} 
		return "";
	}
	
	public boolean getBooleanMapValue(HashMap hashMap, String key){
		String value="";
		if(hashMap.containsKey(key)){
			value=hashMap.get(key).toString();
			if(value.compareTo("true")==0) {
                return true;
            } else {
                return false;
            }   
		} 
		return false;
	}
	
	public HashMap getFullChildrenMap(){
		return childrenMap;
	}
	
	/**
	 * The result is the last counter, so the number of occurrences is the value plus one: item=2
	 * means three items, and -1 marks an unknown key.
	 */
	public int getTagCounterValue(String targetTag){
		if(isTagInChildrenMAP(targetTag)){
			return ((Integer)internalTagsMap.get(targetTag)).intValue();	
		} 
		return -1;
	}
}
