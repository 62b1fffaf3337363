/*
 * Holds a start and an end TimeLine, fixed at construction and read back only through the two
 * getters.
 */
package fr.dalnonex.emospeech.model;

public class TimeInterval {
	
	  private TimeLine start;
	  private TimeLine end;
	  
	  public TimeInterval(TimeLine start, TimeLine end){
		  this.start = start;
		  this.end = end;
	  }
	  
	  public TimeLine getStart (){return this.start;}
	  public TimeLine getEnd (){return this.end;}
}
