/*
 * Maps the testItem table with property access, because @Id sits on a getter. Persistent columns
 * therefore follow the getter and setter pairs, and the @Transient getters are left out of the
 * mapping. Query and expected answer text are stored as UTF-8 bytes re-read as ISO-8859-1
 * characters. The setLatin setters encode that way, the getUtf8 getters decode it back, and the
 * plain and getLatin getters return the stored form unchanged. The item's dialogue act lives in
 * TestItemDAct, which owns the one-to-one link.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.exception.ErrorManager;

import java.io.UnsupportedEncodingException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name="testItem")
public class TestItem {
	
	
	private Long testItem_id;
	private Long teachingGoal_id;
	private Long exerciseType_id;
	private Long trainingItem_cod;
	private String query;
	private String expected_answer;
	
	private String feedback_expected_answer;
	private String bank_name;
	private String object_id;
	private String core_semantic;
	private Boolean validated;
	private TestItemDAct itemDAct;
	public TestItem(){}
	
	@Id 
	@GeneratedValue
	@Column(name = "testItem_id")
	public Long getTestItem_id() {
		return testItem_id;
	}
	public void setTestItem_id(Long testItem_id) {
		this.testItem_id = testItem_id;
	}
	public Long getTeachingGoal_id() {
		return teachingGoal_id;
	}
	public void setTeachingGoal_id(Long teachingGoalId) {
		teachingGoal_id = teachingGoalId;
	}
	public Long getExerciseType_id() {
		return exerciseType_id;
	}
	public void setExerciseType_id(Long exerciseTypeId) {
		exerciseType_id = exerciseTypeId;
	}
	public Long getTrainingItem_cod() {
		return trainingItem_cod;
	}
	public void setTrainingItem_cod(Long trainningItemCod) {
		trainingItem_cod = trainningItemCod;
	}
	/**
	 * This is the inverse side of the link, as named by mappedBy, and it is loaded lazily. Only
	 * TestItemDAct's key ties the two rows, so setting the act here writes nothing.
	 */
	@OneToOne(fetch = FetchType.LAZY, mappedBy="testItem") 
	public TestItemDAct getTestItemDAct() {
		return itemDAct;
	}
	
	public void setTestItemDAct(TestItemDAct dact) {
		this.itemDAct = dact;
	}
	
	public String getQuery() {
		return query;
	}
	// reads the stored Latin-1 bytes back as UTF-8
	@Transient
	public String getUtf8Query() throws ESException{
		 // For example, a stored "Ã©" encodes to the bytes C3 A9, which decode as UTF-8 to "é". A
		 // null query throws NullPointerException.
		 try {
				byte[] retrieveQuery_b = query.getBytes("8859_1");
			 
				String encQuery = new String(retrieveQuery_b, "UTF8");
				return encQuery;
			 } 
			 catch (UnsupportedEncodingException ex) {
		   			// An unsupported charset is recorded with ErrorManager and then rethrown
		   			// wrapped in ESException.
		   			ErrorManager.setError(ex);
		   			throw new ESException(ex);
			 }	}
	
	
	/**
	 * Returns the stored text as it is, still in its Latin-1 decoded form; the declared
	 * ESException is never thrown here.
	 */
	@Transient
	public String getLatinQuery()  throws ESException{
		String latinQuery;
		  latinQuery=query;
		  
	return latinQuery;
	}
	
	
	public void setQuery(String query) {
		this.query = query;
	}
	public void setLatinQuery(String query) throws ESException {
		   String notEmptyValue;
			 try{
			   // Encodes the argument as UTF-8 and reads each byte back as one ISO-8859-1
			   // character, so "é" is stored as the two characters "Ã©" and getUtf8Query restores
			   // it. A null argument throws NullPointerException from length().
			   if(query.length()==0)notEmptyValue="";
			   else notEmptyValue=query;
			   byte[] valueBytes = notEmptyValue.getBytes("UTF8");
			   notEmptyValue = new String(valueBytes,"8859_1");
			   notEmptyValue.replace("'", "\\'");
			   this.query = notEmptyValue;
			 } catch (UnsupportedEncodingException ex) {
		   			ErrorManager.setError(ex);
		   			throw new ESException(ex);
		   }	} 
	public String getExpected_answer() {
		return expected_answer;
	}
	
	@Transient
	public String getLatinExpected_answer()  throws ESException{
		String latinAnswer;
		latinAnswer=expected_answer;
	return latinAnswer;
	}
	
	
	
	@Transient
	public String getUtf8Expected_answer()  throws ESException {
		 
		 try {
			 
			 byte[] retrieveAnswer_b = expected_answer.getBytes("8859_1");
			 
			 String encAnswer = new String(retrieveAnswer_b, "UTF8");
			return encAnswer;
		 } 
		 catch (UnsupportedEncodingException ex) {
       			ErrorManager.setError(ex);
       			throw new ESException(ex);
		 }
	 
		 
		 
	}
	
	
	public void setExpected_answer(String expected_answer) {
		this.expected_answer = expected_answer;
	}
	
	/**
	 * Applies the same conversion as setLatinQuery to the expected answer; getUtf8Expected_answer
	 * reverses it.
	 */
	public void setLatinExpected_answer(String answer) throws ESException {
		
		String notEmptyValue;
		
			 try{
			   if(answer.length()==0)notEmptyValue="";
			   else notEmptyValue=answer;
			   // stores the UTF-8 bytes as a Latin-1 string
			   byte[] valueBytes = notEmptyValue.getBytes("UTF8");
			   notEmptyValue = new String(valueBytes,"8859_1");
			   
			   notEmptyValue.replace("'", "\\'");
			   this.expected_answer =  notEmptyValue;
			   
		   } catch (UnsupportedEncodingException ex) {
			   ErrorManager.setError(ex);
	   			throw new ESException(ex);
		   }	  
		   
		  
		  
	}
}
