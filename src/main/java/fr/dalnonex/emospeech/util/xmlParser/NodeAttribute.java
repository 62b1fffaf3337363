/*
 * Copies a DOM element's attributes into a name-to-value map when constructed, and answers typed
 * lookups from that map; a null NamedNodeMap leaves the map empty, so every getter then falls back
 * to its default.
 */
package fr.dalnonex.emospeech.util.xmlParser;

import fr.dalnonex.emospeech.util.config.ESConstants;

import java.util.HashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class NodeAttribute 
{
	private HashMap attributes;
	
	public NodeAttribute(NamedNodeMap attr)
	{
		this.attributes=new HashMap();
		
		if (attr!=null)
		{
			int length=attr.getLength();
			for (int i=0; i<length; i++)
			{
				Node a=attr.item(i);
				this.attributes.put(a.getNodeName(), a.getNodeValue());
			}
		}
	}
	
	public String getStringValue(String name)
	{
		String str=null;
		if (this.attributes.containsKey(name)) {
			str=(String)this.attributes.get(name);			
		}
		return str;
	}
	
	public Integer getIntValue(String name) {            
        // A missing attribute yields ESConstants.ID_NULL; a present but non-numeric value makes
        // Integer.valueOf throw NumberFormatException.
        Integer integer=ESConstants.ID_NULL;
        if (this.attributes.containsKey(name)) {
            integer=Integer.valueOf((String)this.attributes.get(name));           
        }
        return integer;
    }
	
	public boolean getBooleanValue(String name) {            
        String value="false";
        if (this.attributes.containsKey(name)) {
            value=(String)this.attributes.get(name);           
        }
        // Only the exact, case-sensitive string true counts, so "TRUE", "1" or a missing attribute
        // all give false.
        if(value.compareTo("true")==0) {
            return true;
        } else {
            return false;
        }   
    }
}
