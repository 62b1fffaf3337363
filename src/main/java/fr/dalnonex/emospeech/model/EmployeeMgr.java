/*
 * Binds the generic manager contract to Employee entities keyed by Long.
 */
package fr.dalnonex.emospeech.model;

public interface EmployeeMgr extends GenericManager<Employee , Long> {}
